/*
 * Immutable pair of an arbitrary value and an integer index, both fixed at construction.
 */
package unnamed;

public final class IndexedValue {
    public final Object value;
    public final int index;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }
}
