// Stand-in for org.solovyev.android:checkout (not served by Maven Central): Sku, the details of
// one product the billing service sells.
package org.solovyev.android.checkout;

public final class Sku {
    public final Id id;
    /** The price as the store shows it, e.g. "$0.99". */
    public final String price;
    public final Price detailedPrice;

    Sku(String product, String code, String price, Price detailedPrice) {
        this.id = new Id(product, code);
        this.price = price;
        this.detailedPrice = detailedPrice;
    }

    @Override
    public String toString() {
        return id + "{" + price + "}";
    }

    public static final class Id {
        /** "inapp" or "subs". */
        public final String product;
        public final String code;

        Id(String product, String code) {
            this.product = product;
            this.code = code;
        }

        @Override
        public String toString() {
            return product + "/" + code;
        }
    }

    public static final class Price {
        /** In millionths of the currency unit. */
        public final long amount;
        /** ISO 4217 code. */
        public final String currency;

        Price(long amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }
}
