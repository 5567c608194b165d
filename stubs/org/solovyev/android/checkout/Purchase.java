// Stand-in for org.solovyev.android:checkout (not served by Maven Central): Purchase, one
// purchase the billing service knows of.
package org.solovyev.android.checkout;

public final class Purchase {
    public final String sku;
    public final String token;
    public final State state;

    Purchase(String sku, String token, State state) {
        this.sku = sku;
        this.token = token;
        this.state = state;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", state=" + state + "}";
    }

    public enum State {
        /**
         * This is the only state here; the library adds CANCELLED, REFUNDED and EXPIRED.
         */
        PURCHASED
    }
}
