/*
 * Returns random ints in an inclusive range from one shared Random; (3, 5) calls nextInt(3),
 * giving 3, 4 or 5.
 */
package common;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * min 到 max 之间的随机整数（含 max）。
     */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
