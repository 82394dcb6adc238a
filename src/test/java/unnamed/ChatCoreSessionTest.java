/*
 * Covers the support session as the app starts it, run through Robolectric against the local
 * server from StandInServer. Before each test, the session is reset, the auth-token check is
 * turned off, and every SupportCore record is cleared, so counts and lookups start empty. The
 * session is then started on the application context. Tests drive it through SessionManager and
 * its session object, and check both the server's records and the local stores reached through
 * ServiceProvider. Background work is awaited by polling with the main looper idled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandInServer;
import standin.SupportCore;

/** The support session as the app starts it, against the stand-in support API. */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreSessionTest {
    /**
     * Application context that the session is started on and that new key-value stores are opened
     * against.
     */
    private Context app;
    /**
     * The ServiceProvider of the started session, taken from session.config.
     */
    private ServiceProvider services;
    /**
     * The session under test. It is replaced when a test simulates a restart.
     */
    private SessionManager session;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        ChatConvMessagesTest.resetSession();
        SupportCore.requireAuthToken = false;
        SupportCore.profiles.clear();
        SupportCore.pushTokens.clear();
        SupportCore.clearedUsers.clear();
        SupportCore.clearedRequestIds.clear();
        SupportCore.eventBatches.clear();
        SupportCore.authTokens.clear();
        app = RuntimeEnvironment.getApplication();
        session = HelpshiftHelper.start(app);
        services = session.config;
    }

    /**
     * Polls up to 15000 ms, idling the main looper between tries and once after success, so
     * main-thread callbacks have run when it returns.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs one sync refresh and waits for onSuccess. A failure is ignored, so it shows up only as
     * a timeout.
     */
    private void completeStartup() throws Exception {
        final boolean[] done = new boolean[1];
        session.newSyncState(new RefreshCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        }).refresh();
        await(() -> done[0]);
    }

    /**
     * authenticate returns true when the params are accepted. The user returned is the new current
     * user.
     */
    private UserRecord login(String identifier, String email) {
        assertTrue(session.authenticate(new AuthParams.Builder(identifier, email).build()));
        return session.getSession().getCurrentUser();
    }

    @Test
    public void helpshiftActionStartsTheSdkAndOpensTheSupportScreen() throws Exception {
        // Registry must hand out the same instances that start returned.
        assertSame(session, Registry.getSession());
        assertSame(services, Registry.getServices());
        // Startup sends one analytics batch whose "e" field lists APP_START and whose "v" field is
        // the SDK version.
        await(() -> SupportCore.eventBatches.size() == 1);
        assertTrue(SupportCore.eventBatches.get(0).get("e").contains("APP_START"));
        assertEquals(AndroidPlatformInfo.SDK_VERSION, SupportCore.eventBatches.get(0).get("v"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HelpshiftHelper.showConversation(activity);
        // A second start on another context returns the existing session instead of building a new
        // one.
        assertSame(session, HelpshiftHelper.start(activity));
        assertEquals(ConversationActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anonymousUserIsCreatedAndItsIdKept() {
        UserRecord user = session.getSession().getCurrentUser();
        assertTrue(user.isAnonymous());
        // The expected shape is a prefix, 17 digits, a hyphen and 15 lower-case letters or digits.
        // The id is passed as the assertion message so a mismatch prints it.
        assertTrue(user.getIdentifier(), user.getIdentifier().matches("hsft_anon_\\d{17}-[a-z0-9]{15}"));
        assertEquals(services.getPlatformInfo().getBuildId(), user.getAppId());
        // The anonymous id is also backed up in the preference store, which lets it survive a
        // login and a restart.
        assertEquals(user.getIdentifier(), services.getPreferenceStore().getString("anonymous_user_id_backup_key"));
        assertSame(user, session.getSession().getCurrentUser());
    }

    @Test
    public void loginSwitchesUserAndLogoutClearsTheProfile() throws Exception {
        UserRecord anonymous = session.getSession().getCurrentUser();
        // An empty identifier and email are refused, and the anonymous user stays current.
        assertFalse(session.authenticate(new AuthParams.Builder("", "").build()));
        UserRecord user = login("player-7", "p7@example.com");
        assertEquals("player-7", user.getIdentifier());
        assertEquals("p7@example.com", user.getAlias());
        // Logging in deactivates the previous anonymous user instead of reusing it.
        assertFalse(anonymous.isActive());
        assertTrue(session.getSession().matchesIdentity(new AuthParams.Builder("player-7", "p7@example.com").build()));

        // Logout returns to the same anonymous identifier. The server then records a clear for
        // player-7 and the locale store's tasks drain.
        assertTrue(session.logout());
        assertEquals(anonymous.getIdentifier(), session.getSession().getCurrentUser().getIdentifier());
        await(() -> SupportCore.clearedUsers.contains("player-7")
                && services.getLocaleStore().getTasks().isEmpty());
        // A second logout, with no logged-in user, returns false.
        assertFalse(session.logout());
    }

    @Test
    public void anonymousIdBackupSurvivesARestartAfterLogin() throws Exception {
        String anonymousId = session.getSession().getCurrentUser().getIdentifier();
        login("player-12", null);
        // Resetting and starting again stands in for an app restart. The backed-up anonymous id
        // must still be there after the login.
        ChatConvMessagesTest.resetSession();
        session = HelpshiftHelper.start(app);
        assertEquals(anonymousId, session.config.getPreferenceStore().getString("anonymous_user_id_backup_key"));
    }

    @Test
    public void startupChainCompletesAndSetsTheFlags() throws Exception {
        // A null callback is accepted. Only the flags are checked.
        SyncStateController state = session.newSyncState(null);
        assertFalse(state.getBusyFlag().getValue());
        // A FAILED status sets the idle flag but not the busy flag.
        state.onStatusChanged(null, StartupStatus.FAILED);
        assertTrue(state.getIdleFlag().getValue());
        assertFalse(state.getBusyFlag().getValue());
        completeStartup();
        assertSame(StartupStatus.COMPLETED, session.getSession().getSyncJob().getStatus());
        assertSame(SyncStatus.COMPLETED, session.getSession().getCurrentUser().getSyncStatus());
        // showLoading and scheduleReset take effect through the main looper, so it is idled before
        // each flag is checked.
        state.showLoading();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.getBusyFlag().getValue());
        state.scheduleReset();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(state.getBusyFlag().getValue());
        assertTrue(state.getStoppedFlag().getValue());
    }

    @Test
    public void pushTokenIsUploadedOnceAfterStartup() throws Exception {
        UserRecord user = login("player-8", null);
        services.getPreferenceStore().putString("pushToken", "token-8");
        // Before startup completes, the stored token is not uploaded.
        session.getSession().pushToken();
        assertNull(SupportCore.pushTokens.get("player-8"));
        completeStartup();
        // After startup the same call uploads the token and marks the user as having sent it.
        session.getSession().pushToken();
        assertEquals("token-8", SupportCore.pushTokens.get("player-8"));
        assertTrue(user.isPushTokenSent());
    }

    @Test
    public void profileNameIsSynced() {
        UserRecord user = login("player-9", "p9@example.com");
        // The synced profile carries the new name, the email from login, and the user's app id as
        // did.
        session.getSession().setName(user, "Nine");
        session.getSession().syncName(user);
        Map<String, String> profile = SupportCore.profiles.get("player-9");
        assertEquals("Nine", profile.get("name"));
        assertEquals("p9@example.com", profile.get("email"));
        assertEquals(user.getAppId(), profile.get("did"));
    }

    @Test
    public void authFailureIsReportedOncePerUserAndToken() throws Exception {
        final List<AuthTokenError> errors = new ArrayList<>();
        final int[] callbacks = new int[1];
        session.getListenerDispatcher().setListener(new Listener0() {
            @Override
            public void onAuthFailure(AuthParams params, AuthTokenError error) {
                // The params handed to the listener carry the login identifier as their primary
                // token.
                assertEquals("player-10", params.getPrimaryToken());
                errors.add(error);
            }
        });
        session.newListener(new TaskCallback() {
            @Override
            public void execute() {
                callbacks[0]++;
            }
        });
        SupportCore.requireAuthToken = true;
        UserRecord user = login("player-10", null);
        for (int i = 0; i < 2; i++) {
            try {
                session.getSession().syncName(user);
                fail();
            } catch (ApiException e) {
                assertSame(ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED, e.errorType);
            }
        }
        await(() -> callbacks[0] == 2);
        assertEquals(1, errors.size());
        assertSame(AuthTokenError.AUTH_TOKEN_NOT_PROVIDED, errors.get(0));
    }

    @Test
    public void sessionEventsReachTheListenerOnTheMainThread() throws Exception {
        final List<String> events = new ArrayList<>();
        session.getListenerDispatcher().setListener(new Listener0() {
            @Override
            public void onConnected() {
                events.add("connected " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }
        });
        // connect runs on a background thread, yet the listener must be called on the main looper,
        // recorded as "connected true".
        new Thread(() -> session.connect()).start();
        await(() -> events.size() == 1);
        assertTrue(session.isRunning());
        assertEquals("connected true", events.get(0));
        // disconnect reaches the no-argument onDisconnected and stops the session.
        session.disconnect();
        await(() -> events.size() == 2);
        assertFalse(session.isRunning());
    }

    @Test
    public void failedAnalyticsBatchIsStoredAndReplayed() throws Exception {
        // The startup batch is awaited first so that the count of 2 below refers to the replay.
        await(() -> SupportCore.eventBatches.size() == 1);
        SupportCore.requireAuthToken = true;
        login("player-11", null);
        // With a token required, the batch is refused and stored locally as one pending entry.
        session.startTracking();
        await(() -> services.getAnalyticsStore().loadPendingEvents().size() == 1);
        SupportCore.requireAuthToken = false;
        // Once tokens are no longer required, the stored batch is sent as the second batch, tagged
        // with the logged-in user's uid.
        await(() -> SupportCore.eventBatches.size() == 2);
        assertEquals("player-11", SupportCore.eventBatches.get(1).get("uid"));
        await(() -> services.getAnalyticsStore().loadPendingEvents().isEmpty());
    }

    @Test
    public void idempotentCacheIsCleared() throws Exception {
        // Two request ids are recorded under the same route, and the second is then removed, so
        // clearing sends only "request-1" to the server, as a JSON array.
        services.getDownloadQueue().putPrefTriple("/issues/", "12", "request-1");
        services.getDownloadQueue().putPrefTriple("/issues/", "13", "request-2");
        services.getDownloadQueue().setPref("/issues/", "13");
        services.getDownloadQueue().removePref("request-2");
        session.clearIdempotentCache();
        await(() -> SupportCore.clearedRequestIds.size() == 1);
        assertEquals("[\"request-1\"]", SupportCore.clearedRequestIds.get(0));
        await(() -> services.getDownloadQueue().getKeys().isEmpty());
    }

    @Test
    public void sdkLocaleFollowsTheSetting() {
        LocaleResolver locale = session.getLocaleResolver();
        // No SDK locale is set until a status update supplies sdkLanguage.
        assertNull(locale.getSdkLocaleOrNull());
        HashMap<String, Serializable> settings = new HashMap<>();
        settings.put("sdkLanguage", "pt_BR");
        session.handleStatus(new StatusUpdate(settings, false));
        // "pt_BR" is split into language and country, while "de" below gives a language-only
        // locale.
        assertEquals(new java.util.Locale("pt", "BR"), locale.getSdkLocale());
        assertEquals("pt_BR", locale.getSdkLanguage());
        settings.put("sdkLanguage", "de");
        session.handleStatus(new StatusUpdate(settings, false));
        assertEquals(new java.util.Locale("de"), locale.getSdkLocaleOrNull());
    }

    @Test
    public void notificationIsShownOnTheSupportChannel() {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is shown on the support channel, with the count passed in as its
        // number.
        services.showNotification(5L, "Support", 2, "A new reply", true);
        List<android.app.Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("support_default_channel", shown.get(0).getChannelId());
        assertEquals(2, shown.get(0).number);
        // Marking the title as notified cancels the notification shown under it.
        services.markNotified("Support");
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        // With a null message and false, nothing is shown.
        services.showNotification(6L, "Support", 1, null, false);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(services.isOnline());
    }

    @Test
    public void keyValuesPersistThroughTheDatabase() {
        KeyValueStore store = services.getPreferenceStore();
        store.putBoolean("fullPrivacy", true);
        store.putLong("custom_key", 42L);
        HashMap<String, Serializable> values = new HashMap<>();
        values.put("sdkType", "android");
        store.putAll(values);
        // A new SharedKeyValueStore on the same context reads back what the first one wrote, so
        // the values live in the database file checked at the end.
        KeyValueStore reopened = new SharedKeyValueStore(app);
        assertEquals(Boolean.TRUE, reopened.getBooleanOr("fullPrivacy", false));
        assertEquals(Long.valueOf(42), reopened.getLongOr("custom_key", 0L));
        assertEquals("android", reopened.getString("sdkType"));
        // Putting null removes the key, so a fresh store returns null for it.
        store.putLong("custom_key", null);
        assertNull(new SharedKeyValueStore(app).getObject("custom_key"));
        assertTrue(new File(app.getDatabasePath("support_key_values.db").getPath()).exists());
    }

    /** A session listener that ignores what a test does not look at. */
    private static class Listener0 implements SessionListener {
        public void onConnected() {
        }

        public void onDisconnected() {
        }

        public void onMessage(String message) {
        }

        public void onStarted() {
        }

        public void onDisconnected(String reason) {
        }

        public void onError(int code, String message) {
        }

        public void onFileReceived(File file) {
        }

        public void onError(int code) {
        }

        public void onAuthFailure(AuthParams params, AuthTokenError error) {
        }
    }
}
