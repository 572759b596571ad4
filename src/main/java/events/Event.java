/*
 * getType gives the Class object for the event's type parameter T.
 */
package events;

/**
 * An event; its type selects the subscribers.
 */
public interface Event<T> {
    Class<T> getType();
}
