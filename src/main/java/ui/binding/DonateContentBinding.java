/*
 * Wraps the donate content view in 31 typed references to plan cards, tags, donation buttons,
 * feature labels and price texts. There is no inflate method: ActivityDonateScrollingBinding.bind
 * finds the view under R.id.data and passes it here. bind looks up each id in a fixed order
 * through nested null checks. The first null drops out of every level with id still naming that
 * lookup, and the exception reports it. A binding is returned only when every lookup succeeds.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import org.fentazo.workresttimer.R;

public final class DonateContentBinding {
  /**
   * The bottom tags come in pairs, a RelativeLayout and its TextView, one pair for each of the
   * annually, lifetime, monthly and semiannually plans.
   */
  public final RelativeLayout bottomTagAnnually;
  public final TextView bottomTagAnnuallyText;
  public final RelativeLayout bottomTagLifetime;
  public final TextView bottomTagLifetimeText;
  public final RelativeLayout bottomTagMonthly;
  public final TextView bottomTagMonthlyText;
  public final RelativeLayout bottomTagSemiannually;
  public final TextView bottomTagSemiannuallyText;
  /**
   * The suffixes 1, 3, 30 and 5 follow the resource ids button_donate_1, _3, _30 and _5. The
   * fields are declared in that text order, not in numeric order.
   */
  public final MaterialButton buttonDonate1;
  public final MaterialButton buttonDonate3;
  public final MaterialButton buttonDonate30;
  public final MaterialButton buttonDonate5;
  public final LinearLayout containerDonate1And3;
  public final LinearLayout containerDonateProStatus;
  public final LinearLayout containerDonateTrial;
  /**
   * There is one card per plan. The annually, lifetime and semiannually plans also have a
   * description text further down, while monthly has only a price text.
   */
  public final MaterialCardView containerSubscriptionAnnually;
  public final MaterialCardView containerSubscriptionLifetime;
  public final MaterialCardView containerSubscriptionMonthly;
  public final MaterialCardView containerSubscriptionSemiannually;
  public final LinearLayout extraDonateView;
  /**
   * The four pro feature labels are bound from the pro_feature_* ids in the same order as they are
   * looked up in bind.
   */
  public final TextView proFeatureColorized;
  public final TextView proFeatureDailyReminder;
  public final TextView proFeatureDataBackup;
  public final TextView proFeatureNoAds;
  /**
   * The price and description texts come last in bind, after every container and label has already
   * been found.
   */
  public final TextView subscriptionAnnuallyDescriptionText;
  public final TextView subscriptionAnnuallyPriceText;
  public final TextView subscriptionLifetimeDescriptionText;
  public final TextView subscriptionLifetimePriceText;
  public final TextView subscriptionMonthlyPriceText;
  public final TextView subscriptionSemiannuallyDescriptionText;
  public final TextView subscriptionSemiannuallyPriceText;

  /**
   * Arguments are matched by position and many share the type TextView. Swapping two of them at
   * the call in bind still compiles but binds the wrong views, so the parameter order must stay in
   * step with that call.
   */
  private DonateContentBinding(final NestedScrollView rootView, final RelativeLayout bottomTagAnnually,
      final TextView bottomTagAnnuallyText, final RelativeLayout bottomTagLifetime, final TextView bottomTagLifetimeText,
      final RelativeLayout bottomTagMonthly, final TextView bottomTagMonthlyText, final RelativeLayout bottomTagSemiannually,
      final TextView bottomTagSemiannuallyText, final MaterialButton buttonDonate1, final MaterialButton buttonDonate3,
      final MaterialButton buttonDonate30, final MaterialButton buttonDonate5, final MaterialButton buttonTrial,
      final LinearLayout containerDonate1And3, final LinearLayout containerDonateProStatus,
      final LinearLayout containerDonateTrial, final MaterialCardView containerSubscriptionAnnually,
      final MaterialCardView containerSubscriptionLifetime, final MaterialCardView containerSubscriptionMonthly,
      final MaterialCardView containerSubscriptionSemiannually, final LinearLayout extraDonateView,
      final TextView proFeatureColorized,
      final TextView proFeatureDailyReminder, final TextView proFeatureDataBackup, final TextView proFeatureNoAds,
      final TextView statusInfo, final TextView subscriptionAnnuallyDescriptionText,
      final TextView subscriptionAnnuallyPriceText, final TextView subscriptionLifetimeDescriptionText,
      final TextView subscriptionLifetimePriceText, final TextView subscriptionMonthlyPriceText,
      final TextView subscriptionSemiannuallyDescriptionText, final TextView subscriptionSemiannuallyPriceText) {
    // Each field is final and set once here, so a binding cannot be pointed at other views later;
    // a new view tree needs a new call to bind.
    this.bottomTagAnnually = bottomTagAnnually;
    this.bottomTagAnnuallyText = bottomTagAnnuallyText;
    this.bottomTagLifetime = bottomTagLifetime;
    this.bottomTagLifetimeText = bottomTagLifetimeText;
    this.bottomTagMonthly = bottomTagMonthly;
    this.bottomTagMonthlyText = bottomTagMonthlyText;
    this.bottomTagSemiannually = bottomTagSemiannually;
    this.bottomTagSemiannuallyText = bottomTagSemiannuallyText;
    this.buttonDonate1 = buttonDonate1;
    this.buttonDonate3 = buttonDonate3;
    this.buttonDonate30 = buttonDonate30;
    this.buttonDonate5 = buttonDonate5;
    this.containerDonate1And3 = containerDonate1And3;
    this.containerDonateProStatus = containerDonateProStatus;
    this.containerDonateTrial = containerDonateTrial;
    this.containerSubscriptionAnnually = containerSubscriptionAnnually;
    this.containerSubscriptionLifetime = containerSubscriptionLifetime;
    this.containerSubscriptionMonthly = containerSubscriptionMonthly;
    this.containerSubscriptionSemiannually = containerSubscriptionSemiannually;
    this.extraDonateView = extraDonateView;
    this.proFeatureColorized = proFeatureColorized;
    this.proFeatureDailyReminder = proFeatureDailyReminder;
    this.proFeatureDataBackup = proFeatureDataBackup;
    this.proFeatureNoAds = proFeatureNoAds;
    this.subscriptionAnnuallyDescriptionText = subscriptionAnnuallyDescriptionText;
    this.subscriptionAnnuallyPriceText = subscriptionAnnuallyPriceText;
    this.subscriptionLifetimeDescriptionText = subscriptionLifetimeDescriptionText;
    this.subscriptionLifetimePriceText = subscriptionLifetimePriceText;
    this.subscriptionMonthlyPriceText = subscriptionMonthlyPriceText;
    this.subscriptionSemiannuallyDescriptionText = subscriptionSemiannuallyDescriptionText;
    this.subscriptionSemiannuallyPriceText = subscriptionSemiannuallyPriceText;
  }

  /**
   * view must be the content root. findViewById searches it and its descendants, so each required
   * id must occur inside this subtree.
   */
  public static DonateContentBinding bind(View view) {
    // findViewById looks up a view by id and yields null when it is absent
    int id = R.id.bottom_tag_annually;
    // Casting null succeeds in Java, so the cast can run before the null check. A found view of
    // another class throws ClassCastException instead of reaching the missing-view message.
    final RelativeLayout bottomTagAnnually = (RelativeLayout) view.findViewById(id);
    // Each if guards the next lookup. A null at any depth skips every inner level and lands on the
    // throw after the nest.
    if (bottomTagAnnually != null) {
      id = R.id.bottom_tag_annually_text;
      final TextView bottomTagAnnuallyText = (TextView) view.findViewById(id);
      if (bottomTagAnnuallyText != null) {
        id = R.id.bottom_tag_lifetime;
        final RelativeLayout bottomTagLifetime = (RelativeLayout) view.findViewById(id);
        if (bottomTagLifetime != null) {
          id = R.id.bottom_tag_lifetime_text;
          final TextView bottomTagLifetimeText = (TextView) view.findViewById(id);
          if (bottomTagLifetimeText != null) {
            // id is reassigned just before each lookup. If bottom_tag_monthly is missing, for
            // example, id holds R.id.bottom_tag_monthly when control leaves the nest, and the
            // message names that id rather than an earlier one.
            id = R.id.bottom_tag_monthly;
            final RelativeLayout bottomTagMonthly = (RelativeLayout) view.findViewById(id);
            if (bottomTagMonthly != null) {
              id = R.id.bottom_tag_monthly_text;
              final TextView bottomTagMonthlyText = (TextView) view.findViewById(id);
              if (bottomTagMonthlyText != null) {
                id = R.id.bottom_tag_semiannually;
                final RelativeLayout bottomTagSemiannually = (RelativeLayout) view.findViewById(id);
                if (bottomTagSemiannually != null) {
                  id = R.id.bottom_tag_semiannually_text;
                  final TextView bottomTagSemiannuallyText = (TextView) view.findViewById(id);
                  if (bottomTagSemiannuallyText != null) {
                    // Only the first absent id in this sequence is reported. If both
                    // button_donate_1 and button_donate_5 are missing, the exception names
                    // button_donate_1, and button_donate_5 shows up only on a later run once the
                    // first is restored.
                    id = R.id.button_donate_1;
                    final MaterialButton buttonDonate1 = (MaterialButton) view.findViewById(id);
                    if (buttonDonate1 != null) {
                      id = R.id.button_donate_3;
                      final MaterialButton buttonDonate3 = (MaterialButton) view.findViewById(id);
                      if (buttonDonate3 != null) {
                        id = R.id.button_donate_30;
                        final MaterialButton buttonDonate30 = (MaterialButton) view.findViewById(id);
                        if (buttonDonate30 != null) {
                          id = R.id.button_donate_5;
                          final MaterialButton buttonDonate5 = (MaterialButton) view.findViewById(id);
                          if (buttonDonate5 != null) {
                            // button_trial is required like every other id here; if it is absent,
                            // bind throws at this depth.
                            id = R.id.button_trial;
                            final MaterialButton buttonTrial = (MaterialButton) view.findViewById(id);
                            if (buttonTrial != null) {
                              // The resource id container_donate_1_and_3 maps to the field
                              // containerDonate1And3.
                              id = R.id.container_donate_1_and_3;
                              final LinearLayout containerDonate1And3 = (LinearLayout) view.findViewById(id);
                              if (containerDonate1And3 != null) {
                                id = R.id.container_donate_pro_status;
                                final LinearLayout containerDonateProStatus = (LinearLayout) view.findViewById(id);
                                if (containerDonateProStatus != null) {
                                  id = R.id.container_donate_trial;
                                  final LinearLayout containerDonateTrial = (LinearLayout) view.findViewById(id);
                                  if (containerDonateTrial != null) {
                                    // The four subscription cards are checked in the order
                                    // annually, lifetime, monthly, semiannually, the same order as
                                    // the bottom tags above.
                                    id = R.id.container_subscription_annually;
                                    final MaterialCardView containerSubscriptionAnnually = (MaterialCardView) view.findViewById(id);
                                    if (containerSubscriptionAnnually != null) {
                                      id = R.id.container_subscription_lifetime;
                                      final MaterialCardView containerSubscriptionLifetime = (MaterialCardView) view.findViewById(id);
                                      if (containerSubscriptionLifetime != null) {
                                        id = R.id.container_subscription_monthly;
                                        final MaterialCardView containerSubscriptionMonthly = (MaterialCardView) view.findViewById(id);
                                        if (containerSubscriptionMonthly != null) {
                                          id = R.id.container_subscription_semiannually;
                                          final MaterialCardView containerSubscriptionSemiannually = (MaterialCardView) view.findViewById(id);
                                          if (containerSubscriptionSemiannually != null) {
                                            // The container of the extra one-time donations.
                                            id = R.id.extra_donate_view;
                                            final LinearLayout extraDonateView = (LinearLayout) view.findViewById(id);
                                            if (extraDonateView != null) {
                                            id = R.id.pro_feature_colorized;
                                            final TextView proFeatureColorized = (TextView) view.findViewById(id);
                                            if (proFeatureColorized != null) {
                                              id = R.id.pro_feature_daily_reminder;
                                              final TextView proFeatureDailyReminder = (TextView) view.findViewById(id);
                                              if (proFeatureDailyReminder != null) {
                                                id = R.id.pro_feature_data_backup;
                                                final TextView proFeatureDataBackup = (TextView) view.findViewById(id);
                                                if (proFeatureDataBackup != null) {
                                                  id = R.id.pro_feature_no_ads;
                                                  final TextView proFeatureNoAds = (TextView) view.findViewById(id);
                                                  if (proFeatureNoAds != null) {
                                                    // status_info is required as well; a layout without
                                                    // it makes bind throw with id set to
                                                    // R.id.status_info.
                                                    id = R.id.status_info;
                                                    final TextView statusInfo = (TextView) view.findViewById(id);
                                                    if (statusInfo != null) {
                                                      // The seven subscription texts are checked last. A
                                                      // layout missing only one of them passes all 26
                                                      // earlier lookups before failing here.
                                                      id = R.id.subscription_annually_description_text;
                                                      final TextView subscriptionAnnuallyDescriptionText = (TextView) view.findViewById(id);
                                                      if (subscriptionAnnuallyDescriptionText != null) {
                                                        id = R.id.subscription_annually_price_text;
                                                        final TextView subscriptionAnnuallyPriceText = (TextView) view.findViewById(id);
                                                        if (subscriptionAnnuallyPriceText != null) {
                                                          id = R.id.subscription_lifetime_description_text;
                                                          final TextView subscriptionLifetimeDescriptionText = (TextView) view.findViewById(id);
                                                          if (subscriptionLifetimeDescriptionText != null) {
                                                            id = R.id.subscription_lifetime_price_text;
                                                            final TextView subscriptionLifetimePriceText = (TextView) view.findViewById(id);
                                                            if (subscriptionLifetimePriceText != null) {
                                                              id = R.id.subscription_monthly_price_text;
                                                              final TextView subscriptionMonthlyPriceText = (TextView) view.findViewById(id);
                                                              if (subscriptionMonthlyPriceText != null) {
                                                                id = R.id.subscription_semiannually_description_text;
                                                                final TextView subscriptionSemiannuallyDescriptionText = (TextView) view.findViewById(id);
                                                                if (subscriptionSemiannuallyDescriptionText != null) {
                                                                  id = R.id.subscription_semiannually_price_text;
                                                                  final TextView subscriptionSemiannuallyPriceText = (TextView) view.findViewById(id);
                                                                  if (subscriptionSemiannuallyPriceText != null) {
                                                                    // Reached only when all 33 lookups returned a view.
                                                                    // The cast requires the content root to be a
                                                                    // NestedScrollView.
                                                                    return new DonateContentBinding((NestedScrollView) view, bottomTagAnnually,
                                                                        bottomTagAnnuallyText, bottomTagLifetime, bottomTagLifetimeText, bottomTagMonthly,
                                                                        bottomTagMonthlyText, bottomTagSemiannually, bottomTagSemiannuallyText,
                                                                        buttonDonate1, buttonDonate3, buttonDonate30, buttonDonate5, buttonTrial,
                                                                        containerDonate1And3, containerDonateProStatus, containerDonateTrial,
                                                                        containerSubscriptionAnnually, containerSubscriptionLifetime,
                                                                        containerSubscriptionMonthly, containerSubscriptionSemiannually, extraDonateView,
                                                                        proFeatureColorized, proFeatureDailyReminder, proFeatureDataBackup,
                                                                        proFeatureNoAds, statusInfo, subscriptionAnnuallyDescriptionText,
                                                                        subscriptionAnnuallyPriceText, subscriptionLifetimeDescriptionText,
                                                                        subscriptionLifetimePriceText, subscriptionMonthlyPriceText,
                                                                        subscriptionSemiannuallyDescriptionText, subscriptionSemiannuallyPriceText);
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
        }
      }
    }
    // Every failed lookup falls through the closing braces to this point with id set to that
    // lookup. For example, when status_info is absent, getResourceName returns a name ending in
    // id/status_info.
    final String resourceName = view.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
