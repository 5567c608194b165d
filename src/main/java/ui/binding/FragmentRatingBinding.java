/*
 * Gives typed access to the rating fragment layout. inflate builds R.layout.fragment_rating
 * unattached, and bind looks up ten required views by id under a RelativeLayout root. A
 * NullPointerException names the first view that is missing. Several fields are named differently
 * from the constructor parameters that fill them, so the mapping from lookups to fields is by
 * position.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.fentazo.workresttimer.R;

public final class FragmentRatingBinding {
  public final FrameLayout ratingListContainer;
  public final ImageView userRatingAccountAvatar;
  public final TextView userRatingAccountRating;
  public final RelativeLayout userRatingBottomContainer;
  public final RelativeLayout userRatingDataContainer;
  public final RelativeLayout userRatingLoginRequiredContainer;
  public final TextView userRatingLoginRequiredText;
  public final TextView userRatingPlace;
  public final ProgressBar userRatingProgressBar;
  public final TextView userRatingAccountName;
  private final RelativeLayout rootView;

  /**
   * Arguments are matched by position, whatever the parameter names say. The avatar field takes
   * the fourth argument, the login-required text the tenth, the place the eleventh and the
   * progress bar the twelfth.
   */
  private FragmentRatingBinding(final RelativeLayout rootView, final
  FrameLayout ratingListContainer, final RelativeLayout userRatingContainer, final ImageView ratingMyAccountLogo, final
      TextView userRatingAccountName, final TextView userRatingAccountRating, final RelativeLayout userRatingBottomContainer, final
      RelativeLayout userRatingDataContainer, final RelativeLayout userRatingLoginRequiredContainer, final TextView ratingUserNotLoggedText,
      final TextView ratingUserPositionText, final ProgressBar ratingProgressBar) {
    this.rootView = rootView;
    this.ratingListContainer = ratingListContainer;
    this.userRatingAccountAvatar = ratingMyAccountLogo;
    this.userRatingAccountName = userRatingAccountName;
    this.userRatingAccountRating = userRatingAccountRating;
    this.userRatingBottomContainer = userRatingBottomContainer;
    this.userRatingDataContainer = userRatingDataContainer;
    this.userRatingLoginRequiredContainer = userRatingLoginRequiredContainer;
    this.userRatingLoginRequiredText = ratingUserNotLoggedText;
    this.userRatingPlace = ratingUserPositionText;
    this.userRatingProgressBar = ratingProgressBar;
  }

  public static FragmentRatingBinding bind(final View rootView) {
    // findViewById looks up a view by id and yields null when it is absent
    int id = R.id.rating_list_container;
    final FrameLayout ratingListContainer = (FrameLayout) rootView.findViewById(id);
    if (ratingListContainer != null) {
      // This cast runs only after rating_list_container is found. A root of another type therefore
      // gives the missing-view message if the container is absent, and ClassCastException
      // otherwise.
      final RelativeLayout rootLayout = (RelativeLayout) rootView;
      id = R.id.user_rating_account_avatar;
      // The later lookups still go through rootView, which is the same object as rootLayout, so
      // either reference finds the same views.
      final ImageView userRatingAccountAvatar = (ImageView) rootView.findViewById(id);
      if (userRatingAccountAvatar != null) {
        id = R.id.user_rating_account_name;
        final TextView userRatingAccountName = (TextView) rootView.findViewById(id);
        if (userRatingAccountName != null) {
          id = R.id.user_rating_account_rating;
          final TextView userRatingAccountRating = (TextView) rootView.findViewById(id);
          if (userRatingAccountRating != null) {
            id = R.id.user_rating_bottom_container;
            final RelativeLayout userRatingBottomContainer = (RelativeLayout) rootView.findViewById(id);
            if (userRatingBottomContainer != null) {
              id = R.id.user_rating_data_container;
              final RelativeLayout userRatingDataContainer = (RelativeLayout) rootView.findViewById(id);
              if (userRatingDataContainer != null) {
                id = R.id.user_rating_login_required_container;
                final RelativeLayout userRatingLoginRequiredContainer = (RelativeLayout) rootView.findViewById(id);
                if (userRatingLoginRequiredContainer != null) {
                  id = R.id.user_rating_login_required_text;
                  final TextView userRatingLoginRequiredText = (TextView) rootView.findViewById(id);
                  if (userRatingLoginRequiredText != null) {
                    // If user_rating_place is the first absent view, id holds
                    // R.id.user_rating_place when control falls out of the nest, and the message
                    // names it.
                    id = R.id.user_rating_place;
                    final TextView userRatingPlace = (TextView) rootView.findViewById(id);
                    if (userRatingPlace != null) {
                      id = R.id.user_rating_progressbar;
                      final ProgressBar userRatingProgressBar = (ProgressBar) rootView.findViewById(id);
                      if (userRatingProgressBar != null) {
                        // rootLayout is passed twice: once as the root and once in the
                        // userRatingContainer slot.
                        return new FragmentRatingBinding(rootLayout, ratingListContainer, rootLayout, userRatingAccountAvatar, userRatingAccountName,
                            userRatingAccountRating, userRatingBottomContainer, userRatingDataContainer, userRatingLoginRequiredContainer,
                            userRatingLoginRequiredText, userRatingPlace, userRatingProgressBar);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // id holds whichever of the ten lookups returned null first; getResourceName turns it into a
    // package:type/entry name for the message.
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * There is no single-argument overload here. viewGroup must be non-null when attachToParent is true, and
   * inflation stays unattached so bind receives the layout root.
   */
  public static FragmentRatingBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToParent) {
    // viewGroup is still passed so the inflater can create layout params for the root.
    final View root = layoutInflater.inflate(R.layout.fragment_rating, viewGroup, false);
    if (attachToParent) {
      viewGroup.addView(root);
    }
    // When attachToParent is true, the root is added to viewGroup before bind runs. If bind then
    // throws, the view stays attached.
    return bind(root);
  }

  /**
   * Returns the same RelativeLayout that bind cast from the inflated root, not the
   * rating_list_container.
   */
  public RelativeLayout getRoot() {
    return this.rootView;
  }
}
