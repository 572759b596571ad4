/*
 * Each thread gets its own default-seeded Random on its first get and reuses it afterwards.
 */
package app.rng;

import java.util.Random;

/**
 * One Random per thread, created on first use.
 */
final class RandomStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
