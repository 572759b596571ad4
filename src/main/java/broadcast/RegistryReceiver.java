/*
 * Forwards every onReceive call, with context and intent unchanged, to the registry given at
 * construction; it keeps no other state and filters nothing.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver registered by BroadcastListenerRegistry; hands every broadcast to the registry.
 */
final class RegistryReceiver extends BroadcastReceiver {
    private final BroadcastListenerRegistry registry;

    RegistryReceiver(BroadcastListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        registry.onReceive(context, intent);
    }
}
