package unnamed;

/**
 * Read and seen flags, which are independent of each other.
 */
public class ReadState implements Copyable<ReadState> {

    private boolean read;
    private boolean seen;

    /**
     * Creates a new instance of the read state.
     */
    public ReadState() {
        this(false, false);
    }

    /**
     * Creates a new instance of the read state with initial values.
     */
    public ReadState(boolean read, boolean seen) {
        this.read = read;
        this.seen = seen;
    }

    /**
     * Creates a new instance by copying values from an existing state.
     */
    public ReadState(ReadState source) {
        this.read = source.read;
        this.seen = source.seen;
    }

    public boolean isRead() {
        return this.read;
    }

    public boolean isSeen() {
        return this.seen;
    }

    /**
     * Updates the read state with values copied from a new state.
     */
    public void copyFrom(ReadState state) {
        // A null state leaves both flags unchanged.
        if (state != null) {
            this.read = state.read;
            this.seen = state.seen;
        }
    }

    /**
     * Any non-ReadState argument throws ClassCastException, and null returns false. hashCode is
     * not overridden.
     */
    @Override
    public boolean equals(Object o) {
        ReadState readState = (ReadState) o;

        if (readState == null) {
            return false;
        }
        return (readState.isRead() == read && readState.isSeen() == seen);
    }

    public ReadState copy() {
        return new ReadState(this);
    }
}
