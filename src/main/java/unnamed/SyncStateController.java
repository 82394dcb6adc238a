/*
 * Turns startup status changes and auth failures into three flags (busy, idle and stopped) and
 * into success or failure calls on a RefreshCallback. The constructor sets this object as the
 * startup controller's listener and adds it to the CoreManager lifecycle. Callback calls,
 * showLoading and scheduleReset run through executeOnMain, while applyState sets flags on
 * whichever thread reports the status.
 */
package unnamed;

public class SyncStateController
        implements AuthFailureNotifier.AuthFailureListener, StartupController.StartupListener {

    private ServiceProvider settings;
    private StartupController state;
    private RefreshCallback callback;
    private CoreManager handler;

    /**
     * These flags are handed out as Flag through the getters below.
     */
    private final MutableFlag busyFlag;
    private final MutableFlag idleFlag;
    private final MutableFlag stoppedFlag;

    public SyncStateController(ServiceProvider settings,
                               CoreManager handler,
                               StartupController state,
                               RefreshCallback callback) {

        this.settings = settings;
        this.state = state;
        this.callback = callback;
        this.handler = handler;

        // createBusyFlag reads state, so state must already be assigned. Busy starts true only
        // when startup is already IN_PROGRESS; idle and stopped keep MutableFlag's default.
        busyFlag = createBusyFlag();
        idleFlag = new MutableFlag();
        stoppedFlag = new MutableFlag();

        this.state.setListener(this);
        this.handler.getLifecycle().addListener(this);
    }

    private MutableFlag createBusyFlag() {
        MutableFlag flag = new MutableFlag();
        flag.setValue(state.getStatus() == StartupStatus.IN_PROGRESS);
        return flag;
    }

    /**
     * If startup has already completed, success is reported at once; otherwise the startup
     * controller is asked to start if needed.
     */
    public void refresh() {
        if (state.getStatus() == StartupStatus.COMPLETED) {
            dispatchCompleted();
        } else {
            state.startIfNeeded();
        }
    }

    /**
     * Only the callback is dropped, so queued tasks do nothing. This object stays registered with
     * the startup controller and the lifecycle.
     */
    public void detach() {
        callback = null;
    }

    private void applyState(StartupStatus status) {
        // When offline, every status resets the flags (busy and idle off, stopped on) through a
        // main-thread task.
        if (!settings.isOnline()) {
            scheduleReset();
        } else {
            switch (status) {
                // NON_STARTED and FAILED set idle, clear busy and leave stopped unchanged.
                case NON_STARTED:
                case FAILED:
                    idleFlag.setValue(true);
                    busyFlag.setValue(false);
                    break;
                // IN_PROGRESS sets busy and clears stopped, and leaves idle as it was.
                case IN_PROGRESS:
                    busyFlag.setValue(true);
                    stoppedFlag.setValue(false);
                    break;
                // COMPLETED changes no flag; it only posts onSuccess.
                case COMPLETED:
                    dispatchCompleted();
                    break;
            }
        }
    }

    private void dispatchCompleted() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void onStatusChanged(UserRecord record, StartupStatus status) {
        applyState(status);
    }

    @Override
    public void onAuthFailed() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Makes the same flag changes as IN_PROGRESS, but on the main thread.
     */
    public void showLoading() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                busyFlag.setValue(true);
                stoppedFlag.setValue(false);
            }
        });
    }

    public void scheduleReset() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                resetFlags();
            }
        });
    }

    /**
     * Only scheduleReset calls this, so it always runs inside a main-thread task.
     */
    private void resetFlags() {
        busyFlag.setValue(false);
        idleFlag.setValue(false);
        stoppedFlag.setValue(true);
    }

    public Flag getBusyFlag() {
        return busyFlag;
    }

    public Flag getIdleFlag() {
        return idleFlag;
    }

    public Flag getStoppedFlag() {
        return stoppedFlag;
    }
}
