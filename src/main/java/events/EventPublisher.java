/*
 * Sending side of the bus; post accepts events of any type.
 */
package events;

public interface EventPublisher {
    void post(Event<?> event);
}
