// Stand-in for org.solovyev.android:checkout (not served by Maven Central): Checkout, the
// connection of a screen to the billing service. Requests wait until start() and are dropped
// after stop(); answers arrive on the main thread.
package org.solovyev.android.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Checkout {
    final Billing billing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> pending = new ArrayList<>();
    private BillingRequests requests;

    Checkout(Billing billing) {
        this.billing = billing;
    }

    public static ActivityCheckout forActivity(Activity activity, Billing billing) {
        return new ActivityCheckout(activity, billing);
    }

    public void start() {
        // Requests become ready at once, with no service connection, whereas the library first
        // binds to Google Play's billing service.
        requests = new BillingRequests(billing);
        for (Listener listener : pending) {
            post(listener);
        }
        pending.clear();
    }

    public void stop() {
        requests = null;
        pending.clear();
    }

    public void whenReady(Listener listener) {
        if (requests == null) {
            pending.add(listener);
        } else {
            post(listener);
        }
    }

    private void post(final Listener listener) {
        handler.post(() -> {
            // a request queued before stop() is not sent
            if (requests != null) {
                listener.onReady(requests);
            }
        });
    }

    public void loadInventory(final Inventory.Request request, final Inventory.Callback callback) {
        whenReady(new EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                List<Inventory.Product> products = new ArrayList<>();
                for (String product : request.skus.keySet()) {
                    List<Sku> skus = new ArrayList<>();
                    for (String code : request.skus.get(product)) {
                        skus.add(billing.getSku(product, code));
                    }
                    products.add(new Inventory.Product(product, skus, request.allPurchases
                            ? billing.getPurchases(product) : new ArrayList<Purchase>()));
                }
                callback.onLoaded(new Inventory.Products(products));
            }
        });
    }

    public interface Listener {
        /**
         * This is the only callback here. The library's Listener also has an onReady that takes a
         * product and whether billing is supported for it.
         */
        void onReady(BillingRequests requests);
    }

    public abstract static class EmptyListener implements Listener {
        @Override
        public void onReady(BillingRequests requests) {
        }
    }
}
