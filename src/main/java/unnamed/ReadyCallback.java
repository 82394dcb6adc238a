package unnamed;

/**
 * The {@link ReadyListener} implementation that posts the given task when ready,
 * unless the target is already loaded.
 */
final class ReadyCallback implements ReadyListener {

    private AdTarget target;

    private Runnable task;

    ReadyCallback(AdManager manager, AdTarget target, Runnable task) {
        this.target = target;
        this.task = task;
    }

    @Override
    public final void onReady() {
        if (!target.loaded) {
            Trace.mark();
            AdUtils.post(task);
        }
    }
}
