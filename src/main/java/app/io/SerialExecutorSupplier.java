/*
 * Provider whose get() builds a new single-thread executor on threads from
 * SerialThreadFactory.INSTANCE, so tasks given to one executor run one at a time in submission
 * order.
 */
package app.io;

import com.google.android.gms.common.internal.Preconditions;
import provider.Provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SerialExecutorSupplier implements Provider
{
    @Override
    public final Object get()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor(SerialThreadFactory.INSTANCE);
        Preconditions.checkNotNull(executor);
        return executor;
    }
}
