/*
 * Provides a Random taken from a private RandomStorage, checked for null before it is returned.
 */
package app.rng;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ImplRandomSource extends RandomSource {
    /**
     * Each ImplRandomSource owns its own storage instance.
     */
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        Random random = storage.get();
        // Fails on an empty storage before returning.
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
