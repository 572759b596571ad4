/*
 * bits() fetches getRandom() on every call and returns its next int.
 */
package app.rng;

import java.util.Random;

/**
 * Entropy drawn from a java.util.Random.
 */
public abstract class RandomSource extends Entropy {
    public abstract Random getRandom();

    @Override
    public int bits() {
        return getRandom().nextInt();
    }
}
