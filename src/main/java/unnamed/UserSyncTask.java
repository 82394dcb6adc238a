/*
 * Runs the user sync stage and tracks its state. scheduleSync queues runSync on the parallel
 * executor, while syncNow runs it on the caller's thread. runSync acts only from NOT_STARTED or
 * FAILED: it moves to IN_PROGRESS, calls the callback, then records COMPLETED or FAILED. Each
 * change is saved through the session manager first and then posted to the weakly held listener on
 * the serial executor.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class UserSyncTask {
	private ServiceProvider context;
	private CoreManager sdkContext;
	private UserRecord session;
	private SessionManager2 options;
	private Callback syncer;
	private WeakReference<UserSyncListener> listener;
	
	public UserSyncTask(ServiceProvider context, CoreManager sdkContext, UserRecord session, SessionManager2 options,
                        Callback syncer, UserSyncListener listener) {
		this.context = context;
		this.sdkContext = sdkContext;
		this.session = session;
		this.options = options;
		this.syncer = syncer;
		this.listener = new WeakReference<UserSyncListener>(listener);
	}

	public void resetIfInProgress() {
		// Returns a sync left IN_PROGRESS by an earlier run to NOT_STARTED, so it can be attempted
		// again.
		if(this.getStatus() == SyncStatus.IN_PROGRESS)
			changeStatus(SyncStatus.IN_PROGRESS, SyncStatus.NOT_STARTED);
	}
	
	private void changeStatus(final SyncStatus oldStatus, final SyncStatus newStatus) {
		UserSyncListener current = null;
		if(this.listener != null)
			current = this.listener.get();
		this.options.setSyncStatus(session, newStatus);
		if(current != null) {
			final UserSyncListener userSyncListener = current;
			this.sdkContext.executeSerial(new Task() {
				@Override
				public void run() {
					userSyncListener.onStatusChanged(session, oldStatus, newStatus);
				}
			});
		}
	}
	
	public SyncStatus getStatus() {
		return session.getSyncStatus();
	}
	
	public void scheduleSync() {
		SyncStatus status = this.getStatus();
		if(status == SyncStatus.COMPLETED || status == SyncStatus.IN_PROGRESS)
			return;
		this.sdkContext.executeParallel(new Task() {
			@Override
			public void run() {
				try {
					UserSyncTask.this.runSync();
				}
				catch(ApiException e) {
					sdkContext.getHttpClient().reportFailure(HttpClient.SdkEvent.SYNC_USER, e.getErrorCode());
					throw e;
				}
			}
		});
	}
	
	/**
	 * Synchronized, so a scheduled run and syncNow cannot both pass the status check; the later
	 * caller sees IN_PROGRESS or COMPLETED and returns.
	 */
	private synchronized void runSync() {
		SyncStatus status = this.getStatus();
		if(status == SyncStatus.NOT_STARTED || status == SyncStatus.FAILED) {
			changeStatus(status, SyncStatus.IN_PROGRESS);
			try {
				this.syncer.onDone();
				changeStatus(status, SyncStatus.COMPLETED);
			}
			catch(ApiException e) {
				// NOT_FOUND counts as done: the sync is marked COMPLETED, push is disabled for the
				// session and the stored user is updated with false. Retriable errors mark FAILED
				// and rethrow; non-retriable errors only mark FAILED.
				if(e.getErrorCode() == HttpCodes.NOT_FOUND) {
					changeStatus(status, SyncStatus.COMPLETED);
					options.setPushEnabled(session, false);
					context.getUserStore().updateUser(session.getUserId(), false);
				}
				else if(e.errorType != ApiErrorCode.NON_RETRIABLE) {
					changeStatus(status, SyncStatus.FAILED);
					throw e;
				}
				else changeStatus(status, SyncStatus.FAILED);
			}
		}
	}
	
	public void syncNow() {
		runSync();
	}
	
	public interface UserSyncListener {
		void onStatusChanged(UserRecord user, SyncStatus oldStatus, SyncStatus status);
	}
	
}
