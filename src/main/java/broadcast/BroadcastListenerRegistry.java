package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.stream.ContextUtils;
import io.stream.Logger;
import com.google.android.gms.common.internal.Preconditions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base class that keeps a BroadcastReceiver registered while listeners are present or registration is enabled.
 */
public abstract class BroadcastListenerRegistry {
    private final IntentFilter intentFilter;
    private final Context context;

    /**
     * Logger.
     */
    protected final Logger logger;

    /**
     * Listeners registered with this registry.
     */
    protected final Set listeners = new HashSet();

    /**
     * Non-null exactly while a receiver is registered with the context.
     */
    private RegistryReceiver receiver = null;

    /**
     * Written only under this object's lock; the receiver follows it together with the listener
     * set.
     */
    private volatile boolean registered = false;

    /**
     * Constructs the registry with a logger, an intent filter and a context.
     */
    protected BroadcastListenerRegistry(Logger logger, IntentFilter intentFilter, Context context) {
        this.logger = logger;
        this.intentFilter = intentFilter;
        // The application context keeps the registered receiver from holding on to whatever
        // context was passed in.
        this.context = ContextUtils.getApplicationContext(context);
    }

    /**
     * Registers or unregisters the receiver depending on the registration state and the listeners.
     */
    private final void updateReceiver() {
        // If the state has been changed from false to true, we need to register the receiver.
        if (registered || !listeners.isEmpty()) {
            // The null check keeps at most one receiver registered however often this runs.
            if (receiver == null) {
                receiver = new RegistryReceiver(this);
                context.registerReceiver(receiver, intentFilter);
            }
        }

        // If the state has been changed from true to false, we need to unregister the receiver.
        if (!registered && listeners.isEmpty()) {
            // The receiver is removed only when the flag is off and no listener remains.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    protected abstract void onReceive(Context context, Intent intent);

    /**
     * Registers a listener to listen for broadcasts sent by Play Core. This method also registers a receiver if
     * necessary.
     */
    public final synchronized void registerListener(StateListener updateListener) {
        logger.debug("registerListener");
        // Null listeners are rejected before they reach the set.
        Preconditions.checkNotNull(updateListener, "Registered Play Core listener should not be null.");
        listeners.add(updateListener);
        updateReceiver();
    }

    /**
     * Unregisters a listener. This method also unregisters the receiver if no listener remains and
     * registration is not enabled.
     */
    public final synchronized void unregisterListener(StateListener updateListener) {
        logger.debug("unregisterListener");
        listeners.remove(updateListener);
        updateReceiver();
    }

    /** Sets registration state. Enables receiver if this state change requires this. */
    public final synchronized void setRegistered(boolean registered) {
        this.registered = registered;
        updateReceiver();
    }

    /**
     * Tells Listeners about the state.
     */
    public final synchronized void notifyListeners(Object updateState) {
        // Iterates over a copy, so a listener that registers another during its callback does not
        // break the loop.
        Iterator updateStateIterator = (new HashSet<StateListener>(listeners)).iterator();
        while(updateStateIterator.hasNext()) {
            StateListener listener = (StateListener) updateStateIterator.next();

            listener.onStateUpdate(updateState);
        }
    }

    /**
     * Reports whether a receiver is actually registered, which can be true while the flag is
     * false.
     */
    public final synchronized boolean isRegistered() {
        return receiver != null;
    }
}
