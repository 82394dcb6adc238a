/*
 * Tracks a user's setup stage and reports each change to a listener through core.executeSerial.
 * The status is read and written under the object's lock, but the listener runs later, outside it.
 */
package unnamed;

/**
 * First stage of the startup chain. The local stores it prepares are opened when the services are
 * built, so starting it completes it.
 */
public class SetupTask {
    private final ServiceProvider config;
    private final CoreManager core;
    private final UserRecord user;
    private final SetupListener listener;
    private SetupStatus status;

    public SetupTask(ServiceProvider config, CoreManager core, UserRecord user, SetupListener listener) {
        this.config = config;
        this.core = core;
        this.user = user;
        this.listener = listener;
    }

    public synchronized void init() {
        // A task that was never set, or was left IN_PROGRESS, goes back to PENDING. COMPLETED
        // stays as it is.
        if (status == null || status == SetupStatus.IN_PROGRESS) {
            status = SetupStatus.PENDING;
        }
    }

    public synchronized SetupStatus getStatus() {
        return status;
    }

    public void start() {
        // Makes two changes in a row, so the listener hears the prior status to IN_PROGRESS, then
        // IN_PROGRESS to COMPLETED.
        changeStatus(SetupStatus.IN_PROGRESS);
        changeStatus(SetupStatus.COMPLETED);
    }

    private void changeStatus(final SetupStatus newStatus) {
        final SetupStatus oldStatus;
        synchronized (this) {
            oldStatus = status;
            status = newStatus;
        }
        core.executeSerial(new Task() {
            @Override
            public void run() {
                listener.onStatusChanged(user, oldStatus, newStatus);
            }
        });
    }

    public interface SetupListener {
        void onStatusChanged(UserRecord user, SetupStatus oldStatus, SetupStatus newStatus);
    }
}
