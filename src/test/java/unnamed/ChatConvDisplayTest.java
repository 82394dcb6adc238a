/*
 * Checks message formatting, observer notifications, field validation and option search against a
 * support session built fresh for each test. Before each test the stores are cleared and the
 * services are built from the app's string resources. The default time zone is pinned to GMT and
 * restored afterwards, so the expected clock strings do not depend on the machine. The search test
 * hands SearchController a recording callback and waits on it, because results come back through
 * the callback rather than from search.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What messages show, their screenshot and reopen state, input validation and option search. */
@RunWith(RobolectricTestRunner.class)
public class ChatConvDisplayTest {
    /**
     * A fixed instant at 13:05 UTC. With the zone pinned to GMT it reads 1:05 PM on the 12-hour
     * clock and 13:05 on the 24-hour clock.
     */
    private static final String ISO = "2024-01-02T13:05:00.000Z";
    private Context app;
    private ServiceProvider services;
    private CoreManager core;
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        zone = TimeZone.getDefault();
        // The default zone is saved first so restoreZone can put it back after the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Clears the singleton stores, so no issue or message from an earlier test is found.
        ChatConvMessagesTest.resetStores();
        app = RuntimeEnvironment.getApplication();
        services = new AppServices(app, app.getString(R.string.hs__app_id), app.getString(R.string.hs__api_key),
                app.getString(R.string.hs__platform_id));
        SessionManager session = new SessionManager(services);
        Registry.init(app, services, session);
        core = session.getContainer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void messageTextsFollowTheClockSettingAndAgentNameFlag() {
        // The agent name is passed with surrounding spaces, and the expected subtitle below shows
        // it trimmed.
        AdminTextMessage reply = new AdminTextMessage("m1", "Hello", ISO, DateFormatter.parse(ISO), "  Sam ");
        reply.isAgentMessage = true;
        reply.attach(core, services);
        assertEquals("1:05 PM", reply.formatSubtitle());
        // Turning showAgentName on puts the name before the time, joined by a comma.
        services.getPreferenceStore().putBoolean("showAgentName", true);
        assertEquals("Sam, 1:05 PM", reply.formatSubtitle());
        // Setting the TIME_12_24 system value to 24 switches every later format here to the
        // 24-hour clock, the full date-time included.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("Sam, 13:05", reply.formatSubtitle());
        assertEquals("13:05 Tuesday, January 02, 2024", reply.formatDateTime());

        DateDividerMessage divider = new DateDividerMessage(ISO, DateFormatter.parse(ISO), false);
        divider.attach(core, services);
        assertEquals("Tuesday, January 02, 2024", divider.formatDate());

        AdminAttachment file = new AdminAttachment("a1", "Log", ISO, 1L, "Sam", 2048, "log.txt", "http://127.0.0.1:18080/attachments/log.txt",
                "text/plain", false);
        // 2048 bytes divided by 1024 gives the 2.0 KB label.
        assertEquals("2.0 KB", file.getSizeLabel());
        file.setDownloadState(AdminAttachment.DownloadState.DOWNLOADING);
        file.progress = 25;
        // While the file downloads, the label shows bytes so far over the total. Progress 25 of
        // 2048 bytes is 2048 × 25 / 100 = 512 B.
        assertEquals("512 B/2.0 KB", file.getSizeLabel());
    }

    @Test
    public void screenshotAndReopenStateNotifyTheirObservers() {
        final List<Object> changes = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                changes.add(observable);
            }
        };
        // Attachments are allowed by this preference, which is what lets the request offer a
        // screenshot.
        services.getPreferenceStore().putBoolean("allowUserAttachments", true);
        ScreenshotRequestMessage request = new ScreenshotRequestMessage("r1", "Please send a screenshot", ISO, 1L, "Sam", false);
        request.attach(core, services);
        request.addObserver(observer);
        request.setScreenshotRequested(true);
        assertTrue(request.isScreenshotAllowed());
        assertTrue(request.isScreenshotPending());
        // Taking the screenshot clears both allowed and pending, and writes screenshotTaken to the
        // stored event, read back below by its key r1.
        request.setScreenshotTaken(services, true);
        assertFalse(request.isScreenshotAllowed());
        assertFalse(request.isScreenshotPending());
        assertTrue(((ScreenshotRequestMessage) services.getIssueStore().findEventByKey("r1")).screenshotTaken);
        // Two notifications: one when the screenshot is requested and one when it is taken.
        assertEquals(2, changes.size());

        ReopenRequestMessage reopen = new ReopenRequestMessage("o1", "Reopen?", ISO, 1L, "Sam");
        reopen.addObserver(observer);
        reopen.updateReopened(true);
        // The repeated call with the same value does not notify, so the count rises by only one,
        // to 3.
        reopen.updateReopened(true);
        assertTrue(reopen.isReopened());
        assertEquals(3, changes.size());
    }

    @Test
    public void textInputIsValidatedByItsType() {
        // The last constructor argument picks the check: 2 is email, 3 is number, 4 is date and 1
        // accepts any text.
        ValidatedField email = new ValidatedField("Email", true, "", "", null, 2);
        assertTrue(email.validate("ann@example.com"));
        assertFalse(email.validate("ann@"));
        ValidatedField number = new ValidatedField("Amount", true, "", "", null, 3);
        assertTrue(number.validate("-12.5"));
        assertFalse(number.validate("12a"));
        ValidatedField date = new ValidatedField("Date", true, "", "", null, 4);
        // The date field is given the core container before it validates. It accepts the long date
        // form with surrounding spaces but rejects the ISO form.
        date.setEntityRef(core);
        assertTrue(date.validate(" Tuesday, January 02, 2024 "));
        assertFalse(date.validate("2024-01-02"));
        assertTrue(new ValidatedField("Any", true, "", "", null, 1).validate("anything"));
    }

    @Test
    public void optionSearchListsPrefixThenWordStartThenInnerMatches() throws Exception {
        List<SelectField.Option> options = Arrays.asList(new SelectField.Option("Account repay", "1"),
                new SelectField.Option("Login", "2"), new SelectField.Option("Late pay", "3"),
                new SelectField.Option("Payment failed", "4"));
        // The picker wraps an admin message with four options, and their labels are what gets
        // searched.
        OptionInputMessage picker = new OptionInputMessage(new AdminTextWithOptionMessage("o1", "Pick a topic", ISO, 1L, "Bot",
                "Topic", true, "Search", "", options, SelectField.DisplayStyle.PICKER));
        final List<List<Comment>> results = new ArrayList<>();
        SearchController search = new SearchController(core, picker, new SearchCallback() {
            public void onSearchStarted() { }
            public void onQueryCleared() { }
            public void onNoResults() { results.add(new ArrayList<Comment>()); }
            public void onResultSelected(OptionInputMessage library, SelectField.Option name, boolean forced) { }
            public void onResults(List<Comment> found) { results.add(found); }
        });
        // For the query pay, Payment failed starts with it, Late pay has it at a word start,
        // Account repay has it only inside a word, and Login lacks it. That gives three results in
        // that order.
        search.search("pay");
        // Waits until the callback has delivered the first list.
        ChatConvScreenTest.await(() -> !results.isEmpty());
        List<Comment> found = results.get(0);
        assertEquals(3, found.size());
        assertEquals("Payment failed", found.get(0).option.value);
        assertEquals("Late pay", found.get(1).option.value);
        assertEquals("Account repay", found.get(2).option.value);
        // Only matches at a word start are highlighted.
        assertEquals(5, found.get(1).matches.get(0).start);
        // In Late pay, the match begins at index 5 and spans the 3 letters of pay. The inner match
        // in repay carries no match list at all.
        assertEquals(3, found.get(1).matches.get(0).length);
        assertEquals(null, found.get(2).matches);

        // A query with no match reaches onNoResults, which is recorded as an empty list.
        search.search("xyz");
        ChatConvScreenTest.await(() -> results.size() == 2);
        assertTrue(results.get(1).isEmpty());
    }
}
