/*
 * Opens LoginActivity the way the game does, by sending SdkPlatform's Login action and building
 * the intent it starts, then walks each login path. The paths covered are username registration,
 * account and password, saved accounts, guest, phone and SMS code, choosing among several accounts
 * on one number, password reset, and the AccessToken login. The static helpers connected, idle,
 * waitFor and account are shared with SdkScreensAccountTest. loggedIn is the common end of every
 * login: it waits for the screen to finish with result 1009, then returns the token list. Tests
 * that go further hand that result intent back through the Result action, as the game would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.ui.LoginActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;
import standin.StandInServer;

/** The login screens, each started as the game starts them: SdkPlatform's "Login" action. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensLoginTest {
    private Activity game;
    private SdkPlatform platform;
    private LoginActivity login;
    /**
     * Kept so tearDown can destroy the screen; it stays null in tests that never call openLogin.
     */
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        platform = connected(game);
    }

    /** The game's SDK platform, its socket connected to the stand-in server. */
    static SdkPlatform connected(Activity game) throws Exception {
        // The result listener does nothing, so the tests read results from the shadows rather than
        // from the listener.
        SdkPlatform platform = new SdkPlatform(game, r -> { });
        idle();
        // The port is passed as a string and the host is loopback, where SdkServer listens.
        platform.dispatchAction("InitializeSocket", new Object[]{"127.0.0.1", "" + SdkServer.SOCKET_PORT, "1"});
        // Connecting happens off the main thread, so this polls until getStatus is no longer 1.
        waitFor(() -> platform.getStatus() != 1);
        return platform;
    }

    @After
    public void tearDown() {
        // The current AccessToken is static, so a token set by one test would otherwise let
        // another test's button log in.
        AccessToken.setCurrentAccessToken(null);
        if (screen != null) {
            // Screens are driven through pause, stop and destroy so each test leaves no live
            // Activity behind.
            screen.pause().stop().destroy();
        }
    }

    static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 500 rounds of 20 ms, about 10 s. Each round advances the looper clock and
        // also sleeps real time, so both posted delays and server threads make progress.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle lets work queued by the final reply run before the condition is checked
        // again.
        idle();
        // The condition is called once more, so a success on the last round still passes.
        assertTrue("timed out", done.call());
    }

    static SdkServer.Account account(String name, String password) {
        SdkServer.Account a = new SdkServer.Account();
        // The uid is 5000 plus the current list size: with two accounts held it is "5002".
        a.uid = "" + (5000 + SdkServer.accounts.size());
        a.username = name;
        a.password = password;
        a.token = "tok-" + name;
        // The account is added straight into SdkServer's list, without registering through the
        // screens.
        SdkServer.accounts.add(a);
        return a;
    }

    private void openLogin(boolean firstLogin) {
        // Arguments are alternating key and value pairs, with a trailing "63".
        platform.dispatchAction("Login", new Object[]{"appid", "1", "agent", "20", "channel", "2", "os", "1", "model", "release", "63"});
        idle();
        // Login starts the screen for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // The test sets this extra itself. True gives the quick menu; false gives the
        // saved-account panel, as the tests below expect.
        intent.putExtra("isFirstLogin", firstLogin);
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = screen.get();
    }

    private View shown(int id) {
        View v = login.findViewById(id);
        // Asserts visibility before returning, so a call doubles as a check of which panel is on
        // screen.
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Waits for the socket login to end the screen and returns the token list it hands back. */
    private JSONArray loggedIn(String type) throws Exception {
        // The login goes over the socket, so finishing is awaited rather than assumed after the
        // click.
        waitFor(() -> login.isFinishing());
        assertEquals(1009, shadowOf(login).getResultCode());
        Intent data = shadowOf(login).getResultIntent();
        // Index 3 of the user array is the login type: "normal", "isGuest", "isVerifyLogin" or
        // "fb" in these tests.
        assertEquals(type, ((Object[]) data.getExtras().get("user"))[3]);
        // One token entry per account the login returns, so a number shared by three accounts
        // gives three.
        return new JSONArray(data.getStringExtra("token"));
    }

    @Test
    public void usernameRegisterRefusesABadNameThenRegisters() throws Exception {
        openLogin(true);
        shown(R.id.view_login_quick);
        // From the quick menu, this icon opens the account-and-password panel, which holds the
        // register link.
        click(R.id.image_quick_qq_v3);
        shown(R.id.view_login);
        click(R.id.clickarea_l_register);
        shown(R.id.view_userNameRegister);
        // The three-letter name is refused locally with the sdk_tip_login_acc text, before any
        // request is sent.
        type(R.id.editText_uname_name, "abc");
        type(R.id.editText_uname_pwd1, "secret1");
        type(R.id.editText_uname_pwd2, "secret1");
        click(R.id.button_uname_register);
        assertEquals(login.getString(R.string.sdk_tip_login_acc), ShadowToast.getTextOfLatestToast());
        // The passwords typed earlier stay in their fields, so only the name changes.
        type(R.id.editText_uname_name, "newuser1");
        click(R.id.button_uname_register);
        String uid = loggedIn("normal").getJSONObject(0).getString("uid");
        // A new registration is appended last to SdkServer's list, so its uid must match the token
        // the screen returned.
        assertEquals(uid, SdkServer.accounts.get(SdkServer.accounts.size() - 1).uid);
    }

    @Test
    public void accountLoginShowsAWrongPasswordThenLogsIn() throws Exception {
        SdkServer.Account a = account("player01", "right99");
        openLogin(true);
        click(R.id.image_quick_qq_v3);
        type(R.id.editText_verlogin_name, "player01");
        type(R.id.editText_verlogin_pwd, "wrong99");
        click(R.id.button_l_enter);
        // A wrong password is only known from the server reply, so the toast is polled for.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.editText_verlogin_pwd, "right99");
        click(R.id.button_l_enter);
        assertEquals(a.uid, loggedIn("normal").getJSONObject(0).getString("uid"));
    }

    @Test
    public void aPasswordWithACommaIsRememberedWhole() throws Exception {
        SdkServer.Account a = account("comma001", "pa,ss99");
        // Initializing, as the game does first, sets the listener that saves a login.
        platform.dispatchAction("Initialize", new Object[0]);
        // Initialize is asynchronous like socket setup, so the platform must settle before Login
        // is sent.
        waitFor(() -> platform.getStatus() != 1);
        openLogin(true);
        click(R.id.image_quick_qq_v3);
        type(R.id.editText_verlogin_name, "comma001");
        type(R.id.editText_verlogin_pwd, "pa,ss99");
        click(R.id.button_l_enter);
        loggedIn("normal");
        // Handing the result back through Result, with request code 1000 and result 1009, is what
        // lets the platform store the login.
        platform.dispatchAction("Result", new Object[]{1000, 1009, shadowOf(login).getResultIntent()});
        idle();
        // The first screen is torn down before openLogin replaces the screen field, or it would
        // outlive the test.
        screen.pause().stop().destroy();

        openLogin(false);
        View passport = shown(R.id.view_passport_login);
        assertEquals("comma001", ((TextView) passport.findViewById(R.id.text_vlogin_account)).getText().toString());
        // No idle here: loggedIn's waitFor runs the looper.
        passport.findViewById(R.id.button_vlogin_login).performClick();
        // Saved records separate names and passwords with commas, as the stored values in the
        // tests below show. A password cut at its comma would fail this login.
        assertEquals(a.uid, loggedIn("normal").getJSONObject(0).getString("uid"));
    }

    @Test
    public void guestLoginFromTheQuickMenu() throws Exception {
        openLogin(true);
        click(R.id.image_quick_jle_v3);
        assertEquals(1, loggedIn("isGuest").length());
    }

    @Test
    public void savedAccountLogsInByItselfAfterTwoSeconds() throws Exception {
        SdkServer.Account a = account("saved001", "savedpw");
        // The record holds one name and password pair, separated by a comma.
        SdkManager.getInstance().putStoredValue("sql_sdk_account", "saved001,savedpw");
        openLogin(true);
        shown(R.id.view_fastLogin);
        // Advances three seconds of looper time, past the two-second auto-login in the test name,
        // with no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(a.uid, loggedIn("normal").getJSONObject(0).getString("uid"));
    }

    @Test
    public void deletingASavedAccountForgetsIt() throws Exception {
        // Two saved pairs, so deleting one must leave the other in the record.
        SdkManager.getInstance().putStoredValue("sql_sdk_account", "keep0001,pw1,gone0001,pw2");
        openLogin(false);
        // Clicking the shown account name opens a popup listing the saved accounts.
        shown(R.id.view_passport_login).findViewById(R.id.text_vlogin_account).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_passport_pw);
        int row = -1;
        // Searches by nickname instead of assuming row order, so a change in how the list is
        // ordered does not break the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if ("gone0001".contentEquals(((android.widget.TextView) item.findViewById(R.id.passport_sdk_nickname)).getText())) {
                row = i;
            }
        }
        // Clicks the delete button on a row view freshly built by the adapter, not on one from the
        // list on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.pop_passport_delete).performClick();
        idle();
        String saved = SdkManager.getInstance().getStoredValue("sql_sdk_account");
        // The saved value is the failure message, so a failed run shows what was left.
        assertTrue(saved, saved.contains("keep0001") && !saved.contains("gone0001"));
    }

    @Test
    public void aSavedRecordEndingInANameWithoutPasswordStillOpensTheScreen() throws Exception {
        // The last name has an empty password after its trailing comma; the screen must still open
        // and show the first saved name.
        SdkManager.getInstance().putStoredValue("sql_sdk_account", "odd00001,oddpw1,nopw0001,");
        openLogin(false);
        TextView name = shown(R.id.view_passport_login).findViewById(R.id.text_vlogin_account);
        assertEquals("odd00001", name.getText().toString());
    }

    /** The phone icon, the number, then the SMS code the stand-in keeps for that number. */
    private void phoneLogin(String number) throws Exception {
        openLogin(true);
        click(R.id.image_quick_phone3);
        shown(R.id.phone_login_view);
        // Seven digits are refused locally with the sdk_tip_mReg_phone text.
        type(R.id.text_vlogin_account, "1380013");
        click(R.id.button_vlogin_login);
        assertEquals(login.getString(R.string.sdk_tip_mReg_phone), ShadowToast.getTextOfLatestToast());
        type(R.id.text_vlogin_account, number);
        click(R.id.button_vlogin_login);
        // The code panel appears only after the code request is answered, so this is polled.
        waitFor(() -> login.findViewById(R.id.view_send_verification_login).getVisibility() == View.VISIBLE);
        // The code is read from SdkServer.codes, where every code sent for a number is kept.
        String code = SdkServer.codes.get(number);
        ViewGroup boxes = login.findViewById(R.id.verificationCodeInput);
        // Each box takes one digit: code "123456" puts 1 in the first box and 6 in the sixth.
        // Filling every box starts the login with no button press.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        phoneLogin("13800138001");
        // A number with no account yet still yields exactly one token.
        assertEquals(1, loggedIn("isVerifyLogin").length());
    }

    @Test
    public void severalAccountsOnOneNumberAreChosenFromByName() throws Exception {
        String[] names = {"child001", "child002", "child003"};
        SdkServer.Account third = null;
        // All three accounts share one mobile; third ends as the last one made, child003.
        for (String name : names) {
            third = account(name, "pw-" + name);
            third.mobile = "13900139002";
        }
        phoneLogin("13900139002");
        assertEquals(3, loggedIn("isVerifyLogin").length());
        // With more than one token, the platform is expected to start the child-account picker.
        platform.dispatchAction("Result", new Object[]{1000, 1009, shadowOf(login).getResultIntent()});
        // peek leaves the intent queued, so the get below can still take it once it has arrived.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Activity pick = Robolectric.buildActivity(ChildAccountActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = pick.findViewById(R.id.listview_child_account);
        // Rows keep the order of the token list and show each account's name.
        for (int i = 0; i < names.length; i++) {
            Button row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_child_account_uid);
            assertEquals(names[i], row.getText().toString());
        }
        // Picks the third row, which should be child003.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.btn_child_account_uid).performClick();
        idle();
        assertEquals(1009, shadowOf(pick).getResultCode());
        JSONArray chosen = new JSONArray(shadowOf(pick).getResultIntent().getStringExtra("token"));
        // The picker hands back only the chosen account's token.
        assertEquals(1, chosen.length());
        assertEquals(third.uid, chosen.getJSONObject(0).getString("uid"));
        platform.dispatchAction("Result", new Object[]{1000, 1009, shadowOf(pick).getResultIntent()});
        // Only after the result goes back through Result does the session hold the chosen account.
        assertEquals(third.uid, SdkManager.getInstance().session.account.getString("uid"));
    }

    @Test
    public void aChildAccountWithoutAnAliasIsShownByItsUid() throws Exception {
        // A hand-built login result with two tokens. Only the second token carries an aliasName.
        Intent result = new Intent()
                .putExtra("token", "[{\"uid\":\"7101\",\"token\":\"t1\",\"status\":1},"
                        + "{\"uid\":\"7102\",\"token\":\"t2\",\"status\":1,\"aliasName\":\"named002\"}]")
                .putExtra("extra", "{}")
                .putExtra("user", new Object[]{false, "13900139003", "x", "isVerifyLogin"});
        platform.dispatchAction("Result", new Object[]{1000, 1009, result});
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Activity pick = Robolectric.buildActivity(ChildAccountActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = pick.findViewById(R.id.listview_child_account);
        // A row with no aliasName falls back to the uid: "7101" here.
        String[] shownNames = {"7101", "named002"};
        for (int i = 0; i < shownNames.length; i++) {
            Button row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_child_account_uid);
            assertEquals(shownNames[i], row.getText().toString());
        }
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCodeThenLogsIn() throws Exception {
        SdkServer.Account a = account("resetme1", "oldpw01");
        a.mobile = "13700137005";
        openLogin(true);
        click(R.id.image_quick_qq_v3);
        click(R.id.clickarea_l_restpwd);
        shown(R.id.view_resetPwd);
        // This number is bound to no account, so the submit fails on the server even though a code
        // and password are typed.
        type(R.id.editText_reset_phone, "13700137999");
        type(R.id.editText_reset_code, "123456");
        type(R.id.editText_reset_pwd, "newpw02");
        click(R.id.button_reset_submit);
        waitFor(() -> "该手机没有绑定账号".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.editText_reset_phone, a.mobile);
        // A code is requested only for the bound number.
        click(R.id.clickarea_rest_code);
        waitFor(() -> "code sent".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.editText_reset_code, "000000");
        click(R.id.button_reset_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the stored password unchanged.
        assertEquals("oldpw01", a.password);
        type(R.id.editText_reset_code, SdkServer.codes.get(a.mobile));
        click(R.id.button_reset_submit);
        waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the screen returns to the account login panel with the number and the new
        // password filled in.
        shown(R.id.view_login);
        assertEquals(a.mobile, ((EditText) login.findViewById(R.id.editText_verlogin_name)).getText().toString());
        assertEquals("newpw02", ((EditText) login.findViewById(R.id.editText_verlogin_pwd)).getText().toString());
        // Logging in with the mobile as the name works because SdkServer's username login also
        // matches an account's mobile.
        click(R.id.button_l_enter);
        assertEquals(a.uid, loggedIn("normal").getJSONObject(0).getString("uid"));
    }

    @Test
    public void facebookLoginNeedsASignedInUser() throws Exception {
        openLogin(true);
        click(R.id.fb_login_button);
        // With no current AccessToken, the button does not end the screen.
        assertFalse(login.isFinishing());
        // Setting the static current token is what counts as a signed-in user here; tearDown
        // clears it again.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "fb-user-1"));
        click(R.id.fb_login_button);
        // That login returns one token with type "fb".
        assertEquals(1, loggedIn("fb").length());
    }
}
