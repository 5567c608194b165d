// Stand-in for the Facebook Android SDK's com.facebook.internal.FeatureManager (facebook-core
// 12.2.x-12.3.x; no served facebook-core has every constant, e.g. Places went in 13.0.0): only its
// Feature enum, with the constants app/talvonex's switch maps name.
package com.facebook.internal;

public final class FeatureManager {

    private FeatureManager() {
    }

    /**
     * The SDK's constants each carry a numeric code, from which parents and keys come; these carry
     * none.
     */
    public enum Feature {
        Core,
        AppEvents,
        CodelessEvents,
        RestrictiveDataFiltering,
        Instrument,
        CrashReport,
        CrashShield,
        ThreadCheck,
        ErrorReport,
        AnrReport,
        AAM,
        PrivacyProtection,
        SuggestedEvents,
        IntelligentIntegrity,
        ModelRequest,
        EventDeactivation,
        OnDeviceEventProcessing,
        OnDevicePostInstallEventProcessing,
        IapLogging,
        IapLoggingLib2,
        Monitoring,
        ServiceUpdateCompliance,
        Login,
        ChromeCustomTabsPrefetching,
        IgnoreAppSwitchToLoggedOut,
        BypassAppSwitch,
        Share,
        Places
    }
}
