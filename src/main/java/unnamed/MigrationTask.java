/*
 * Tracks the migration status of one user and reports each transition to the listener. migrateNow
 * runs only from NOT_STARTED or FAILED and goes straight to IN_PROGRESS and then COMPLETED, so the
 * listener gets two calls per run. scheduleMigration runs migrateNow on the parallel executor.
 * resetIfInProgress puts a stuck IN_PROGRESS back to NOT_STARTED so that a later migrateNow runs
 * again.
 */
package unnamed;

/**
 * Second stage of the startup chain: brings a user's stored data to the current format. The
 * stores have one format, so a migration completes at once.
 */
public class MigrationTask {
    private final ServiceProvider config;
    private final CoreManager core;
    private final UserRecord user;
    private final MigrationListener listener;
    /**
     * Read and changed only while holding the object's lock.
     */
    private MigrationStatus status = MigrationStatus.NOT_STARTED;

    public MigrationTask(ServiceProvider config, CoreManager core, UserRecord user, MigrationListener listener) {
        this.config = config;
        this.core = core;
        this.user = user;
        this.listener = listener;
    }

    public synchronized MigrationStatus getStatus() {
        return status;
    }

    public void resetIfInProgress() {
        if (getStatus() == MigrationStatus.IN_PROGRESS) {
            changeStatus(MigrationStatus.NOT_STARTED);
        }
    }

    public void scheduleMigration() {
        core.executeParallel(new Task() {
            @Override
            public void run() {
                migrateNow();
            }
        });
    }

    public synchronized void migrateNow() {
        // COMPLETED and IN_PROGRESS are skipped, so calling again after completion does nothing.
        if (status == MigrationStatus.NOT_STARTED || status == MigrationStatus.FAILED) {
            changeStatus(MigrationStatus.IN_PROGRESS);
            changeStatus(MigrationStatus.COMPLETED);
        }
    }

    private synchronized void changeStatus(final MigrationStatus newStatus) {
        // The old value is captured first so the listener gets the exact transition, such as
        // NOT_STARTED to IN_PROGRESS. The listener runs later through executeSerial, not on the
        // calling thread.
        final MigrationStatus oldStatus = status;
        status = newStatus;
        core.executeSerial(new Task() {
            @Override
            public void run() {
                listener.onStatusChanged(user, oldStatus, newStatus);
            }
        });
    }

    public interface MigrationListener {
        void onStatusChanged(UserRecord user, MigrationStatus oldStatus, MigrationStatus newStatus);
    }
}
