/*
 * Heartbeat component whose getComponent declaration asks the container for a Context and the set
 * of HeartBeatSource, which HeartBeatComponentFactory passes to the two-argument constructor. That
 * constructor wraps a HeartBeatStorageProvider in a MemoizedProvider and builds an executor before
 * delegating to the three-argument constructor, which stores the storage provider.
 */
package app.heartbeat;

import android.content.Context;

import app.inject.Component;
import app.inject.Dependency;
import app.inject.MemoizedProvider;

import provider.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatService implements HeartBeatInfo {

    private Provider<HeartBeatStorage> storageProvider;
    private static final ThreadFactory threadFactory =
            runnable -> new Thread(runnable, "heartbeat-information-executor");


    /**
     * With a core size of zero and an unbounded queue, the pool starts one thread when work
     * arrives, runs queued tasks one at a time in order, and lets that thread end after 30 idle
     * seconds.
     */
    HeartBeatService(Context application, Set<HeartBeatSource> heartBeatSources) {
        this(
                new MemoizedProvider(HeartBeatStorageProvider.create(application)),
                heartBeatSources,
                new ThreadPoolExecutor(
                        0,
                        /* maximumPoolSize= */ 1,
                        30L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory
                )

        );
    }

    HeartBeatService(Provider<HeartBeatStorage> storageProvider, Set<HeartBeatSource> heartBeats, Executor heartBeatExecutor) {
        this.storageProvider = storageProvider;
    }

    public static Component<HeartBeatInfo> getComponent() {
        return Component.builder(HeartBeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartBeatSource.class))
                .factory(HeartBeatComponentFactory.getInstance())
                .build();
    }


}
