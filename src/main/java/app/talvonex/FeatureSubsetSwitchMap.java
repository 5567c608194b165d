/*
 * Builds, once at class initialization, a table from Feature ordinals to branch numbers 1 to 21
 * for 21 of the Feature constants. Code that switches on a Feature can index this array by ordinal
 * and switch on the result, so the branches depend on this table and not on the enum's declaration
 * order.
 */
package app.talvonex;

import com.facebook.internal.FeatureManager.Feature;

// Maps a subset of Feature ordinals to branch indices for switch statements.
public final class FeatureSubsetSwitchMap
{

    public static final int[] $EnumSwitchMapping$0;

    static 
    {
        // The array is sized from Feature.values() at run time, so every ordinal is in range.
        // Feature constants not listed below, such as Core or AppEvents, keep the default 0, which
        // matches no numbered branch.
        $EnumSwitchMapping$0 = new int[Feature.values().length];
        $EnumSwitchMapping$0[Feature.RestrictiveDataFiltering.ordinal()] = 1;
        $EnumSwitchMapping$0[Feature.Instrument.ordinal()] = 2;
        $EnumSwitchMapping$0[Feature.CrashReport.ordinal()] = 3;
        $EnumSwitchMapping$0[Feature.CrashShield.ordinal()] = 4;
        $EnumSwitchMapping$0[Feature.ThreadCheck.ordinal()] = 5;
        $EnumSwitchMapping$0[Feature.ErrorReport.ordinal()] = 6;
        $EnumSwitchMapping$0[Feature.AnrReport.ordinal()] = 7;
        $EnumSwitchMapping$0[Feature.AAM.ordinal()] = 8;
        $EnumSwitchMapping$0[Feature.PrivacyProtection.ordinal()] = 9;
        $EnumSwitchMapping$0[Feature.SuggestedEvents.ordinal()] = 10;
        $EnumSwitchMapping$0[Feature.IntelligentIntegrity.ordinal()] = 11;
        $EnumSwitchMapping$0[Feature.ModelRequest.ordinal()] = 12;
        $EnumSwitchMapping$0[Feature.EventDeactivation.ordinal()] = 13;
        $EnumSwitchMapping$0[Feature.OnDeviceEventProcessing.ordinal()] = 14;
        $EnumSwitchMapping$0[Feature.OnDevicePostInstallEventProcessing.ordinal()] = 15;
        $EnumSwitchMapping$0[Feature.IapLogging.ordinal()] = 16;
        $EnumSwitchMapping$0[Feature.IapLoggingLib2.ordinal()] = 17;
        $EnumSwitchMapping$0[Feature.ChromeCustomTabsPrefetching.ordinal()] = 18;
        $EnumSwitchMapping$0[Feature.Monitoring.ordinal()] = 19;
        $EnumSwitchMapping$0[Feature.IgnoreAppSwitchToLoggedOut.ordinal()] = 20;
        $EnumSwitchMapping$0[Feature.BypassAppSwitch.ordinal()] = 21;
    }
}
