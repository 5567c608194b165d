// Stand-in for org.solovyev.android:checkout (not served by Maven Central): BillingRequests, the
// requests to the billing service. This service has no payment sheet: a purchase never completes
// (it ends in an error), and a purchase is owned only when a test put it into the Billing store.
package org.solovyev.android.checkout;

import android.os.Handler;
import android.os.Looper;

public final class BillingRequests {
    /** Google Play billing response codes. */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Billing billing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingRequests(Billing billing) {
        this.billing = billing;
    }

    /**
     * The payload is ignored and response 3 always comes back. The library passes the payload on
     * to Google Play, which shows its purchase screen.
     */
    public void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
        final RequestListener<Purchase> listener = purchaseFlow.listener;
        handler.post(() -> listener.onError(BILLING_UNAVAILABLE,
                new Exception("Billing unavailable: no purchase of " + sku + " was made")));
    }

    public void getAllPurchases(String product, RequestListener<Purchases> listener) {
        final Purchases purchases = new Purchases(product, billing.getPurchases(product));
        handler.post(() -> listener.onSuccess(purchases));
    }

    public void isPurchased(String product, String sku, RequestListener<Boolean> listener) {
        final boolean purchased = new Purchases(product, billing.getPurchases(product))
                .getPurchaseInState(sku, Purchase.State.PURCHASED) != null;
        handler.post(() -> listener.onSuccess(purchased));
    }

    public void consume(String token, RequestListener<Object> listener) {
        final Purchase consumed = billing.consume(token);
        handler.post(() -> {
            if (consumed != null) {
                listener.onSuccess(consumed);
            } else {
                listener.onError(ITEM_NOT_OWNED, new Exception("Item not owned: " + token));
            }
        });
    }
}
