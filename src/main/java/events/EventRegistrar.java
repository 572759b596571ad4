package events;

/**
 * The side of the bus that subscribers are registered with.
 */
public interface EventRegistrar {
}
