/*
 * Fills, once at class initialization, a table that gives 28 Feature constants the branch numbers
 * 1 to 28 in the order listed, for switch statements on Feature. Lookups go through each
 * constant's ordinal at run time, so reordering the Feature enum leaves the mapping correct.
 */
package app.talvonex;

import com.facebook.internal.FeatureManager.Feature;

// Maps Feature ordinals to branch indices for switch statements.
public final class FeatureSwitchMap
{

    public static final int[] $EnumSwitchMapping$0;

    static 
    {
        // Any Feature constant absent from the list below keeps the default 0 and so reaches no
        // numbered branch.
        $EnumSwitchMapping$0 = new int[Feature.values().length];
        $EnumSwitchMapping$0[Feature.Core.ordinal()] = 1;
        $EnumSwitchMapping$0[Feature.AppEvents.ordinal()] = 2;
        $EnumSwitchMapping$0[Feature.CodelessEvents.ordinal()] = 3;
        $EnumSwitchMapping$0[Feature.RestrictiveDataFiltering.ordinal()] = 4;
        $EnumSwitchMapping$0[Feature.Instrument.ordinal()] = 5;
        $EnumSwitchMapping$0[Feature.CrashReport.ordinal()] = 6;
        $EnumSwitchMapping$0[Feature.CrashShield.ordinal()] = 7;
        $EnumSwitchMapping$0[Feature.ThreadCheck.ordinal()] = 8;
        $EnumSwitchMapping$0[Feature.ErrorReport.ordinal()] = 9;
        $EnumSwitchMapping$0[Feature.AnrReport.ordinal()] = 10;
        $EnumSwitchMapping$0[Feature.AAM.ordinal()] = 11;
        $EnumSwitchMapping$0[Feature.PrivacyProtection.ordinal()] = 12;
        $EnumSwitchMapping$0[Feature.SuggestedEvents.ordinal()] = 13;
        $EnumSwitchMapping$0[Feature.IntelligentIntegrity.ordinal()] = 14;
        $EnumSwitchMapping$0[Feature.ModelRequest.ordinal()] = 15;
        $EnumSwitchMapping$0[Feature.EventDeactivation.ordinal()] = 16;
        $EnumSwitchMapping$0[Feature.OnDeviceEventProcessing.ordinal()] = 17;
        $EnumSwitchMapping$0[Feature.OnDevicePostInstallEventProcessing.ordinal()] = 18;
        $EnumSwitchMapping$0[Feature.IapLogging.ordinal()] = 19;
        $EnumSwitchMapping$0[Feature.IapLoggingLib2.ordinal()] = 20;
        // These numbers belong only to this table: Monitoring is 21 here but 19 in
        // FeatureSubsetSwitchMap, and ChromeCustomTabsPrefetching is 24 here but 18 there, so a
        // switch must use the table its branches were numbered for.
        $EnumSwitchMapping$0[Feature.Monitoring.ordinal()] = 21;
        $EnumSwitchMapping$0[Feature.ServiceUpdateCompliance.ordinal()] = 22;
        $EnumSwitchMapping$0[Feature.Login.ordinal()] = 23;
        $EnumSwitchMapping$0[Feature.ChromeCustomTabsPrefetching.ordinal()] = 24;
        $EnumSwitchMapping$0[Feature.IgnoreAppSwitchToLoggedOut.ordinal()] = 25;
        $EnumSwitchMapping$0[Feature.BypassAppSwitch.ordinal()] = 26;
        $EnumSwitchMapping$0[Feature.Share.ordinal()] = 27;
        $EnumSwitchMapping$0[Feature.Places.ordinal()] = 28;
    }
}
