/*
 * Singleton factory that the component container calls to build a HeartBeatService, taking the
 * Android Context and the set of HeartBeatSource entries from the container.
 */
package app.heartbeat;

import android.content.Context;

import app.inject.ComponentContainer;
import app.inject.ComponentFactory;

final class HeartBeatComponentFactory implements ComponentFactory {
    private static final HeartBeatComponentFactory instance = new HeartBeatComponentFactory();

    private HeartBeatComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        return instance;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new HeartBeatService(
                container.get(Context.class), container.setOf(HeartBeatSource.class));
    }
}
