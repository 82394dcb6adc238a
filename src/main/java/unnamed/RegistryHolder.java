/*
 * Gives access to the owner's Registry2 after an initialization check; setup does nothing.
 */
package unnamed;

public final class RegistryHolder extends ViewModelBase {
    RegistryHolder(OwnerHandle owner) {
        super(owner);
    }

    @Override
    protected final void onSetup() {

    }

    public final Registry2 getRegistry() {
        checkInitialized();
        return getOwner().getRegistry();
    }
}
