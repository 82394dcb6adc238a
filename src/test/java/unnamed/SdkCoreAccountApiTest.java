/*
 * Exercises SdkInvoker's HTTP account calls against StandInServer, with the URLs loaded from the
 * activity's resources. Each call reads the parameters that initParams stored statically, so args
 * must run before every request. The tests cover a guest register followed by login, a wrong
 * password and a phone-number username.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import standin.StandInServer;

/** The HTTP account API (SdkInvoker) against the stand-in, with the URLs from the resources. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreAccountApiTest {
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UrlConfig.loadUrls(activity);
    }

    /**
     * Sets the parameters as alternating key and value strings; the device id is built from the
     * username, so an empty username gives the id dev-.
     */
    private void args(String username, String password) {
        SdkInvoker.initParams(new String[]{"appid", "1", "agent", "20", "channel", "2", "os", "1",
                "deviceid", "dev-" + username, "username", username, "password", password});
    }

    @Test
    public void guestRegisterThenLoginWithTheGivenPassword() {
        args("", "");
        // Empty credentials register a guest, and the reply carries the generated username and
        // password used below.
        Map<String, String> guest = SdkInvoker.registerGuest(activity);
        assertEquals("200", guest.get("ret"));
        assertEquals("true", guest.get("isGuest"));
        String username = guest.get("username");
        String password = guest.get("password");

        args(username, password);
        Map<String, String> login = SdkInvoker.login(activity);
        assertEquals("200", login.get("ret"));
        assertEquals(username, login.get("username"));
        assertEquals("username", SdkInvoker.loginType);
        assertNotNull(login.get("authtoken"));

        args(username, "wrong");
        // The same account with a wrong password is answered with ret 401.
        assertEquals("401", SdkInvoker.login(activity).get("ret"));
    }

    @Test
    public void phoneNumberWithoutAccountFallsBackToUsernameLogin() {
        SdkServer.Account a;
        // Creates the account under the SdkServer class lock.
        synchronized (SdkServer.class) {
            a = SdkServer.create("13800000000", "pw138", null, null);
        }
        args("13800000000", "pw138");
        Map<String, String> login = SdkInvoker.login(activity);
        assertEquals("200", login.get("ret"));
        // loginType stays username, and data carries the new account's uid.
        assertEquals("username", SdkInvoker.loginType);
        assertEquals(a.uid, login.get("data"));
    }
}
