/*
 * Shared factory that names every thread BackgroundExecutor; daemon state and priority come from
 * the creating thread.
 */
package app.io;

import java.util.concurrent.ThreadFactory;

final class BackgroundThreadFactory implements ThreadFactory {
    static final BackgroundThreadFactory INSTANCE = new BackgroundThreadFactory();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "BackgroundExecutor");
    }
}
