// Stand-in for org.solovyev.android:checkout (not served by Maven Central): ActivityCheckout, the
// UiCheckout of one activity.
package org.solovyev.android.checkout;

import android.app.Activity;

public final class ActivityCheckout extends UiCheckout {
    ActivityCheckout(Activity activity, Billing billing) {
        // The activity argument is dropped here, unlike the library's ActivityCheckout, which
        // keeps it to start purchase flows.
        super(billing);
    }
}
