/*
 * Describes how to build one type: a Builder collects the type, the dependencies in add order and
 * a factory, and build wraps them into a Component. add keeps duplicates, a later factory call
 * replaces an earlier one, and the factory stays null if it is never set.
 */
package app.inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration of a type: its dependencies and the factory that builds it.
 */
public final class Component<T> {
    private final Class<T> type;
    private final List<Dependency> dependencies;
    private final ComponentFactory factory;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * The builder's dependency list is passed on, not copied, so adds made after build also
         * show in that Component.
         */
        public Component<T> build() {
            return new Component<>(type, dependencies, factory);
        }
    }
}
