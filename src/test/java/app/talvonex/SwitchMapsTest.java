/*
 * Checks the $EnumSwitchMapping$0 arrays of four maps. Each array is indexed by an enum constant's
 * ordinal and holds that constant's case number, counted from 1 within that map. It holds 0 for a
 * constant the map has no case for.
 */
package app.talvonex;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookRequestError.Category;
import com.facebook.internal.FeatureManager.Feature;
import com.facebook.login.LoginTargetApp;
import org.junit.Test;

public class SwitchMapsTest {

  @Test
  public void mapsNumberTheirCasesFromOneAndLeaveOthersAtZero() {
    assertEquals(1, FeatureSwitchMap.$EnumSwitchMapping$0[Feature.Core.ordinal()]);
    assertEquals(21, FeatureSwitchMap.$EnumSwitchMapping$0[Feature.Monitoring.ordinal()]);
    assertEquals(28, FeatureSwitchMap.$EnumSwitchMapping$0[Feature.Places.ordinal()]);
    // Each map numbers its own cases, so Monitoring is 21 in FeatureSwitchMap but 19 here.
    assertEquals(19, FeatureSubsetSwitchMap.$EnumSwitchMapping$0[Feature.Monitoring.ordinal()]);
    // Places has case 28 in FeatureSwitchMap but no case in this map, so its entry stays 0.
    assertEquals(0, FeatureSubsetSwitchMap.$EnumSwitchMapping$0[Feature.Places.ordinal()]);
    assertEquals(3, ErrorCategorySwitchMap.$EnumSwitchMapping$0[Category.TRANSIENT.ordinal()]);
    assertEquals(1, LoginTargetAppSwitchMap.$EnumSwitchMapping$0[LoginTargetApp.INSTAGRAM.ordinal()]);
  }
}
