package app.holder;

import provider.Provider;

/**
 * Shared provider that creates a new {@link CollectionAction} on each call.
 */
public final class DataFactory implements Provider {

    /**
     * Always returns the same shared instance, while create() still returns a new action on each
     * call.
     */
    public static DataFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * @return : a new action
     */
    @Override public final Object get() {
        return new CollectionAction();
    }
}
