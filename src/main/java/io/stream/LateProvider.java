/*
 * A Provider whose target is attached after creation: bind sets it exactly once, and get forwards
 * to it but throws IllegalStateException before binding.
 */
package io.stream;

import provider.Provider;

public final class LateProvider implements Provider {
    private Provider delegate;

    // The delegate may only be set once.
    public static final void bind(final Provider provider, final Provider delegate) {
        // Fails with ClassCastException unless the provider is a LateProvider.
        final LateProvider self = (LateProvider) provider;
        if (self.delegate != null) {
            throw new IllegalStateException();
        }
        self.delegate = delegate;
    }

    @Override
    public final Object get() {
        final Provider delegate = this.delegate;
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
