/*
 * Gives typed access to the rating list layout. Its root is a SwipeRefreshLayout that holds a
 * RecyclerView found by rating_recycler. inflate builds R.layout.fragment_rating_list and passes
 * its root to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.fentazo.workresttimer.R;

public final class FragmentRatingListBinding {
  public final RecyclerView ratingRecycler;
  private final SwipeRefreshLayout rootView;
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentRatingListBinding(final SwipeRefreshLayout rootView,
      final RecyclerView ratingRecycler, final SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.ratingRecycler = ratingRecycler;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public static FragmentRatingListBinding bind(final View rootView) {
    final int id = R.id.rating_recycler;
    // findViewById looks up a view by id and yields null when it is absent
    final RecyclerView ratingRecycler = (RecyclerView) rootView.findViewById(id);
    if (ratingRecycler != null) {
      // The root is cast only after the recycler is found. The same object is stored as both
      // rootView and swipeRefreshLayout, so getRoot and the public field return one instance.
      final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;
      return new FragmentRatingListBinding(swipeRefreshLayout, ratingRecycler, swipeRefreshLayout);
    }
    // There is only one lookup, so the message always names rating_recycler.
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentRatingListBinding inflate(final LayoutInflater layoutInflater,
      final ViewGroup viewGroup, final boolean attachToParent) {
    // viewGroup must be non-null when attachToParent is true.
    final View root = layoutInflater.inflate(R.layout.fragment_rating_list, viewGroup, false);
    // When attachToParent is true, viewGroup must be non-null, and the view is added before bind
    // checks it.
    if (attachToParent) {
      viewGroup.addView(root);
    }
    return bind(root);
  }

  public SwipeRefreshLayout getRoot() {
    return this.rootView;
  }
}
