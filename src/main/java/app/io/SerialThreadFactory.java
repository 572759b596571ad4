/*
 * Shared factory that names every thread SerialExecutor; daemon state and priority come from the
 * creating thread.
 */
package app.io;

import java.util.concurrent.ThreadFactory;

final class SerialThreadFactory implements ThreadFactory {
    static final SerialThreadFactory INSTANCE = new SerialThreadFactory();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SerialExecutor");
    }
}
