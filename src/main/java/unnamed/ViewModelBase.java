package unnamed;

/**
 * Base of the holders bound to one owner; set up once, on first use.
 */
public abstract class ViewModelBase {

    private final OwnerHandle owner;
    private boolean initialized;

    protected ViewModelBase(OwnerHandle owner) {
        this.owner = owner;
    }

    protected abstract void onSetup();

    protected final void checkInitialized() {
        if (!initialized) {
            // Set before onSetup, so a checkInitialized call from inside onSetup does not run it
            // again. If onSetup throws, it is not retried.
            initialized = true;
            onSetup();
        }
    }

    protected final OwnerHandle getOwner() {
        return owner;
    }
}
