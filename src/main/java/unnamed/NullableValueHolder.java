package unnamed;

/**
 * Holds a value that can be null
 */
public class NullableValueHolder extends ObjectHolder {
    public void setValue(FormField value) {
        // Null never short-circuits, so setting null twice still notifies; any non-null value
        // equal to the current one is ignored.
        if (value != null && value.equals(this.value)) return;

        state = true;
        this.value = value;
        dispatch(this);
    }

    /**
     * Sets the value to null, if the value is not cleared
     */
    public void clearValue() {
        // Returns early only when already null and flagged; a null value with a false state still
        // sets the flag and notifies.
        if (value == null && state) return;

        value = null;
        state = true;
        dispatch(this);
    }

    /**
     * Set the state to cleared or not cleared. Clearing the state is different from the
     * value being null. Changing the state resets the value also.
     */
    public void setCleared(boolean state) {
        // Any change of the flag discards the held value, even when switching to false.
        if (state != this.state) {
            this.state = state;
            value = null;
            dispatch(this);
        }
    }
}
