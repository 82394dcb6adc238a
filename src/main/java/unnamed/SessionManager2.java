/*
 * Keeps the SDK's current user: it caches the record, picks or creates an anonymous user when none
 * is cached, switches users on identify, and passes each field change to the user store before
 * telling registered observers the old and new records. start must run first, because it fetches
 * every store from the service provider and registers this object for push-token and clear-user
 * events; before that the store fields are null. The sync controller is built lazily and dropped
 * whenever the cached user changes, so the next getSyncJob starts one for the right user. Push
 * tokens, profile names and pending profile clears go out through chains of request interceptors,
 * and auth-token errors are reported to the lifecycle.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionManager2 implements EventListener {

    /**
     * Created on first addObserver; records that are changed through a copy only pick up the new
     * values if the exact instance passed as the old record is in this set.
     */
    private Set<ChangeListener> observers;
    private ServiceProvider apiContext;
    private CoreManager eventHub;
    private TaskRepository userStore;
    private TaskDao pendingClearStore;
    private PlatformInfo pushTokenStore;
    /**
     * Cached sync controller; null means the next getSyncJob builds and starts a new one for the
     * current user.
     */
    private StartupController syncJob;
    private KeyValueStore keyValueStore;
    private TokenProvider tokenProvider;

    // cached user
    private UserRecord currentUser;

    /**
     * Key in the key-value store under which the anonymous identifier is kept so it can be reused
     * when an anonymous user is recreated.
     */
    private static final String BACKUP_ANONYMOUS_USER_ID = "anonymous_user_id_backup_key";

    /**
     * Only keeps the two collaborators; nothing is fetched or registered until start runs.
     */
    public SessionManager2(ServiceProvider iPlatformInfo, CoreManager iCoreManager)
    {
        apiContext = iPlatformInfo;
        eventHub = iCoreManager;
    }

    public void start()
    {
        // The stores are read here rather than in the constructor, so every other method relies on
        // start having been called.
        pushTokenStore = apiContext.getPlatformInfo();
        userStore = apiContext.getConfigStore();
        tokenProvider = apiContext.getMainThreadStore();
        keyValueStore = apiContext.getPreferenceStore();
        pendingClearStore = apiContext.getLocaleStore();

        // Registers for both events handled in onEvent; without these calls uploadPushToken and
        // the pending clears are never triggered by the HTTP client.
        eventHub.getHttpClient().addListener(HttpClient.SdkEvent.PUSH_TOKEN,this);
        eventHub.getHttpClient().addListener(HttpClient.SdkEvent.CLEAR_USER,this);

        // Must come after the stores are assigned, since it reads both the user store and the
        // key-value store.
        backupAnonymousId();
    }

    /**
     * Returns the cached user, else the first stored one; when the store is empty ensureUser
     * reuses the latest or creates an anonymous user and caches it through setCurrentUser.
     */
    public synchronized UserRecord getCurrentUser() {
        if (currentUser != null) {
            return currentUser;
        }
        // Assigned directly, not via setCurrentUser, so the record is cached exactly as stored,
        // without being copied or marked active.
        currentUser = userStore.getFirst();
        if (currentUser == null) {
            ensureUser();
        } else {
            // The loaded instance joins the observers so later updates made through copies reach
            // it, and the sync controller is dropped so it is rebuilt for this user.
            addObserver(currentUser);
            syncJob = null;
        }
        return currentUser;
    }

    public synchronized void identify(AuthParams params) {

        // Looks up an existing user by both tokens; only if none matches is a new non-anonymous
        // record built from the params and saved.
        UserRecord user = userStore.findByKeys(params.getPrimaryToken(), params.getSecondaryToken());
        if (user == null) {
            user = userStore.save(newUserFrom(params));
        }

        // If save returns null nothing is registered and the cached user stays as it was.
        if (user != null) {
            // The stored instance itself is registered; setCurrentUser separately registers the
            // active copy it caches.
            this.addObserver(user);
            setCurrentUser(user);
        }
    }

    /**
     * Always returns true; reuses the cached anonymous user or the store's latest record and
     * creates an anonymous one only when both are missing.
     */
    public synchronized boolean ensureUser() {
        UserRecord user = findActiveUser();
        if (user == null) {
            user = createAnonymousUser();
        }
        setCurrentUser(user);
        return true;
    }

    public synchronized UserRecord createAnonymousUser() {
        // Reuses the backed-up anonymous id when present, so an anonymous user recreated after a
        // lost record keeps the same identifier.
        String anonymousId = loadOrCreateAnonymousId();
        // Arguments in order: no user id, the anonymous id as identifier, no alias or name, the
        // build id as app id, inactive, anonymous, token not sent, no auth token, push enabled,
        // sync not started.
        UserRecord user = new UserRecord(null,
                anonymousId,
                null,
                null,
                pushTokenStore.getBuildId(),
                false,
                true,
                false,
                null,
                true,
                SyncStatus.NOT_STARTED);
        return userStore.save(user);
    }

    /**
     * Switches only when the new user is non-null, has a different id from the cached one and
     * exists in the store; otherwise the call changes nothing.
     */
    private synchronized void setCurrentUser(UserRecord iNewUser) {
        // Example: cached id 3 and new id 3 gives no change; new id 5 that existsById rejects also
        // gives no change; new id 5 that exists replaces the cache.
        if (iNewUser != null && (currentUser == null || !currentUser.getUserId().equals(iNewUser.getUserId())) && userStore.existsById(iNewUser.getUserId())) {
            if (currentUser != null) {
                UserRecord deactivatedUser = new UserRecord.Builder(currentUser)
                        .setActive(false)
                        .build();
                // Observers holding the old instance copy active=false into themselves; nothing is
                // written to the store here.
                notifyObservers(currentUser, deactivatedUser);
            }
            // The cache holds a new active copy rather than the passed record, so that copy must
            // be registered as an observer as well.
            currentUser = new UserRecord.Builder(iNewUser)
                    .setActive(true)
                    .build();
            // Drops the controller built for the previous user so the next getSyncJob starts one
            // for this user.
            syncJob = null;
            this.addObserver(currentUser);
        }
    }

    private synchronized UserRecord newUserFrom(AuthParams params) {
        // Unsaved and non-anonymous: primary token as identifier, secondary token as alias, user
        // identity as name, build id as app id, scope as auth token, inactive, push enabled, sync
        // not started.
        UserRecord user = new UserRecord(null,
                params.getPrimaryToken(),
                params.getSecondaryToken(),
                params.getUserIdentity(),
                pushTokenStore.getBuildId(),
                false,
                false,
                false,
                params.getScope(),
                true,
                SyncStatus.NOT_STARTED);
        return user;
    }

    private synchronized String loadOrCreateAnonymousId()
    {
        Object saved = keyValueStore.getObject(BACKUP_ANONYMOUS_USER_ID);
        // A stored value that is not a String is treated like a missing one and replaced.
        String anonymousId = saved instanceof String ? (String) saved : null;
        if (StringUtils.isEmpty(anonymousId))
        {
            long timeIntervalMillis = System.currentTimeMillis();
            // New id is "hsft_anon_", the current time formatted by DateUtil, a dash, then 15
            // random characters drawn from lowercase letters and digits.
            anonymousId = "hsft_anon_" + DateUtil.formatter.format(new Date(timeIntervalMillis)) + "-" + StringUtils.randomString("abcdefghijklmnopqrstuvwxyz0123456789".toCharArray(),15);
            // Saved right away so later calls return the same id until removeUser clears the key.
            keyValueStore.putString(BACKUP_ANONYMOUS_USER_ID, anonymousId);
        }
        return anonymousId;
    }

    private void backupAnonymousId()
    {
        // Runs at start so the active anonymous user's identifier survives as the anonymous id even
        // if the key was lost.
        UserRecord user = findActiveUser();
        // A registered latest user, or no user at all, leaves the stored key unchanged.
        if (user != null && user.isAnonymous()) {
            keyValueStore.putString(BACKUP_ANONYMOUS_USER_ID, user.getIdentifier());
        }
    }

    /**
     * Prefers the cached user only when it is anonymous; a cached registered user or an empty
     * cache falls back to the store's latest record, which may be null.
     */
    public UserRecord findActiveUser() {

        return currentUser != null && currentUser.isAnonymous() ? currentUser : userStore.getLatest();
    }

    /**
     * Null input returns false; otherwise the result is the store's delete result, and the cleanup
     * below runs only after a successful delete.
     */
    public boolean removeUser(UserRecord user) {

        if (user == null) {
            return false;
        }

        boolean success = userStore.deleteById(user.getUserId());
        if (success) {
            if (user.isAnonymous()) {
                // Clearing the key lets loadOrCreateAnonymousId generate a fresh id for the next
                // anonymous user instead of reusing the deleted one.
                keyValueStore.putString(BACKUP_ANONYMOUS_USER_ID, null);
            }
            if (currentUser != null) {
                Long currentUserId = currentUser.getUserId();
                // Cleanup applies only when the removed user has the same id as the cached one;
                // the next getCurrentUser then reloads from the store.
                if (currentUserId != null && currentUserId.equals(user.getUserId())) {
                    if (observers != null) {
                        observers.remove(currentUser);  // works only in case of direct reference
                    }
                    currentUser = null;
                    syncJob = null;
                }
            }
        }
        return success;
    }


    public void syncName(UserRecord user) {
        // Sends the user's auth params plus the current name to the profiles endpoint.
        Map<String, String> params = AuthParams2.buildAuthParamsFromIdentity(user);
        params.put("name", user.getName());
        try {
            profileApi().execute(new RequestSession(params));
        } catch (ApiException apiErr) {
            // Auth-token problems are reported to the lifecycle first; every ApiException,
            // reported or not, is rethrown to the caller.
            if (apiErr.errorType == ApiErrorCode.INVALID_AUTH_TOKEN || apiErr.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                eventHub.getLifecycle().onAuthError(user, apiErr.errorType);
            }
            throw apiErr;
        }
    }

    /**
     * Will push updated token to server
     */
    public synchronized void pushToken()
    {
        try {
            // uploadPushToken swallows user-not-found and non-retriable errors, so only the
            // remaining failures reach this catch.
            uploadPushToken();
        } catch (ApiException apiErr) {
            // The failure is reported for the PUSH_TOKEN event with its error code before being
            // rethrown.
            eventHub.getHttpClient().reportFailure(HttpClient.SdkEvent.PUSH_TOKEN, apiErr.getErrorCode());
            throw apiErr;
        }
    }

    /**
     * Will push the token in parallel once the sync job has completed
     */
    public synchronized void resumePushTokenWhenSynced()
    {
        // getSyncJob may build and start a controller here; the push is scheduled only if the
        // controller already reports COMPLETED, otherwise the call does nothing.
        StartupController syncJob = getSyncJob();
        if (syncJob.getStatus() == StartupStatus.COMPLETED)
            eventHub.executeParallel(new Task() {
                @Override
                public void run() {
                    // Runs on another thread and takes this object's lock again through the
                    // synchronized pushToken.
                    pushToken();
                }
            });
    }




    public String getIdentifier() {
        // getCurrentUser may load or create a user as a side effect; anonymous users answer with
        // the token provider's meta identifier instead of their stored one.
        UserRecord user = getCurrentUser();
        return user.isAnonymous()
                ? tokenProvider.getUserMetaIdentifier()
                : user.getIdentifier();
    }

    public List<UserRecord> getAllUsers() {
        return userStore.getAll();
    }


    private void uploadPushToken()
    {
        String pushToken = pushTokenStore.getOsVersion();
        UserRecord user = getCurrentUser();
        // Uploads only when the token is non-empty, not yet sent for this user, push is enabled
        // and the sync controller has COMPLETED; any other case returns without a request.
        if (!StringUtils.isEmpty(pushToken) && !user.isPushTokenSent() && user.isPushEnabled() &&
                getSyncJob().getStatus() == StartupStatus.COMPLETED) {
            Map<String, String> params = AuthParams2.buildAuthParamsFromIdentity(user);
            params.put("token", pushToken);
            // Each interceptor wraps the next, with the POST to the push-token endpoint innermost
            // and a fresh chain built per upload.
            Interceptor request =
                    new StatusCodeInterceptor(
                            new NonRetriableInterceptor(
                                    new UserNotFoundHandler(
                                            new AuthErrorInterceptor(
                                                    new TimestampRetryHandler(
                                                            new PostRequest(
                                                                    "/update-push-token/",
                                                                    eventHub,
                                                                    apiContext),
                                                            apiContext)))));
            try {
                request.execute(new RequestSession(params));
                // Marking the token as sent makes later PUSH_TOKEN events skip the upload for this
                // user.
                setPushTokenSent(user, true);
            } catch (ApiException e) {
                // User-not-found leaves the sent flag false, so a later event tries again.
                if (e.errorType == ApiErrorCode.USER_NOT_FOUND) {
                    // ignore
                } else if (e.errorType == ApiErrorCode.INVALID_AUTH_TOKEN || e.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                    eventHub.getLifecycle().onAuthError(user, e.errorType);
                    throw e;
                } else if (e.errorType == ApiErrorCode.NON_RETRIABLE) {
                    // A non-retriable error still marks the token as sent so the same upload is
                    // not attempted again.
                    setPushTokenSent(user, true);
                } else {
                    throw e;
                }
            }
        }
    }

    private Interceptor profileApi(){
        // Unlike the push-token chain, this one has no user-not-found or non-retriable layer and
        // puts the auth-error layer inside the timestamp retry handler.
        return  new StatusCodeInterceptor(
                new TimestampRetryHandler(
                        new AuthErrorInterceptor(
                                new PostRequest(
                                        "/profiles/",
                                        eventHub,
                                        apiContext)),
                        apiContext));
    }


    public  synchronized void setPushEnabled(UserRecord base, boolean pushEnabled) {
        // Skips the store write and the notification entirely when the flag already has the
        // requested value.
        if (base.isPushEnabled() != pushEnabled) {
            UserRecord user = new UserRecord.Builder(base)
                    .setPushEnabled(pushEnabled)
                    .build();
            // Observers are told only when userStore.removeTask returns true for the changed copy.
            if (userStore.removeTask(user)) {
                notifyObservers(base, user);
            }
        }
    }

    public synchronized void setAuthToken(UserRecord base, String authToken) {
        // Unlike setPushEnabled, writes and notifies even when the token is unchanged.
        UserRecord user = new UserRecord.Builder(base)
                .setAuthToken(authToken)
                .build();
        if (userStore.removeTask(user)) {
            notifyObservers(base, user);
        }
    }

    public synchronized void setName(UserRecord base, String name) {
        UserRecord user = new UserRecord.Builder(base)
                .setName(name)
                .build();
        if (userStore.removeTask(user)) {
            notifyObservers(base, user);
        }
    }

    public synchronized void setAlias(UserRecord base, String alias) {
        UserRecord user = new UserRecord.Builder(base)
                .setAlias(alias)
                .build();
        if (userStore.removeTask(user)) {
            notifyObservers(base, user);
        }
    }

    /**
     * Only a real status change is written and broadcast, so resetting an already NOT_STARTED user
     * does nothing.
     */
    public synchronized void setSyncStatus(UserRecord base, SyncStatus syncStatus) {
        if (base.getSyncStatus() != syncStatus) {
            UserRecord user = new UserRecord.Builder(base)
                    .setSyncStatus(syncStatus)
                    .build();
            if (userStore.removeTask(user)) {
                notifyObservers(base, user);
            }
        }
    }

    public synchronized void resetAllSync() {
        // Sets every stored user's status back to NOT_STARTED, then drops the controller so the
        // next getSyncJob starts over.
        List<UserRecord> allUsers = getAllUsers();
        for (UserRecord baseUser: allUsers) {
            resetSync(baseUser);
        }
        clearSyncJob();
    }

    public synchronized void resetSync(UserRecord base) {
        setSyncStatus(base, SyncStatus.NOT_STARTED);
    }

    private synchronized void setPushTokenSent(UserRecord base, boolean pushTokenSent) {
        if (base.isPushTokenSent() != pushTokenSent) {
            UserRecord user = new UserRecord.Builder(base)
                    .setPushTokenSent(pushTokenSent)
                    .build();
            if (userStore.removeTask(user)) {
                notifyObservers(base, user);
            }
        }
    }

    private synchronized void addObserver(ChangeListener observer) {
        // Null observers are ignored; the set compares UserRecords by instance, so adding the same
        // instance twice keeps one entry.
        if (observer != null) {
            if (observers == null) {
                observers = new HashSet<>();
            }
            observers.add(observer);
        }
    }

    private synchronized void notifyObservers(UserRecord oldModel, UserRecord newModel) {
        if (observers != null) {
            // Every observer receives the pair; a UserRecord only applies it when it is itself the
            // old instance.
            for (ChangeListener o: observers) {
                o.onChanged(oldModel, newModel);
            }
        }
    }

    /**
     *
     * @param params authentication parameters
     * @return true if the given params match the currently active user
     */
    public boolean matchesIdentity(AuthParams params) {
        boolean result = false;
        // Invalid params give false without looking at any user.
        if (AuthValidator.isValid(params)) {
            // Falls back to the first stored user without caching it.
            UserRecord user = currentUser != null ? currentUser : userStore.getFirst();
            if (user != null) {
                // Only a secondary token matches the alias of a user without an identifier; only a
                // primary token matches the identifier of a user without an alias; both must match
                // when both are given. Example: params (blank, "a") against identifier "x", alias
                // "a" gives false.
                if (StringUtils.isBlank(params.getPrimaryToken())) {
                    if (StringUtils.isBlank(user.getIdentifier())) {
                        result = params.getSecondaryToken().equals(user.getAlias());
                    }
                } else if (StringUtils.isBlank(params.getSecondaryToken())) {
                    if (StringUtils.isBlank(user.getAlias())) {
                        result = params.getPrimaryToken().equals(user.getIdentifier());
                    }
                } else {
                    result = params.getPrimaryToken().equals(user.getIdentifier())
                            && params.getSecondaryToken().equals(user.getAlias());
                }
            }
        }
        return result;
    }

    public List<UserRecord> getRegisteredUsers() {
        List<UserRecord> allUsers = userStore.getAll();
        List<UserRecord> registeredUsers = new ArrayList<>();
        if (!CollectionUtils.isEmpty(allUsers)) {
            for (UserRecord user: allUsers) {
                // Keeps non-anonymous records not flagged active; the result is a new list, empty
                // when the store returns none.
                if (!user.isAnonymous() && !user.isActive()) {
                    registeredUsers.add(user);
                }
            }

        }
        return registeredUsers;
    }


    /**
     * Uploads the push token or clears pending profiles, depending on the event
     *
     * @param event current SdkEvent
     */
    @Override
    public void onEvent(HttpClient.SdkEvent event)
    {
        switch (event) {
            case PUSH_TOKEN:
                uploadPushToken();
                break;
            case CLEAR_USER:
                // Records already COMPLETED are just deleted; each other one goes to clearProfile,
                // which also skips IN_PROGRESS records.
                List<ProfileClearRecord> records = pendingClearStore.getTasks();
                if (!CollectionUtils.isEmpty(records)) {
                    for(ProfileClearRecord record : records) {
                        if (record.status == TaskStatus.COMPLETED) {
                            pendingClearStore.removeTask(record.localId);
                        } else {
                            // A failure thrown by clearProfile ends the loop, leaving the
                            // remaining records for the next CLEAR_USER event.
                            clearProfile(record);
                        }
                    }
                }
                break;
        }
    }

    public synchronized StartupController getSyncJob()
    {
        if (syncJob == null) {
            // Built for whatever user getCurrentUser returns and started at once.
            StartupController job = new StartupController(apiContext, eventHub,
                    getCurrentUser(), this, eventHub.getRealtimeManager().getSyncExecutor());
            job.start();
            // Assigned after getCurrentUser returns, because that call can itself set syncJob to
            // null while loading or creating a user.
            syncJob = job;
        }
        return syncJob;
    }

    public synchronized void clearSyncJob()
    {
        // Only drops the reference; nothing is done to the controller that was running.
        syncJob = null;
    }

    private void clearProfile(ProfileClearRecord iRecord) {
        // Null records, records without a local id and those COMPLETED or IN_PROGRESS are skipped;
        // any other status, including FAILED, is sent again.
        if (iRecord != null && iRecord.localId != null && iRecord.status != TaskStatus.COMPLETED && iRecord.status != TaskStatus.IN_PROGRESS)
        {
            Interceptor request =
                    new StatusCodeInterceptor(
                            new NonRetriableInterceptor(
                                    new UserNotFoundHandler(
                                            new TimestampRetryHandler(
                                                    new PutRequest(
                                                            "/clear-profile/",
                                                            eventHub,
                                                            apiContext),
                                                    apiContext))));

            HashMap<String, String> params = AuthParams2.buildAuthParamsFromSession(iRecord);
            // Marked IN_PROGRESS before the request, so a pass over freshly read records skips it
            // while it is in flight.
            pendingClearStore.updateStatus(iRecord.localId, TaskStatus.IN_PROGRESS);
            try {
                request.execute(new RequestSession(params));
                // On success the record is marked COMPLETED and then deleted from the pending
                // store.
                pendingClearStore.updateStatus(iRecord.localId, TaskStatus.COMPLETED);
                pendingClearStore.removeTask(iRecord.localId);
            } catch (ApiException e) {
                // User-not-found and non-retriable errors are treated as finished and removed like
                // a success.
                if (e.errorType == ApiErrorCode.USER_NOT_FOUND || e.errorType == ApiErrorCode.NON_RETRIABLE) {
                    pendingClearStore.updateStatus(iRecord.localId, TaskStatus.COMPLETED);
                    pendingClearStore.removeTask(iRecord.localId);
                } else {
                    // Other errors mark the record FAILED so the next CLEAR_USER event retries it,
                    // then propagate.
                    pendingClearStore.updateStatus(iRecord.localId, TaskStatus.FAILED);
                    throw e;
                }
            }
        }

    }

    public void deactivate(UserRecord base)
    {
        // Only alias and name are cleared; identifier, tokens and flags are kept, and the copy is
        // written and broadcast like the setters.
        UserRecord user = new UserRecord.Builder(base)
                .setAlias(null)
                .setName(null)
                .build();

        if (userStore.removeTask(user)) {
            notifyObservers(base, user);
        }
    }

}
