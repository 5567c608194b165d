/*
 * Gives typed access to the rating activity layout. inflate builds R.layout.activity_rating and
 * passes its root to bind. bind requires a FrameLayout container and a Toolbar by id and keeps
 * both beside the CoordinatorLayout root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.fentazo.workresttimer.R;

public final class ActivityRatingBinding {
  private final CoordinatorLayout rootView_;

  public final FrameLayout activityRatingContainer;

  public final Toolbar toolbar;

  private ActivityRatingBinding(CoordinatorLayout rootView_,
      FrameLayout activityRatingContainer, Toolbar toolbar) {
    this.rootView_ = rootView_;
    this.activityRatingContainer = activityRatingContainer;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  public static ActivityRatingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRatingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself, which bind casts to CoordinatorLayout;
    // the parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRatingBinding bind(View rootView) {
    int id;
    // findViewById looks up a view by id and yields null when it is absent
    missingId: {
      id = R.id.activity_rating_container;
      FrameLayout activityRatingContainer = (FrameLayout) rootView.findViewById(id);
      if (activityRatingContainer == null) {
        // id still holds the container id at this point, so a missing container is the one
        // reported even if the toolbar is absent too.
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This root cast runs only after both lookups succeed, so a wrong root type surfaces as
      // ClassCastException here and not before the lookups.
      return new ActivityRatingBinding((CoordinatorLayout) rootView, activityRatingContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
