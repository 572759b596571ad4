/*
 * Single-method hook; initialize takes Provider as a raw type, with no type argument.
 */
package provider;

/**
 * Receives the provider it is handed at start-up.
 */
public interface Initializer {
    void initialize(Provider provider);
}
