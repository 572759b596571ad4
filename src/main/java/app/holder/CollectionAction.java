package app.holder;

/**
 * The action DataFactory creates.
 */
public final class CollectionAction {
}
