package app.inject;

import java.util.Set;

/**
 * Hands a factory the dependencies its component declared.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}
