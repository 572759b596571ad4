/*
 * Lazy provider that defers HeartBeatStorage creation until get is called, using the Context
 * captured by create.
 */
package app.heartbeat;

import android.content.Context;

import provider.Provider;

final class HeartBeatStorageProvider implements Provider {
    private final Context context;

    private HeartBeatStorageProvider(Context context) {
        this.context = context;
    }

    public static Provider create(Context context) {
        return new HeartBeatStorageProvider(context);
    }

    @Override
    public Object get() {
        // Every call yields the same shared HeartBeatStorage instance.
        return HeartBeatStorage.getInstance(context);
    }
}
