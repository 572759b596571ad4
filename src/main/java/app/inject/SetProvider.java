package app.inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import provider.Provider;

/**
 * A Set Provider that lazily resolves the contributed providers into a
 * concurrent Set.
 */
class SetProvider<T> implements Provider<Set<T>> {

    /**
     * Providers for the contributions to this collection, prior to resolving
     * the collection itself.
     *
     * Once {@link #resolveContributions()} has been called, this is null.
     */
    private volatile Set<Provider<T>> contributions;

    /**
     * While contributions are still being resolved, this will contain elements
     * that have been resolved so far.
     *
     * Once resolveContributions() has been called, this will contain all
     * resolved contributions. Must be set, prior to
     * {@link #resolveContributions()} in order to avoid a double-check
     * locking bug.
     */

    private volatile Set<T> resolved = null;

    /**
     * Constructs a Set Provider for a collection of contributed entities.
     */
    SetProvider(Collection<Provider<T>> contributions) {
        // The contributions are copied into a concurrent set, so duplicate providers collapse by
        // equals and the caller's collection is not retained.
        this.contributions = Collections.newSetFromMap(
                new ConcurrentHashMap<Provider<T>, Boolean>());
        this.contributions.addAll(contributions);
    }

    /**
     * Creates a SetProvider instance from a Collection, which must be a Set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static SetProvider<?> create(Collection<Provider<?>> contributions) {
        return new SetProvider<Object>((Set) contributions);
    }

    /**
     * Fetches all entities that are registered for this set. Ensures that this happens once.
     * After this method is called, contributions will preclude any further additions.
     */
    private synchronized void resolveContributions() {
        // After this loop, contributions is null. addContribution checks resolved first, so it
        // never touches the null set.
        for (Provider<T> contribution : contributions) {
            // ConcurrentHashMap rejects null keys, so a contribution that yields null throws
            // NullPointerException. Equal values collapse into one element.
            resolved.add(contribution.get());
        }
        contributions = null;
    }

    /**
     * Adds an entity to the set. If the set has already been initialized, this entity is immediately
     * resolved and added.
     * @param contribution entity to be added to the set.
     */
    synchronized void addContribution(Provider<T> contribution) {
        // Before resolution the provider is only stored. Afterwards it is called right away, still
        // under the same lock as resolution.
        if (resolved == null) {
            contributions.add(contribution);
        } else {
            resolved.add(contribution.get());
        }
    }

    /**
     * Guarantees the entities added to the contributions set are resolved and returns
     * an unmodifiable view of the set.
     * @return Unmodifiable set containing the entities.
     */
    @Override
    public Set<T> get() {
        // contributions turns null only once resolution has ended, so a thread that comes while
        // another one resolves waits for the lock instead of returning the partly filled set.
        if (contributions != null) {
            synchronized (this) {
                if (resolved == null) {
                    // The set is created before resolving, so the inner null check cannot run
                    // resolution twice.
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
                    resolveContributions();
                }
            }
        }
        // This is a read-only view of the live set, so later addContribution results show up in
        // it.
        return Collections.unmodifiableSet(resolved);
    }

}
