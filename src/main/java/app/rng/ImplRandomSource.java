package app.rng;

import java.util.Random;

import z4.NullChecks;

public final class ImplRandomSource extends RandomSource {
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        Object obj = storage.get();
        // Fails on an empty storage before the cast.
        NullChecks.checkResultNotNull(obj, "implStorage.get()");
        return (Random) obj;
    }
}
