package unnamed;

/**
 * A {@link Runnable} implementation used to update the loading state of an {@link AdManager}.
 */
final class RefreshRunnable implements Runnable {

    private AdManager owner;

    RefreshRunnable(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.setLoading(owner.state.loading);
    }
}
