package app.inject;

import events.Event;
import events.EventPublisher;
import events.EventRegistrar;
import events.EventSubscriber;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Default implementation of {@link EventPublisher}.
 *
 * This implementation is thread-safe, and can be called before events are
 * loaded. Events posted before the subscribers are loaded will be queued up
 * and delivered once {@link #drainPendingEvents()} is called.
 */
class EventBus implements EventPublisher, EventRegistrar {

  /**
   * Mapping of event types to their subscribers.
   *
   * Key = type of the event    Value = Map of subscribers to the executor on which they should be executed.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventSubscriber<Object>, Executor>> subscribers;

  /**
   * Events that have been posted but not yet delivered to the subscribers.
   *
   * This will be {@code null} after {@link #drainPendingEvents}
   * has been called once, making {@link #drainPendingEvents} idempotent.
   */
  private Queue<Event<?>> pendingEvents;

  /**
   * Creates an EventBus with all fields initialized.
   * @param defaultExecutor  is not used
   */
  EventBus(Executor defaultExecutor) {
    subscribers = new HashMap<>();
    pendingEvents = new ArrayDeque<>();
  }

  /**
   * Synchronised method to return a set of subscribers for a given event
   * @param event object to return subscribers for
   * @return Set of subscribers of the event
   */
  private synchronized Set<Map.Entry<EventSubscriber<Object>, Executor>> subscribersFor(Event<?> event) {
    // Returns the live entry view of a ConcurrentHashMap, so post can iterate it after the lock is
    // released without ConcurrentModificationException.
    Map<EventSubscriber<Object>, Executor> eventSubscribers = subscribers.get(event.getType());
    return eventSubscribers == null ? Collections.emptySet() : eventSubscribers.entrySet();
  }

  /**
   * Drains all pending events to the subscribers. This method is idempotent.
   */
  void drainPendingEvents() {
    Queue<Event<?>> toDrain;
    synchronized(this) {
      if(pendingEvents != null) {
        toDrain = pendingEvents;
        pendingEvents = null;
      } else {
        toDrain = null;
      }
    }
    if(toDrain != null) {
      for(Event<?> event : toDrain) {
        post(event);
      }
    }
  }

  /**
   * Delivers a given event to all subscribers of that event.
   *
   * If there are no subscribers, nothing will happen. If the subscribers have not been initialized
   * yet, event is queued for latter. Subscribers will get the event on the executor that they was provided with.
   *
   * @param event message to be sent to all subscribers
   */
  @Override
  public void post(final Event<?> event) {
    Preconditions.checkNotNull(event);
    // Queuing is decided under the lock so that no event is added after drainPendingEvents has
    // taken the queue.
    synchronized(this) {
      if(pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }
    // Delivery happens outside the lock, so executors and subscribers never run while holding the
    // bus monitor.
    for(final Map.Entry<EventSubscriber<Object>, Executor> entry: subscribersFor(event)) {
      // Each subscriber runs on the executor it was mapped to.
      entry.getValue().execute(() -> entry.getKey().onEvent(event));
    }

  }

}
