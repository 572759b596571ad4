/*
 * Keeps the last provider passed to registerSingleton in a volatile static field.
 */
package app.inject;

import provider.Provider;

/**
 * Keeps the provider registered as the shared singleton source.
 */
final class BootstrapHelper {
    private static volatile Provider singleton;

    static void registerSingleton(Provider provider) {
        singleton = provider;
    }
}
