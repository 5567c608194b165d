// Stand-in for org.solovyev.android.checkout.Billing (Android Checkout billing library, not
// served by Maven Central). Only what App calls: the constructor and the configuration with the
// public key. It talks to no billing service, so nothing is ever paid for.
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
}
