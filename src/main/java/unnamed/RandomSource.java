/*
 * Process-wide singleton around one Random, yielding integers from 1 to Integer.MAX_VALUE - 1 and
 * remembering the last one.
 */
package unnamed;

import java.util.Random;

class RandomSource {
    private static final RandomSource instance = new RandomSource();
    private Random random = new Random();
    private RandomSource() { }

    static RandomSource getInstance() {
        return instance;
    }

    private int lastValue;

    int nextPositive() {
        lastValue = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        return lastValue;
    }
}
