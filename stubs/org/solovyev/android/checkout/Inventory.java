// Stand-in for org.solovyev.android:checkout (not served by Maven Central): Inventory, the
// request for products, their SKUs and purchases, and its answer.
package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {
    private Inventory() {
    }

    public interface Callback {
        void onLoaded(Products products);
    }

    /** What to load: for each product type the SKU ids, and whether to load purchases. */
    public static final class Request {
        final Map<String, List<String>> skus = new LinkedHashMap<>();
        boolean allPurchases;

        private Request() {
        }

        public static Request create() {
            return new Request();
        }

        public Request loadAllPurchases() {
            allPurchases = true;
            return this;
        }

        public Request loadSkus(String product, List<String> skuIds) {
            List<String> list = skus.get(product);
            if (list == null) {
                list = new ArrayList<>();
                skus.put(product, list);
            }
            list.addAll(skuIds);
            return this;
        }
    }

    public static final class Products implements Iterable<Product> {
        private final List<Product> products;

        Products(List<Product> products) {
            this.products = products;
        }

        @Override
        public Iterator<Product> iterator() {
            return Collections.unmodifiableList(products).iterator();
        }
    }

    public static final class Product {
        /** The product type, "inapp" or "subs". */
        public final String id;
        private final List<Sku> skus;
        /**
         * Nothing reads these purchases here, unlike the library's Product, whose getPurchases
         * returns them.
         */
        private final List<Purchase> purchases;

        Product(String id, List<Sku> skus, List<Purchase> purchases) {
            this.id = id;
            this.skus = skus;
            this.purchases = purchases;
        }

        public List<Sku> getSkus() {
            return Collections.unmodifiableList(skus);
        }
    }
}
