/*
 * A provider that, on each get call, takes a Context from the delegate provider and wraps it in a
 * new SplitInstallEnvironment. The cast fails if the delegate returns anything other than a
 * Context.
 */
package splitinstall;

import android.content.Context;

import provider.Provider;

public final class SplitInstallInfoFactory implements Provider {
    private final Provider delegate;

    public SplitInstallInfoFactory(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        Context context = (Context)delegate.get();
        return new SplitInstallEnvironment(context);
    }
}
