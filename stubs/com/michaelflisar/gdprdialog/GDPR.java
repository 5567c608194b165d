// Stand-in for com.michaelflisar.gdprdialog.GDPR (GDPRDialog, served on no registry reached here):
// the consent is kept in the app's preferences; the consent dialog is a plain dialog with the two
// choices the app acts on (personalised or non-personalised ads). No location lookup is made.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.SharedPreferences;

import android.app.AlertDialog;
import android.app.Activity;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public final class GDPR {

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private static final String KEY = "gdpr_consent";
    private static final GDPR INSTANCE = new GDPR();

    private Context context;

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public boolean isInitialised() {
        return context != null;
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("GDPR is not initialised");
        }
        return context.getSharedPreferences("gdpr", Context.MODE_PRIVATE);
    }

    public GDPRConsentState getConsentState() {
        String stored = prefs().getString(KEY, GDPRConsent.UNKNOWN.name());
        return new GDPRConsentState(GDPRConsent.valueOf(stored));
    }

    /** True only for a personal consent, given by the user or automatically. */
    public boolean canCollectPersonalInformation() {
        GDPRConsent consent = getConsentState().getConsent();
        return consent == GDPRConsent.PERSONAL_CONSENT || consent == GDPRConsent.AUTOMATIC_PERSONAL_CONSENT;
    }

    public void resetConsent() {
        prefs().edit().remove(KEY).apply();
    }

    void setConsent(GDPRConsent consent) {
        prefs().edit().putString(KEY, consent.name()).apply();
    }

    /** A stored answer is reported back; without one the host is asked to request consent. */
    public void checkIfNeedsToBeShown(Activity activity, GDPRSetup setup) {
        IGDPRCallback callback = (IGDPRCallback) activity;
        GDPRConsentState state = getConsentState();
        if (state.getConsent() == GDPRConsent.UNKNOWN) {
            callback.onConsentNeedsToBeRequested(new GDPRPreperationData());
        } else {
            callback.onConsentInfoUpdate(state, false);
        }
    }

    /** The user's choice is stored and reported to the activity, if it is a callback. */
    public void showDialog(Activity activity, GDPRSetup setup, GDPRLocation location) {
        // The setup and location are ignored here; in the real library the dialog's content
        // follows the GDPRSetup.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("May ads use personal data to show ads that suit you?")
                .setCancelable(false)
                .setPositiveButton("Yes, personalised ads", (d, w) -> choose(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNegativeButton("No, non-personalised ads", (d, w) -> choose(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .show();
    }

    private void choose(Activity activity, GDPRConsent consent) {
        setConsent(consent);
        if (activity instanceof IGDPRCallback) {
            ((IGDPRCallback) activity).onConsentInfoUpdate(getConsentState(), true);
        }
    }
}
