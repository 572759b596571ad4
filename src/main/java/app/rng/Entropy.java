/*
 * Exposes a shared Entropy that is fetched once from the platform when the class loads. It also
 * offers a serializable FallbackEntropy whose bits() forwards to that shared instance.
 */
package app.rng;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Entropy {
    public static final FallbackEntropy DEFAULT =
            new FallbackEntropy(null);

    private static final Entropy shared;

    public abstract int bits();

    public Entropy() {}

    public static final Entropy getInstance() {
        return shared;
    }

    public static final class FallbackEntropy
            extends Entropy
            implements Serializable {
        private FallbackEntropy() {
            super();
        }

        public FallbackEntropy(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int bits() {
            // The shared instance is looked up on every call instead of being stored in the
            // fallback.
            return Entropy.getInstance().bits();
        }
    }

    static {
        // Runs once at class initialisation, after DEFAULT is created, which works because DEFAULT
        // reads the shared instance only when bits() is called.
        shared = t4.Platform.current.defaultEntropy();
    }
}
