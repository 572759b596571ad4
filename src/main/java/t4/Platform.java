/*
 * current is one shared instance, and defaultEntropy builds a new ImplRandomSource on every call.
 */
package t4;

import app.rng.Entropy;
import app.rng.ImplRandomSource;

/**
 * The platform's source of random bits.
 */
public class Platform {
    public static final Platform current = new Platform();

    public Entropy defaultEntropy() {
        return new ImplRandomSource();
    }
}
