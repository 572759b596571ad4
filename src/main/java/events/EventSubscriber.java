/*
 * Receives events whose type is T or any subtype of T.
 */
package events;

public interface EventSubscriber<T> {
    void onEvent(Event<? extends T> event);
}
