// Stand-in for org.solovyev.android:checkout (not served by Maven Central): Purchases, the
// purchases of one product type.
package org.solovyev.android.checkout;

import java.util.Collections;
import java.util.List;

public final class Purchases {
    public final String product;
    public final List<Purchase> list;

    Purchases(String product, List<Purchase> list) {
        this.product = product;
        this.list = Collections.unmodifiableList(list);
    }

    /** The purchase of the sku in the given state, or null. */
    public Purchase getPurchaseInState(String sku, Purchase.State state) {
        for (Purchase purchase : list) {
            if (purchase.sku.equals(sku) && purchase.state == state) {
                return purchase;
            }
        }
        return null;
    }
}
