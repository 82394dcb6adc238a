/*
 * Drives a three-stage startup for one user: setup, then migration, then user sync. Each stage
 * reports its changes back through a listener callback. The apply methods then either schedule the
 * next stage or turn the status into a StartupStatus, which goes to an optional, weakly held
 * listener on the serial executor. start must run first: it initialises setup, calls the stages'
 * reset methods and registers for MIGRATION and SYNC_USER events, which trigger immediate runs
 * once setup is complete.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class StartupController implements UserSyncTask.UserSyncListener, EventListener, MigrationTask.MigrationListener, SetupTask.SetupListener {
	/**
	 * Held weakly, so the controller does not keep a listener alive; once the listener is
	 * collected it simply stops receiving statuses.
	 */
	private WeakReference<StartupListener> listener;
	CoreManager context;
	UserRecord session;
	private UserSyncTask userSync;
	private MigrationTask migration;
	private SetupTask setup;

	public StartupController(ServiceProvider serviceProvider, CoreManager context,
                             UserRecord session, SessionManager2 sessionManager, Callback callback) {
		this.context = context;
		this.session = session;
		this.userSync = new UserSyncTask(serviceProvider, context, session, sessionManager, callback, this);
		this.migration = new MigrationTask(serviceProvider, context, session, this);
		this.setup = new SetupTask(serviceProvider, context, session, this);
	}

	public void start() {
		setup.init();
		// Resets come before any scheduling, so a sync left IN_PROGRESS by an earlier run returns
		// to NOT_STARTED instead of making scheduleSync skip it.
		migration.resetIfInProgress();
		userSync.resetIfInProgress();
		this.context.getHttpClient().addListener(HttpClient.SdkEvent.MIGRATION, this);
		this.context.getHttpClient().addListener(HttpClient.SdkEvent.SYNC_USER, this);
	}

	/**
	 * The first unfinished stage decides the result, and a setup status other than PENDING or
	 * IN_PROGRESS counts as done. Example: setup COMPLETED, migration COMPLETED and sync FAILED
	 * give FAILED.
	 */
	public StartupStatus getStatus() {
		SetupStatus setupStatus = setup.getStatus();
		StartupStatus status;
		if (setupStatus == SetupStatus.PENDING) {
			status = StartupStatus.NON_STARTED;
		}
		else if(setupStatus == SetupStatus.IN_PROGRESS) {
			status = StartupStatus.IN_PROGRESS;
		}
		else {
			MigrationStatus migrationStatus = migration.getStatus();
			if(migrationStatus == MigrationStatus.NOT_STARTED)
				status = StartupStatus.NON_STARTED;
			else if(migrationStatus == MigrationStatus.FAILED)
				status = StartupStatus.FAILED;
			else if(migrationStatus == MigrationStatus.IN_PROGRESS)
				status = StartupStatus.IN_PROGRESS;
			else {
				SyncStatus syncStatus = userSync.getStatus();
				// The remaining SyncStatus value, COMPLETED, is the only one that yields
				// COMPLETED.
				status = syncStatus == SyncStatus.NOT_STARTED
						? StartupStatus.NON_STARTED
						: ( syncStatus == SyncStatus.FAILED
							? StartupStatus.FAILED
							: syncStatus == SyncStatus.IN_PROGRESS
								? StartupStatus.IN_PROGRESS
								: StartupStatus.COMPLETED

					       );
			}
		}
		return status;
	}

	/**
	 * Acts only when startup is not started or has failed. It re-applies the current setup status,
	 * which schedules migration if setup is already done, and it starts setup itself while setup
	 * is still PENDING.
	 */
	public void startIfNeeded() {
		StartupStatus status = getStatus();
		if (status == StartupStatus.IN_PROGRESS || status == StartupStatus.COMPLETED) return;
		SetupStatus setupStatus = setup.getStatus();
		this.applySetupState(setupStatus);
		if (setupStatus == SetupStatus.PENDING) {
			setup.start();
		}
	}
	/**
	 * Each stage callback feeds its new status into the chain, so finishing one stage moves on to
	 * the next.
	 */
	@Override
	public void onStatusChanged(UserRecord user, SetupStatus oldStatus, SetupStatus newStatus) {
		this.applySetupState(newStatus);
	}

	@Override
	public void onStatusChanged(UserRecord user, SyncStatus oldStatus, SyncStatus newStatus) {
		this.applySyncState(newStatus);
	}

	@Override
	public void onStatusChanged(UserRecord user, MigrationStatus oldStatus, MigrationStatus newStatus) {
		this.applyMigrationState(newStatus);
	}

	/**
	 * Migration is scheduled unless it is already COMPLETED or IN_PROGRESS; in those cases its
	 * status is applied directly. Any setup status other than the three checked publishes nothing.
	 */
	private void applySetupState(SetupStatus setupStatus) {
		if(setupStatus == SetupStatus.COMPLETED) {
			MigrationStatus migrationStatus = migration.getStatus();
			if(migrationStatus != MigrationStatus.COMPLETED && migrationStatus != MigrationStatus.IN_PROGRESS)
				migration.scheduleMigration();
			else
				applyMigrationState(migrationStatus);
		}
		else if(setupStatus == SetupStatus.IN_PROGRESS)
			publishStatus(StartupStatus.IN_PROGRESS);
		else if(setupStatus == SetupStatus.PENDING)
			publishStatus(StartupStatus.NON_STARTED);
	}

	/**
	 * A FAILED migration is only published here, not rescheduled; sync is scheduled unless it is
	 * already COMPLETED or IN_PROGRESS.
	 */
	private void applyMigrationState(MigrationStatus migrationStatus) {
		if(migrationStatus == MigrationStatus.COMPLETED) {
			SyncStatus syncStatus = userSync.getStatus();
			if(syncStatus != SyncStatus.COMPLETED && syncStatus != SyncStatus.IN_PROGRESS)
				userSync.scheduleSync();
			else
				applySyncState(syncStatus);
		}
		else if(migrationStatus == MigrationStatus.IN_PROGRESS)
			publishStatus(StartupStatus.IN_PROGRESS);
		else if(migrationStatus == MigrationStatus.FAILED)
			publishStatus(StartupStatus.FAILED);
		else if(migrationStatus == MigrationStatus.NOT_STARTED)
			publishStatus(StartupStatus.NON_STARTED);
	}

	private void applySyncState(SyncStatus syncStatus) {
		if(syncStatus == SyncStatus.COMPLETED)
			publishStatus(StartupStatus.COMPLETED);
		else if(syncStatus == SyncStatus.IN_PROGRESS)
			publishStatus(StartupStatus.IN_PROGRESS);
		else if(syncStatus == SyncStatus.FAILED)
			publishStatus(StartupStatus.FAILED);
		else if(syncStatus == SyncStatus.NOT_STARTED)
			publishStatus(StartupStatus.NON_STARTED);
	}

	/**
	 * Listener calls go through the serial executor so statuses arrive in order. On COMPLETED, a
	 * parallel task starts the network monitor. Even if that throws, the task still attaches the
	 * realtime user observer to the session and refreshes it.
	 */
	private void publishStatus(final StartupStatus status) {
		StartupListener current = null;
		if(listener != null)
			current = listener.get();
		if(current != null) {
			final StartupListener startupListener = current;
			context.executeSerial(new Task() {
				@Override
				public void run() {
					startupListener.onStatusChanged(session, status);
				}
			});
		}
		if(status == StartupStatus.COMPLETED)
			context.executeParallel(new Task() {
				@Override
				public void run() {
					try {
						context.getNetworkMonitor().start();
					}
					finally {
						UserObserver rt = context.getRealtimeManager().getController().getUserObserver();
						session.addObserver(rt);
						rt.refresh(false);
					}
				}
			});
	}

	/**
	 * Null clears the listener; otherwise only a weak reference is kept, so the caller must hold
	 * its own strong reference.
	 */
	public void setListener(StartupListener listener) {
		if (listener == null) {
			this.listener = null;
		}
		else {
			this.listener = new WeakReference<StartupListener>(listener);
		}
	}

	/**
	 * Ignored until setup is COMPLETED. MIGRATION calls migrateNow and schedules sync if migration
	 * then reports COMPLETED. SYNC_USER syncs on this thread only after migration is COMPLETED.
	 * Other events do nothing.
	 */
	@Override
	public void onEvent(HttpClient.SdkEvent event) {
		if(setup.getStatus() != SetupStatus.COMPLETED)
			return;
		switch(event) {
			case MIGRATION:
				migration.migrateNow();
				if(migration.getStatus() == MigrationStatus.COMPLETED)
					userSync.scheduleSync();
				break;
			case SYNC_USER:
				if(migration.getStatus() == MigrationStatus.COMPLETED)
					userSync.syncNow();
				break;
		}
	}

	public interface StartupListener {
		void onStatusChanged(UserRecord user, StartupStatus status);
	}
}
