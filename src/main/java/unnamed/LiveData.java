package unnamed;

/**
 * A query result held for the caller.
 */
public class LiveData<T> {
    protected final T value;

    public LiveData(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Same as get(); the value is fixed at construction.
     */
    public T getValue() {
        return value;
    }
}
