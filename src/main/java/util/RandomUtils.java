/*
 * All calls share one Random; for example, min 2 and max 5 with nextFloat 0.5 give 3.5.
 */
package util;

import java.util.Random;

public final class RandomUtils {

    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** A random value from min (inclusive) to max (exclusive). */
    public static float randomFloat(int min, int max) {
        return min + RANDOM.nextFloat() * (max - min);
    }
}
