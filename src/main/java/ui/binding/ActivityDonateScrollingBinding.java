/*
 * Gives typed access to the donate screen layout. inflate builds
 * R.layout.activity_donate_scrolling and passes its root to bind. bind looks up four required
 * children by id and throws a NullPointerException naming the first one that is absent. The child
 * found under R.id.data is handed on to DonateContentBinding.bind, so a view missing inside that
 * content is reported from there.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.fentazo.workresttimer.R;

public final class ActivityDonateScrollingBinding {
  private final CoordinatorLayout rootView_;

  public final DonateContentBinding data;

  public final CollapsingToolbarLayout toolbarLayout;

  private ActivityDonateScrollingBinding(CoordinatorLayout rootView_,
      CoordinatorLayout rootContainer, AppBarLayout appBar,
      DonateContentBinding dataBinding, Toolbar toolbar,
      CollapsingToolbarLayout toolbarLayout) {
    this.rootView_ = rootView_;
    this.data = dataBinding;
    this.toolbarLayout = toolbarLayout;
  }

  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  public static ActivityDonateScrollingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDonateScrollingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. With false,
    // the call returns the layout's own root rather than the parent, and bind needs that root for
    // its CoordinatorLayout cast.
    View root = inflater.inflate(R.layout.activity_donate_scrolling, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDonateScrollingBinding bind(View rootView) {
    // This cast runs before any lookup, so a root of another type fails with ClassCastException
    // rather than with the missing-view message.
    CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;
    int id;
    // findViewById looks up a view by id and yields null when it is absent
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
      if (appBar == null) {
        // Breaking out leaves id holding the lookup that failed. For example, if app_bar is found
        // but data is absent, id holds R.id.data and the message names data.
        break missingId;
      }

      id = R.id.data;
      View data = rootView.findViewById(id);
      if (data == null) {
        break missingId;
      }
      DonateContentBinding dataBinding = DonateContentBinding.bind(data);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      return new ActivityDonateScrollingBinding(rootContainer, rootContainer,
          appBar, dataBinding, toolbar, toolbarLayout);
    }
    // The label and this String share a name, which Java allows because labels and variables live
    // in separate namespaces. getResourceName yields a name of the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
