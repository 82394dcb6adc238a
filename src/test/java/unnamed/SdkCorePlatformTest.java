/*
 * Drives the platform SDK through dispatchAction the way the game does, against StandInServer,
 * with Robolectric's main looper idled by hand. The run helper polls getStatus while it reads 1,
 * idling the looper between sleeps, and each test reads the result array once run returns.
 * Messages the platform sends toward the host are collected in toHost. Socket actions need connect
 * first, and socketLogin sends a request straight through RequestManager, then hands the reply
 * back as the LoginActivity result would. Static SDK state, such as the channel config, device
 * info and stored values, is read directly to confirm what each action kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sdk.agent.Agent_impl;
import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.ui.ModPwdActivity;
import com.zenravio.sdk.ui.PayActivity;
import com.zenravio.sdk.ui.RealNameAuthActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CrashCollector;
import standin.SdkServer;
import standin.StandInServer;

/** The platform SDK's jobs, each from the game's own entry: SdkPlatform.dispatchAction. */
@RunWith(RobolectricTestRunner.class)
public class SdkCorePlatformTest {
    private Activity activity;
    private SdkPlatform platform;
    /**
     * Every array the platform sends to the host, in arrival order.
     */
    private final List<Object[]> toHost = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new SdkPlatform(activity, toHost::add);
        // Lets main-thread work queued while the platform was built run before the test, so the
        // bootstrap message is already recorded.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and waits until it leaves status 1 (busy). */
    private int run(String action, Object... args) throws InterruptedException {
        platform.dispatchAction(action, args);
        // At most 1000 rounds of 10 ms, about ten seconds; the final idle runs work posted after
        // the status changed.
        for (int i = 0; i < 1000 && platform.getStatus() == 1; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return platform.getStatus();
    }

    private boolean hostGot(String first) {
        for (Object[] r : toHost) {
            if (first.equals(r[0])) {
                return true;
            }
        }
        return false;
    }

    private void connect() throws InterruptedException {
        // Loopback host, the socket server's port and "1"; the connected status expected is 6.
        assertEquals(6, run("InitializeSocket", "127.0.0.1", "" + SdkServer.SOCKET_PORT, "1"));
    }

    /** A guest login on the socket server, handed back as LoginActivity hands it (result 1009). */
    private String socketLogin() throws Exception {
        connect();
        final CountDownLatch done = new CountDownLatch(1);
        final String[] reply = new String[1];
        // Request type 2010 with app, agent, channel and device arguments returns a JSON reply
        // holding tokens and extra.
        RequestManager.peekInstance().send(2010, new Object[]{"1", "20", "2", "device-7"}, new ReplyCallback() {
            @Override
            public void onReply(int type, int code, Object data) {
                // Any code other than 200 leaves the reply null, which the parse below cannot use.
                reply[0] = code == 200 ? (String) data : null;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        JSONObject json = new JSONObject(reply[0]);
        Intent data = new Intent();
        data.putExtra("token", json.getJSONArray("tokens").toString());
        data.putExtra("extra", json.getString("extra"));
        // The fourth element of the user array is the account kind that GetCurUser later returns.
        data.putExtra("user", new Object[]{false, "device-7", null, "isGuest"});
        platform.dispatchAction("Login", new Object[]{"appid", "1", "agent", "20", "channel", "2", "os", "1", "model", "release", "63"});
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Result with request 1000 and code 1009 feeds the prepared Intent back as the login
        // screen's answer.
        assertEquals(2, run("Result", 1000, 1009, data));
        return json.getJSONArray("tokens").getJSONObject(0).getString("token");
    }

    @Test
    public void bootstrapSendsTheInitConfigAndLoadsTheChannel() {
        // The first host message is the init config, which is present without any dispatch.
        Object[] config = toHost.get(0);
        assertEquals("InitializeConfig", config[0]);
        String text = Arrays.toString(config);
        assertTrue(text, text.contains("Agent, Number, 20"));
        assertTrue(text, text.contains("AppWillCheckExit, Boolean, true"));
        assertTrue(text.contains("IsLowDev, Boolean, false"));
        assertTrue(platform.npcImpl instanceof Agent_impl);
        assertEquals("20", ChannelConfig.agent);
        assertEquals(SdkManager.getInstance().getDeviceId(activity), SdkPlatform.deviceInfo.get("devid"));
    }

    @Test
    public void initializeThenSocketLoginGivesTheGameItsToken() throws Exception {
        assertEquals(2, run("Initialize"));
        String token = socketLogin();
        // The token from the socket reply reaches the game in the first result as JSON.
        assertEquals(token, new JSONObject((String) platform.getResult()[0]).getString("token"));
        assertEquals(2, run("GetCurUser"));
        assertEquals("isGuest", platform.getResult()[3]);
        assertEquals(2, run("GetCurUserToken"));
        assertTrue(Arrays.asList(platform.getResult()).contains(token));

        assertEquals(2, run("HttpLoginJL", StandInServer.httpBase() + "/ca/gamelogin", SdkServer.GAME_LOGIN_KEY, "1"));
        assertEquals(0, new JSONObject((String) platform.getResult()[0]).getInt("ret"));
        // Both calls finish with status 2; a key that matches gives ret 0 and another key gives
        // ret 1 inside the reply.
        assertEquals(2, run("HttpLoginJL", StandInServer.httpBase() + "/ca/gamelogin", "other-key", "1"));
        assertEquals(1, new JSONObject((String) platform.getResult()[0]).getInt("ret"));
    }

    @Test
    public void accountApiLoginResultReachesTheGameToo() throws Exception {
        run("Initialize");
        platform.dispatchAction("Login", new Object[]{"appid", "1", "agent", "20", "channel", "2", "os", "1"});
        idle();
        Intent data = new Intent();
        // The result extra is a flat list of comma-separated key and value pairs.
        data.putExtra("result", "ret,200,username,u77,password,pw,authtoken,tok77,data,77");
        assertEquals(2, run("Result", 1000, 1008, data));
        assertEquals("tok77", new JSONObject((String) platform.getResult()[0]).getString("token"));
        // The username and password are stored together under sql_sdk_account.
        assertTrue(SdkManager.getInstance().getStoredValue("sql_sdk_account").contains("u77,pw"));
        // A Result with code 0 and an empty Intent gives status 3.
        assertEquals(3, run("Result", 1000, 0, new Intent()));
    }

    @Test
    public void logoutAskedByTheGameDoesNotRestartIt() throws Exception {
        assertEquals(2, run("Logout"));
        assertTrue(!hostGot("RestartGame"));
        // Only the platform's own logout notice asks the host to restart the game.
        platform.notifyLogout();
        assertTrue(hostGot("RestartGame"));
    }

    @Test
    public void exitShowsTheConfirmDialog() {
        platform.dispatchAction("Exit", null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void channelPayIsRefusedByBillingAndOfficialPayOpensThePayScreen() throws Exception {
        // An order of 18 fields, all "1" apart from the price at index 7 and the product id at
        // index 15.
        Object[] order = new Object[18];
        Arrays.fill(order, "1");
        order[7] = "499";
        order[15] = "gems_60";
        assertEquals(3, run("Pay", order));

        platform.dispatchAction("DoOffcialPay", order);
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The whole order array is passed to the pay screen as payParams.
        assertEquals("gems_60", ((Object[]) pay.getExtras().get("payParams"))[15]);
        assertEquals(2, run("Result", 2000, 0, null));
    }

    @Test
    public void webPagesOpenInDialogs() {
        platform.dispatchAction("ShowUrlView", new Object[]{StandInServer.httpBase() + "/ca/page"});
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        platform.dispatchAction("pay_official", new Object[]{"alipay", StandInServer.httpBase() + "/ca/pay"});
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog2);
    }

    @Test
    public void socketServerListsAndOrders() throws Exception {
        connect();
        assertEquals("release", ChannelConfig.mode);
        // Opens the server list with the loopback socket, then reads its notices and servers.
        assertEquals(2, run("ServerList", "1", "20", "2", "1", "-", "1.0", "a", "1", "b", "1", "key"));
        assertEquals(2, run("GetServerList", "notices"));
        assertEquals("Welcome", platform.getResult()[0]);
        assertEquals(2, run("GetServerList", "server"));
        // Each server entry is one pipe-separated string.
        assertEquals("1|Server 1|127.0.0.1|18090|1", platform.getResult()[0]);

        assertEquals(2, run("GeneratePreOrder", "1", "release", "20", "2", "u1", "3", "role1", "6", "1.5", "ext", "Gems", "60 gems"));
        JSONObject preOrder = new JSONObject((String) platform.getResult()[0]);
        // A price of 1.5 becomes 150 in money, so prices are handled in hundredths.
        assertEquals(150, preOrder.getInt("money"));
        String orderId = preOrder.getString("orderid");
        assertEquals(2, run("GenerateThirdOrder", "1", "release", "20", "2", orderId, "1.5", "extra", "1"));
        assertTrue(((String) platform.getResult()[0]).endsWith("orderid=" + orderId));
        // The last argument "1" is stored as the order's paytype.
        assertEquals(1, SdkServer.orders.get(orderId).get("paytype"));
    }

    @Test
    public void ordersCarryThePriceInWholeCents() throws Exception {
        connect();
        assertEquals(2, run("GeneratePreOrder", "1", "release", "20", "2", "u1", "3", "role1", "7", "4.99", "ext", "Gems", "200 gems"));
        // 4.99 has no exact binary float form; this case checks that the cents come out as 499
        // rather than 498.
        assertEquals(499, new JSONObject((String) platform.getResult()[0]).getInt("money"));
        assertEquals(2, run("GenerateThirdOrder", "1", "release", "20", "2", "TP499", "4.99", "extra", "1"));
        assertEquals(499, SdkServer.orders.get("TP499").get("money"));
    }

    @Test
    public void aRequestSentAgainOnCancelIsAnswered() throws Exception {
        connect();
        final RequestManager requests = RequestManager.peekInstance();
        final Object[] params = {"1", "20", "2", "device-7"};
        final CountDownLatch done = new CountDownLatch(1);
        requests.send(2010, params, new ReplyCallback() {
            @Override
            public void onReply(int type, int code, Object data) {
                // The test relies on cancel answering the pending request with -20; the callback
                // then sends the same request again, passing itself.
                if (code == -20) {
                    requests.send(2010, params, this);
                } else if (code == 200) {
                    done.countDown();
                }
            }
        });
        // Cancels after sending, so the first answer is the cancel code and the resent request
        // brings the 200.
        requests.cancel();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private Intent started(String action, Object... args) {
        platform.dispatchAction(action, args);
        idle();
        // Returns null when no activity was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accountScreensOpenWithTheGameArguments() {
        Intent bind = started("AccountBind", "token", "user", "18", "s1", "phone");
        assertEquals(AccountBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("s1", ((Object[]) bind.getSerializableExtra("params"))[3]);
        assertEquals(RealNameAuthActivity.class.getName(),
                started("RealNameAnth", "18", "u1", "s1", "r1").getComponent().getClassName());
        SdkManager.getInstance().session.user = new Object[]{false, "u1", "p1", "isGuest"};
        // A guest user gets no password-change screen.
        assertNull(started("SdkModPwd", "u1", "token", "18", "s1", "r1"));
        SdkManager.getInstance().session.user = new Object[]{false, "u1", "p1", "normal"};
        assertEquals(ModPwdActivity.class.getName(),
                started("SdkModPwd", "u1", "token", "18", "s1", "r1").getComponent().getClassName());
    }

    @Test
    public void dataTrackingPostsToTheCollector() throws Exception {
        CrashCollector.trackingPosts.clear();
        platform.dispatchAction("DataTracking", new Object[]{"gamestep", "false", "point", "p7"});
        // Tracking posts arrive asynchronously, so this polls up to 500 times at 10 ms, iterating
        // over a copy of the list each round.
        for (int i = 0; i < 500; i++) {
            for (java.util.Map<String, String> post : new ArrayList<>(CrashCollector.trackingPosts)) {
                if ("gamestep".equals(post.get("_path"))) {
                    assertEquals("p7", post.get("point"));
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no tracking post");
    }

    @Test
    public void userCenterOfTheOfficialChannelEndsWhenItsPageCloses() throws Exception {
        platform.dispatchAction("InitNpcImpl", null);
        platform.dispatchAction("UserCenter", null);
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(StandInServer.httpBase() + "/ca/usercenter?"));
        // The status stays at 1 while the page is open and becomes 2 once it is destroyed.
        assertEquals(1, platform.getStatus());
        Robolectric.buildActivity(FloatWebActivity.class, page).setup().destroy();
        assertEquals(2, platform.getStatus());
    }

    @Test
    public void roleEventsKeepTheRoleForTheChannel() throws Exception {
        assertEquals(2, run("CreateRole", "s9", "Server 9", "r5", "Hero", "1"));
        assertEquals(2, run("Level_up", "s9", "Server 9", "r5", "Hero", "2"));
        assertEquals(2, run("submitGameInfo", "s9", "Server 9", "r6", "Hero", "3"));
        assertEquals("s9", platform.roleData.serverId);
        // Role data keeps the values from the latest event, so roleId is r6 from submitGameInfo.
        assertEquals("r6", platform.roleData.roleId);
    }

    @Test
    public void gameValuesAndPayMessagesAreKept() throws Exception {
        assertEquals(2, run("saveDB", "hero", "lv9", "gold"));
        assertEquals(2, run("selectDB", "hero"));
        assertEquals(Arrays.asList("hero", "lv9", "gold"), Arrays.asList(platform.getResult()));
        // An unknown key gives status 3.
        assertEquals(3, run("selectDB", "nothing"));
        // The saved values are also written to the acc.bin file under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Zenravio/data/acc.bin").exists());

        // Clears any earlier message so the read below returns only this one.
        platform.dispatchAction("deletePayMessage", null);
        platform.dispatchAction("savePayMessage", new Object[]{"gems_60", "imei-1"});
        assertEquals(2, run("readPayMesssage"));
        // The read returns "1" and "1" around the product id, followed by the saved device id.
        assertEquals(Arrays.asList("1", "gems_60", "1", "imei-1"), Arrays.asList(platform.getResult()));
    }

    @Test
    public void unverifiedOrdersAreListedUntilVerified() throws Exception {
        assertEquals(3, run("getUnVerifiedOrder"));
        KeyValueStore4 db = KeyValueStore4.getInstance(activity);
        db.setTableName("payTable");
        // An entry is keyed as product id and order id joined by a comma, which the listing splits
        // into two results.
        db.saveValue("gems_60,GPA.1", "1");
        assertEquals(2, run("getUnVerifiedOrder"));
        assertEquals(Arrays.asList("gems_60", "GPA.1"), Arrays.asList(platform.getResult()));
        assertEquals(2, run("VerifiedOrder", "gems_60", "GPA.1"));
        // Once verified, the order is no longer listed, and the status is back to 3.
        assertEquals(3, run("getUnVerifiedOrder"));
    }

    @Test
    public void deviceQueries() throws Exception {
        assertEquals(2, run("MachineState"));
        assertEquals(2, platform.getResult().length);
        assertEquals(2, run("DeviceInfo", "devid"));
        assertEquals(SdkPlatform.deviceInfo.get("devid"), platform.getResult()[0]);
        assertEquals(3, run("DeviceInfo", "nothing"));
        assertEquals(2, run("FreeDisk"));
        assertTrue(Integer.parseInt((String) platform.getResult()[0]) >= 0);
        assertEquals(2, run("Contacts"));
        assertEquals(2, run("GetPackageInfo"));
        assertEquals("1.0.12", platform.getResult()[2]);
        assertEquals(2, run("getLocate"));
        assertEquals("en", platform.getResult()[0]);
        // Status 3 for GetGpID, while the other queries here give 2.
        assertEquals(3, run("GetGpID"));
        assertEquals(2, run("GetUpdateDir"));
        assertEquals(Environment.getExternalStorageDirectory() + "/Zenravio/update", platform.getResult()[0]);
    }

    @Test
    public void patchesDownloadFromTheServerAndPluginsExtract() throws Exception {
        synchronized (SdkServer.class) {
            SdkServer.patches.put("res/ui/a.txt", "patched".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(2, run("MicroOutUpdate", "res/ui/a.txt", StandInServer.httpBase() + "/patch"));
        assertEquals("true", platform.getResult()[0]);
        File patch = new File(activity.getExternalFilesDir("Zenravio"), "res/ui/a.txt");
        assertEquals("patched", new String(Files.readAllBytes(patch.toPath()), StandardCharsets.UTF_8));
        // A path the server has no patch for gives status 3.
        assertEquals(3, run("MicroOutUpdate", "res/ui/missing.txt", StandInServer.httpBase() + "/patch"));

        assertEquals(2, run("ExtractPlugin", "459"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Zenravio/update/lowdev").exists());
        // Extracting the plugin also asks the host to restart the game.
        assertTrue(hostGot("RestartGame"));
    }

    @Test
    public void crashListeningAndLifecycle() throws Exception {
        platform.dispatchAction("ListenCrash", new Object[]{"user-9", "dev-9", StandInServer.httpBase() + "/crash/", "false"});
        assertEquals("user-9", npc.sdk.crasher.GlobalValue.getInstance().userId);
        for (String action : new String[]{"Start", "Resume", "Pause", "Stop"}) {
            platform.dispatchAction(action, null);
        }
        platform.dispatchAction("Intent", new Object[]{new Intent()});
        // The Intent action sets up a network receiver, and Destroy clears it.
        assertNotNull(platform.netReceiver);
        platform.dispatchAction("Destroy", null);
        assertNull(platform.netReceiver);
    }
}
