/*
 * Single callback that builds an instance from the given container.
 */
package app.inject;

/**
 * Builds a component's instance from the container.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
