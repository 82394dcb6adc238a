/*
 * Drives the account screens (phone binding, password change, real-name check and official pay) by
 * sending SdkPlatform actions, building each Activity it starts under Robolectric and clicking its
 * views. The checks read the toasts and the records SdkServer keeps. setUp gets a connected
 * platform from SdkScreensLoginTest.connected, registers a fresh account and plants a logged-in
 * session on the SdkManager singleton, so each test starts with a user the screens can act for.
 * open, type and click are the steps every test shares. waitFor lets the main looper and the
 * server threads finish asynchronous replies before an assertion runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkScreensLoginTest.account;
import static unnamed.SdkScreensLoginTest.idle;
import static unnamed.SdkScreensLoginTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.ui.ModPwdActivity;
import com.zenravio.sdk.ui.PayActivity;
import com.zenravio.sdk.ui.RealNameAuthActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;
import standin.StandInServer;

/** The account screens the game opens through SdkPlatform actions once a user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensAccountTest {
    private Activity game;
    private SdkPlatform platform;
    /**
     * The account the session is built from. Tests read its fields after a submit because
     * SdkServer changes the same Account object it holds in its list.
     */
    private SdkServer.Account user;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        platform = SdkScreensLoginTest.connected(game);
        // The name is built from the number of accounts SdkServer already holds, so with three
        // held it is member3. An earlier test that made a name this way used a smaller count.
        user = account("member" + SdkServer.accounts.size(), "oldpass1");
        // Must follow account(): loggedInAs reads the user field for the uid and token.
        loggedInAs(user.username, "normal");
    }

    /**
     * Overwrites whatever session an earlier test left on the singleton, so a test can switch
     * users by calling it again.
     */
    private void loggedInAs(String name, String type) throws Exception {
        // Index 3 is the login type, the same slot SdkScreensLoginTest.loggedIn checks in a real
        // login's user array; index 1 is the name.
        SdkManager.getInstance().session.user = new Object[]{false, name, "x", type};
        // Same shape as one entry of the token list a login hands back, with uid, token and status
        // 1.
        SdkManager.getInstance().session.account = new JSONObject().put("uid", user.uid).put("token", user.token).put("status", 1);
        // what the login screen left for the other screens
        SdkManager.getInstance().extras.put("args", new String[]{"appid", "1", "agent", "20", "channel", "2", "os", "1",
                "deviceid", "dev-1", "model", "release", "loginConfig", "63"});
    }

    /** Runs the action and builds the screen it started. */
    private <T extends Activity> T open(Class<T> screen, String action, Object... args) {
        // The action only posts work, so idle() must run before the started intent can be read.
        platform.dispatchAction(action, args);
        idle();
        // Some actions use startActivity and others startActivityForResult, so the plain queue is
        // tried first and then the for-result queue.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(game).getNextStartedActivityForResult().intent;
        }
        // Fails fast if the action opened a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Passing the intent gives the screen the action's extras; setup() runs it through create,
        // start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Idling after the click runs the handlers the click posted, so local validation toasts
        // can be asserted at once.
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void bindPhoneThenTheMessagePanelSaysItIsBound() throws Exception {
        AccountBindActivity bind = open(AccountBindActivity.class, "AccountBind", "{}", user.token, user.username, "1", "1", "phone");
        // With no phone bound yet, the bind form is the visible panel.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.view_bind_account).getVisibility());
        // A seven-digit number is refused locally before any code is requested.
        type(bind, R.id.editText_bind_phone, "1350013");
        click(bind, R.id.clickarea_bind_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.editText_bind_phone, "13500135003");
        click(bind, R.id.clickarea_bind_code);
        // The code request is answered on a server thread, so the test polls until SdkServer has
        // recorded a code for this number.
        waitFor(() -> SdkServer.codes.containsKey("13500135003"));
        type(bind, R.id.editText_bind_code, SdkServer.codes.get("13500135003"));
        click(bind, R.id.button_bind_submit);
        // The screen closes itself once the bind succeeds.
        waitFor(bind::isFinishing);
        assertEquals("13500135003", user.mobile);

        // Reopening with the same arguments now finds the bound number.
        AccountBindActivity again = open(AccountBindActivity.class, "AccountBind", "{}", user.token, user.username, "1", "1", "phone");
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_bind_message).getVisibility());
        // The masked form keeps the first three and last four digits: 13500135003 becomes
        // 135xxxx5003.
        assertTrue(((android.widget.TextView) again.findViewById(R.id.tv_message_content)).getText().toString().contains("135xxxx5003"));
        click(again, R.id.button_message_ok);
        // No wait is needed: the OK button finishes the screen without a server call.
        assertTrue(again.isFinishing());
    }

    /**
     * accountType picks the phone or the email form. The address goes into the same
     * editText_mod_phone field either way. The caller waits for the result itself.
     */
    private ModPwdActivity changePassword(String accountType, String address, String newPassword) throws Exception {
        ModPwdActivity mod = open(ModPwdActivity.class, "SdkModPwd", "1", "20", "2", "release", "dev-1", accountType);
        type(mod, R.id.editText_mod_phone, address);
        click(mod, R.id.clickarea_mod_code);
        waitFor(() -> SdkServer.codes.containsKey(address));
        type(mod, R.id.editText_mod_code, SdkServer.codes.get(address));
        type(mod, R.id.editText_mod_pwd, newPassword);
        click(mod, R.id.button_mod_submit);
        return mod;
    }

    @Test
    public void changePasswordByPhoneAndByEmail() throws Exception {
        // A password of three characters is refused locally, before the code is checked.
        ModPwdActivity short1 = open(ModPwdActivity.class, "SdkModPwd", "1", "20", "2", "release", "dev-1", "phone");
        type(short1, R.id.editText_mod_phone, "13600136004");
        type(short1, R.id.editText_mod_code, "1");
        type(short1, R.id.editText_mod_pwd, "abc");
        click(short1, R.id.button_mod_submit);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        type(short1, R.id.editText_mod_pwd, "newpass2");
        click(short1, R.id.button_mod_submit);
        // With a valid length, the made-up code "1" reaches the server, and its "wrong code"
        // message comes back as the toast.
        waitFor(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));

        // The number is not bound to the user, yet the test expects the session user's password to
        // change.
        ModPwdActivity byPhone = changePassword("phone", "13600136004", "newpass2");
        waitFor(byPhone::isFinishing);
        assertEquals("newpass2", user.password);

        ModPwdActivity byMail = changePassword("email", "member@example.com", "newpass3");
        waitFor(byMail::isFinishing);
        assertEquals("newpass3", user.password);
    }

    @Test
    public void realNameCheckForAUserAndForAGuest() throws Exception {
        Object[] args = {"1", "20", "2", user.uid};
        RealNameAuthActivity check = open(RealNameAuthActivity.class, "RealNameAnth", args);
        type(check, R.id.editText_realname_name, "张三");
        type(check, R.id.editText_realname_idcard, "110105194912310021");
        click(check, R.id.button_realname_submit);
        // The expected toast is whatever RealNameValidator.validate returns for this number, so
        // the test does not fix the message text.
        assertEquals(RealNameValidator.validate("110105194912310021"), ShadowToast.getTextOfLatestToast());
        type(check, R.id.editText_realname_idcard, "11010519491231002X");
        click(check, R.id.button_realname_submit);
        waitFor(check::isFinishing);
        assertEquals("11010519491231002X", user.idcard);
        // Once an id number is recorded, reopening shows the message panel instead of the form.
        RealNameAuthActivity done = open(RealNameAuthActivity.class, "RealNameAnth", args);
        assertEquals(View.VISIBLE, done.findViewById(R.id.view_realname_message).getVisibility());

        SdkServer.Account guest = account("guest-dev-9", "g");
        // Must come before loggedInAs, which puts the user field's uid and token into the session.
        user = guest;
        loggedInAs(guest.username, "isGuest");
        RealNameAuthActivity asGuest = open(RealNameAuthActivity.class, "RealNameAnth", args);
        type(asGuest, R.id.editText_realname_name, "李四");
        type(asGuest, R.id.editText_realname_idcard, "11010519491231002X");
        click(asGuest, R.id.button_realname_submit);
        // A guest's submit finishes the screen at once, with no server wait.
        assertTrue(asGuest.isFinishing());
        // Nothing is stored for the guest.
        assertEquals(null, guest.idcard);
        // The guest is still shown the message panel when the screen is reopened.
        assertEquals(View.VISIBLE, open(RealNameAuthActivity.class, "RealNameAnth", args)
                .findViewById(R.id.view_realname_message).getVisibility());
    }

    @Test
    public void officialPayOpensTheOrderPageAndStaysUnpaid() throws Exception {
        // The action takes 18 arguments. Only index 15, the order id, matters to the assertions,
        // so the others are "1".
        Object[] order = new Object[18];
        Arrays.fill(order, "1");
        order[15] = "SO-screens-1";
        PayActivity pay = open(PayActivity.class, "DoOffcialPay", order);
        click(pay, R.id.image_weichatpay);
        click(pay, R.id.layout_pay_submit);
        // Paying opens a WebDialog rather than closing the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        // The chosen pay method reaches the server as the integer 4, which is why an Integer is
        // compared.
        assertEquals(4, SdkServer.orders.get("SO-screens-1").get("paytype"));
        // No payment is completed, so the order SdkServer keeps stays unpaid.
        assertEquals("unpaid", SdkServer.orders.get("SO-screens-1").get("state"));
        assertFalse(pay.isFinishing());
    }
}
