/*
 * Rounds a float by building a BigDecimal from its shortest decimal text rather than its exact
 * binary value, so 1.005f to 2 places gives 1.01, not 1.00.
 */
package org.fentazo.workresttimer.stat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Rounds half up to the given number of decimal places: 66.666664 with 2 gives 66.67.
     */
    public static float round(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
