// Stand-in for org.solovyev.android:checkout (not served by Maven Central): UiCheckout, a
// Checkout that can run a purchase flow.
package org.solovyev.android.checkout;

import android.content.Intent;

public class UiCheckout extends Checkout {
    private PurchaseFlow purchaseFlow;

    UiCheckout(Billing billing) {
        super(billing);
    }

    public PurchaseFlow createPurchaseFlow(RequestListener<Purchase> listener) {
        purchaseFlow = new PurchaseFlow(listener);
        return purchaseFlow;
    }

    public PurchaseFlow getPurchaseFlow() {
        if (purchaseFlow == null) {
            throw new IllegalStateException("Purchase flow was not created");
        }
        return purchaseFlow;
    }

    /** No billing screen is ever started here, so no result belongs to the purchase flow. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; the library instead passes a known request code's result to its purchase
        // flow.
        return false;
    }
}
