package app.rng;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ImplRandomSource extends RandomSource {
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        Object obj = storage.get();
        // Fails on an empty storage before the cast.
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }
}
