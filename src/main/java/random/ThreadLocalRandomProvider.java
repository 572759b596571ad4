/*
 * Supplies the calling thread's ThreadLocalRandom as the RandomSource generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.rng.RandomSource;
import kotlin.jvm.internal.Intrinsics;

/**
 * Supplies the current thread's {@link ThreadLocalRandom}.
 */
public final class ThreadLocalRandomProvider extends RandomSource {
    @Override
    public Random getRandom() {
        // This generator belongs to the calling thread and should not be handed to other threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "ThreadLocalRandom.current()");
        return current;
    }
}
