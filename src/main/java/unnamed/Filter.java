/*
 * Single-method test; ListMerger keeps exactly the items it accepts.
 */
package unnamed;

/**
 * Predicate.
 */
public interface Filter<T> {
    boolean accept(T item);
}
