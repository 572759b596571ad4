package app.inject;

import provider.Provider;

/**
 * Provider that caches the value of the previous call to {@link #get()},
 * thereby always returning the same value.
 *
 * This implementation uses the Double-Checked Locking thread-safe
 * singleton pattern.
 */
public class MemoizedProvider<T> implements Provider<T> {

    /**
     * Special object used to indicate that no value has ever been created by
     * the delegate provider.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * The value returned from the previous call to {@link #get()}.
     */
    private volatile Object instance = UNINITIALIZED;

    /**
     * The delegate that will be used to provide the initial value. This is
     * cleared once {@link #get()} is called for the first time.
     */
    private volatile Provider<T> delegate;

    public MemoizedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // The sentinel is used instead of null so that a null result from the delegate is cached
        // too.
        Object t = instance;
        if (t == UNINITIALIZED) {
            synchronized (this) {
                t = instance;
                if (t == UNINITIALIZED) {
                    // If delegate.get() throws, instance stays UNINITIALIZED and the delegate is
                    // kept, so the next call retries. After success the delegate is dropped.
                    instance = t = delegate.get();
                    delegate = null;
                }
            }
        }
        return (T) t;
    }
}
