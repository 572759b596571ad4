/*
 * required and setOf differ only in the set flag, false or true, and the private constructor makes
 * them the only way to create one.
 */
package app.inject;

/**
 * A type a component needs: one required instance, or the set of all bound instances.
 */
public final class Dependency {
    private final Class<?> type;
    private final boolean set;

    private Dependency(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, false);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, true);
    }
}
