// Stand-in for com.michaelflisar.gdprdialog.GDPRConsentState (see GDPR).
package com.michaelflisar.gdprdialog;

public final class GDPRConsentState {
    private final GDPRConsent consent;

    GDPRConsentState(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}
