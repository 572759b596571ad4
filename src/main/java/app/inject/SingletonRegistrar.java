package app.inject;

import provider.Initializer;
import provider.Provider;

/**
 * Stateless Initializer which forwards the provider to BootstrapHelper.
 */
final class SingletonRegistrar implements Initializer {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final SingletonRegistrar INSTANCE = new SingletonRegistrar();

    private SingletonRegistrar(){
    }

    public static Initializer getInstance() {
        return INSTANCE;
    }

    /**
     * @param currentProvider Current provider to be passed on
     */
    @Override
    public void initialize(Provider currentProvider) {
        // The provider is passed on unchanged, with no checks here.
        BootstrapHelper.registerSingleton(currentProvider);
    }
}
