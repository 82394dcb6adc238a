package unnamed;

/**
 * A {@link Runnable} implementation that passes the owner's ad data to its {@link AdListener#onAdLoaded}.
 */
final class SignalRunnable implements Runnable {

    private AdOwner owner;

    SignalRunnable(AdOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ((AdListener) owner).onAdLoaded(owner.adData);
    }
}
