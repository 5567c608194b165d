/*
 * Null-tolerant string checks. isNotEmpty is the negation of isEmpty, and isValidColor stops early
 * on empty input, then counts only an IllegalArgumentException from Color.parseColor as invalid,
 * so "blue" passes and "#12" fails.
 */
package utils;

import android.graphics.Color;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** True when Color.parseColor accepts the value, e.g. "#00BCD4"; false for null. */
    public static boolean isValidColor(String color) {
        if (isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
