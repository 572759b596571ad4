package app.io;

import bootstrap.BootstrapHelper;
import io.stream.Provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SerialExecutorSupplier implements Provider
{
    @Override
    public final Object get()
    {
        // Each call returns a new single-thread executor, so tasks sent to it run one at a time.
        ExecutorService executor = Executors.newSingleThreadExecutor(SerialThreadFactory.INSTANCE);
        BootstrapHelper.checkNotNull(executor);
        return executor;
    }
}
