package unnamed;

/**
 * A database call's result; a failed call carries no value.
 */
public class StorageResult<T> extends LiveData<T> {
    private final boolean success;

    public StorageResult(boolean success, T value) {
        super(value);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
