package unnamed;

/**
 * Deep copy; copyObject and duplicate are the untyped forms.
 */
public interface Copyable<T> {
    T copy();

    /**
     * Both untyped forms delegate to copy, so implementers override copy only.
     */
    default Object copyObject() {
        return copy();
    }

    default Object duplicate() {
        return copy();
    }
}
