package splitinstall;

import android.content.Context;

import io.stream.Provider;

public final class SplitInstallInfoFactory implements Provider {
    private final Provider delegate;

    public SplitInstallInfoFactory(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object create() {
        // The delegate must yield a Context, or the cast throws ClassCastException.
        Context context = (Context)delegate.create();
        return new SplitInstallEnvironment(context);
    }
}
