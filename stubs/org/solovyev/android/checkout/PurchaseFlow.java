// Stand-in for org.solovyev.android:checkout (not served by Maven Central): PurchaseFlow, which
// hands the outcome of a purchase to its listener.
package org.solovyev.android.checkout;

public final class PurchaseFlow {
    final RequestListener<Purchase> listener;

    PurchaseFlow(RequestListener<Purchase> listener) {
        this.listener = listener;
    }
}
