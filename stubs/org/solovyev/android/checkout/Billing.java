// Stand-in for org.solovyev.android.checkout.Billing (Android Checkout billing library, not
// served by Maven Central). What App calls: the constructor and the configuration with the
// public key; and the store the Checkout stand-in asks (issue 10). It talks to no billing
// service, so nothing is ever paid for.
package org.solovyev.android.checkout;

import android.content.Context;

public final class Billing {
    public interface Configuration {
        String getPublicKey();
    }

    public abstract static class DefaultConfiguration implements Configuration {
    }

    private final Context context;
    private final Configuration configuration;

    public Billing(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    // --- the stand-in's store (issue 10): it sells every SKU it is asked about at one list
    // price, and owns no purchase unless a test adds one with addPurchaseForTest ---
    private final java.util.Map<String, java.util.List<Purchase>> purchases = new java.util.HashMap<>();
    private int nextToken;

    /** For tests only (nothing in the app calls it): makes the service report sku as bought. */
    public synchronized void addPurchaseForTest(String product, String sku) {
        getOrCreate(product).add(new Purchase(sku, "token-" + (++nextToken), Purchase.State.PURCHASED));
    }

    synchronized java.util.List<Purchase> getPurchases(String product) {
        return new java.util.ArrayList<>(getOrCreate(product));
    }

    /** Removes the purchase with this token; null when none is owned. */
    synchronized Purchase consume(String token) {
        for (java.util.List<Purchase> list : purchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.token.equals(token)) {
                    list.remove(purchase);
                    return purchase;
                }
            }
        }
        return null;
    }

    Sku getSku(String product, String code) {
        // Any code, even one nothing sells, yields this SKU at 990000 micros (0.99 USD). In the
        // library, SKU details come from Google Play instead.
        return new Sku(product, code, "$0.99", new Sku.Price(990000L, "USD"));
    }

    private java.util.List<Purchase> getOrCreate(String product) {
        java.util.List<Purchase> list = purchases.get(product);
        if (list == null) {
            list = new java.util.ArrayList<>();
            purchases.put(product, list);
        }
        return list;
    }
}
