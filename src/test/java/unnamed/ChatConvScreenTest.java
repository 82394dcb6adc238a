/*
 * Drives the conversation screen through Robolectric against the local server from StandInServer,
 * and checks both what the views show and what the server recorded. Before each test, the session
 * and the server's issue map are reset, a plain host activity is built, and a support session is
 * started on it. Screens are built from the intent the host was asked to start, and are kept in a
 * list so that closeScreens can take them down. Sends and downloads finish off the main thread, so
 * checks poll through await, which idles the main looper between tries. Server-side results are
 * read from the static maps of SupportConversations and SupportCore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.sdk.agent.Agent_impl;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;
import standin.SupportCore;
import standin.SupportConversations;

/** The support screen as the helpshift action opens it, and what its rows and forms start. */
@RunWith(RobolectricTestRunner.class)
public class ChatConvScreenTest {
    /**
     * Host activity that the session starts on. The intents it is asked to start are what open the
     * screen.
     */
    private Activity game;
    /**
     * Session returned by start. Tests reach the current user and the ServiceProvider through it.
     */
    private SessionManager session;
    /**
     * Every controller built by screen(), in build order, kept so that closeScreens can destroy
     * each one.
     */
    private final List<ActivityController<ConversationActivity>> screens = new ArrayList<>();

    /**
     * The server starts once for the whole class. Between tests only its maps are cleared, not the
     * server itself.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        // Reset comes before start so that start builds a new session rather than returning the
        // previous test's one, which it does while a session is present.
        ChatConvMessagesTest.resetSession();
        // Cleared so that the size() == 1 checks count only the issues this test posted.
        SupportConversations.issues.clear();
        // With the token check off, posts are accepted from a user that carries no auth token.
        SupportCore.requireAuthToken = false;
        // setup() runs create, start and resume, so the host is resumed before the session uses
        // it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        session = HelpshiftHelper.start(game);
    }

    /**
     * The screens are destroyed, so that a send still finishing in the background after a test
     * lays out no view of theirs in the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<ConversationActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private ConversationActivity screen(Intent started) {
        // setup() gives the screen the started intent and resumes it, so its views exist when the
        // caller looks them up.
        screens.add(Robolectric.buildActivity(ConversationActivity.class, started).setup());
        // The controller just added is the last one in the list.
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Polls the condition until it holds, or fails after 15000 ms. Each round idles the main
     * looper to run posted callbacks, then sleeps 20 ms so background threads can make progress.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns after only the final idle.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after success flushes callbacks posted by the work that made the condition
        // true, so the views reflect it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private ConversationActivity openFromHelpshiftAction() {
        // The action starts an activity on the host instead of returning a screen.
        // getNextStartedActivity takes that intent off the shadow's queue.
        HelpshiftHelper.showConversation(game);
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        return screen(started);
    }

    /**
     * Reads the error of the TextInputLayout with the given id. It yields null when no error is
     * set, which lets assertNull confirm that an error was cleared.
     */
    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void contactFormShowsFieldErrorsThenStartsTheConversation() throws Exception {
        ConversationActivity screen = openFromHelpshiftAction();
        // Before any conversation exists, the contact form is shown and the reply bar is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hs__contact_form).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hs__reply_bar).getVisibility());

        View start = screen.findViewById(R.id.hs__start_conversation);
        ((TextView) screen.findViewById(R.id.hs__email)).setText("not-an-email");
        // With an empty description and a malformed email, one click sets both field errors at
        // once.
        start.performClick();
        assertEquals("Please describe your problem", error(screen, R.id.hs__description_layout));
        assertEquals("Please enter a valid email", error(screen, R.id.hs__email_layout));
        ((TextView) screen.findViewById(R.id.hs__description)).setText("Too short");
        // A description is present but judged too short, so a different message replaces the first
        // one on the same layout.
        start.performClick();
        assertEquals("Your description is too short", error(screen, R.id.hs__description_layout));

        ((TextView) screen.findViewById(R.id.hs__description)).setText("My purchase did not arrive");
        ((TextView) screen.findViewById(R.id.hs__username)).setText("Cy");
        ((TextView) screen.findViewById(R.id.hs__email)).setText("cy@example.net");
        // With valid fields, the error clears, the toast and reply bar appear at once, and the
        // post itself completes in the background, hence the await below.
        start.performClick();
        assertNull(error(screen, R.id.hs__description_layout));
        assertEquals("Your conversation has started", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hs__reply_bar).getVisibility());
        await(() -> SupportConversations.issues.size() == 1);
        // The only stored issue. Its first message must carry the form's description as its body.
        JSONArray posted = SupportConversations.issues.values().iterator().next().getJSONArray("messages");
        assertEquals("My purchase did not arrive", posted.getJSONObject(0).getString("body"));
        // the form's name and e-mail reach the user's profile
        String uid = session.getContainer().getNetworkMonitor().getCurrentUser().getIdentifier();
        // The profile update arrives separately from the issue, so it gets its own wait.
        await(() -> SupportCore.profiles.containsKey(uid));
        assertEquals("Cy", SupportCore.profiles.get(uid).get("name"));
        assertEquals("cy@example.net", SupportCore.profiles.get(uid).get("email"));
    }

    /**
     * Opens the screen through Agent_impl's action entry point instead of the helper, then fills
     * in the description and starts the conversation without waiting for the post.
     */
    private ConversationActivity startFromFaqsAction() {
        Agent_impl agent = new Agent_impl();
        // The agent is attached to the host first, so the intent it starts is recorded on the
        // host's shadow below.
        agent.appAttachBaseContext(game);
        // The tests below expect the second, fourth, seventh and eighth values back as serverid,
        // roleid, level and vip.
        agent.doAction_cover("helpshift", new Object[]{"FAQs", "32", "Dawn", "777", "Cy", "5", "40", "3"});
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        ConversationActivity screen = screen(started);
        ((TextView) screen.findViewById(R.id.hs__description)).setText("My purchase did not arrive");
        screen.findViewById(R.id.hs__start_conversation).performClick();
        return screen;
    }

    /**
     * Waits for the single stored issue and parses its "meta" field, which the server keeps as
     * JSON text.
     */
    private static JSONObject storedMeta() throws Exception {
        await(() -> SupportConversations.issues.size() == 1);
        return new JSONObject(SupportConversations.issues.values().iterator().next().getString("meta"));
    }

    @Test
    public void screenRecreatedAfterTheProcessDiedStartsTheSdkAgain() throws Exception {
        // A new process: no support session and nothing handed to the screen by show().
        ChatConvMessagesTest.resetSession();
        // Simulates a new process: the static fields services and core of ConversationActivity are
        // nulled by reflection. Passing null as the target works only because both fields are
        // static.
        for (String name : new String[]{"services", "core"}) {
            Field field = ConversationActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A bare intent, as the system would recreate it. The screen must start the SDK itself and
        // still reach the contact form.
        ConversationActivity screen = screen(new Intent(game, ConversationActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hs__contact_form).getVisibility());
    }

    @Test
    public void faqsActionMetadataGoesWithTheFirstMessage() throws Exception {
        startFromFaqsAction();
        // The action's values sit in custom_meta, nested inside meta.
        JSONObject meta = storedMeta().getJSONObject("custom_meta");
        assertEquals("32", meta.getString("serverid"));
        assertEquals("777", meta.getString("roleid"));
        assertEquals("40", meta.getString("level"));
        assertEquals("3", meta.getString("vip"));
    }

    @Test
    public void tooLargeFirstMessageIsSentOnceMoreWithItsMetadataFolded() throws Exception {
        // The first post is 568 bytes; folded (custom_meta's keys moved up into meta) it is 542.
        try {
            // With a limit of 555 bytes, the 568-byte first post is refused and the 542-byte
            // folded retry fits, so exactly one issue is stored.
            SupportConversations.maxMessageBody = 555;
            startFromFaqsAction();
            JSONObject meta = storedMeta();
            // After folding, the four values sit at the top level of meta and the nested object is
            // gone.
            assertFalse(meta.has("custom_meta"));
            assertEquals("32", meta.getString("serverid"));
            assertEquals("777", meta.getString("roleid"));
            assertEquals("40", meta.getString("level"));
            assertEquals("3", meta.getString("vip"));

            // Refused again: nothing is kept and the screen says so.
            start();
            // A limit of 500 is below both 568 and 542, so the retry is refused as well.
            SupportConversations.maxMessageBody = 500;
            ConversationActivity screen = startFromFaqsAction();
            // The snackbar's text view exists only after the failure has been reported, so its
            // appearance is what the test waits on.
            await(() -> screen.findViewById(R.id.snackbar_text) != null);
            assertEquals(screen.getString(R.string.hs__network_error_msg),
                    ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
            assertTrue(SupportConversations.issues.isEmpty());
        } finally {
            // Restored in finally so that a failed assertion does not leave the size limit set for
            // later tests.
            SupportConversations.maxMessageBody = 0;
        }
    }

    @Test
    public void storedConversationIsShownRepliedToAndItsAttachmentOpened() throws Exception {
        // The issue is saved to the store before the screen opens, so the screen finds a
        // conversation and shows it instead of the form.
        ServiceProvider services = session.config;
        UserRecord user = session.getContainer().getNetworkMonitor().getCurrentUser();
        SupportConversations.attachments.put("log.txt", "crash log".getBytes("UTF-8"));
        Issue issue = new Issue("Help", ConversationStatus.UNKNOWN, "2024-05-02T10:00:00.000Z", 1L, null, null, null, true,
                "issue", null);
        // The server keys a reply by this client key, which is why the test waits on
        // containsKey("50") below.
        issue.clientKey = "50";
        issue.lastModified = user.getUserId();
        TextMessage question = new TextMessage("Where is my gem pack?", "2024-05-01T10:00:00.000Z",
                DateFormatter.parse("2024-05-01T10:00:00.000Z"), "Ann");
        question.serverId = "q1";
        // The arguments after the size are file name, download url and type.
        AdminAttachment log = new AdminAttachment("a1", "Please check this", "2024-05-02T10:00:00.000Z",
                DateFormatter.parse("2024-05-02T10:00:00.000Z"), "Sam", 9, "log.txt",
                StandInServer.httpBase() + "/attachments/log.txt", "text/plain", false);
        // Events are in time order: the question on one day, the attachment on the next.
        issue.setEvents(new ArrayList<Message3>(Arrays.asList(question, log)));
        services.getIssueStore().saveIssue(issue);

        final ConversationActivity screen = openFromHelpshiftAction();
        final RecyclerView rows = screen.findViewById(R.id.hs__messages);
        final List<String> texts = rowTexts(rows);
        // A new day starts with its date; the first day's date waits for older messages.
        assertEquals(Arrays.asList("Where is my gem pack?", "Thursday, May 02, 2024", "log.txt (9 B)"), firstLines(texts));

        ((TextView) screen.findViewById(R.id.hs__reply_input)).setText("Thanks!");
        // The reply goes to the existing issue keyed "50" instead of starting a new conversation.
        screen.findViewById(R.id.hs__reply_send).performClick();
        await(() -> SupportConversations.issues.containsKey("50"));
        assertEquals("Thanks!", SupportConversations.issues.get("50").getJSONArray("messages").getJSONObject(0).getString("body"));
        assertTrue(firstLines(rowTexts(rows)).contains("Thanks!"));

        // The first tap downloads the attachment, the next one opens it.
        final int row = firstLines(rowTexts(rows)).indexOf("log.txt (9 B)");
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The download is done once the stored event has a thumbnailUrl, which is the local path
        // the next tap opens.
        await(() -> ((AttachmentMessage) services.getIssueStore().findEventByKey("a1")).thumbnailUrl != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The second tap starts ACTION_VIEW on that file. Its path and contents must match the
        // download.
        Intent view = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = new File(view.getData().getPath());
        assertEquals(((AttachmentMessage) services.getIssueStore().findEventByKey("a1")).thumbnailUrl, file.getPath());
        assertEquals("crash log", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /**
     * Measures and lays out the list at 480 by 4000 so that RecyclerView binds a view holder for
     * every row. findViewHolderForAdapterPosition returns null for unbound positions. Each item
     * view is cast to TextView.
     */
    private static List<String> rowTexts(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return texts;
    }

    /**
     * Keeps each row's text up to its first newline, so assertions ignore any later lines of a
     * row. Text without a newline is kept whole.
     */
    private static List<String> firstLines(List<String> texts) {
        List<String> lines = new ArrayList<>();
        for (String text : texts) {
            lines.add(text.split("\n")[0]);
        }
        return lines;
    }

    @Test
    public void imageFileIsLoadedIntoItsView() throws Exception {
        // An 8 by 8 PNG is written to the app's files directory, so the loader reads a real file
        // from a path.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = new ImageView(game);
        // A one-element array, so the anonymous callback can set a flag that the lambda given to
        // await reads.
        final boolean[] loaded = new boolean[1];
        ImageLoader.getInstance().loadWithCallback(png.getAbsolutePath(), image, null, new LoadCallback() {
            @Override
            public void onComplete() {
                loaded[0] = true;
            }
        });
        await(() -> loaded[0]);
        // A width of 8 shows that the bitmap decoded from the file reached the view.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void menuEntriesOpenTheirFlows() {
        ConversationActivity screen = openFromHelpshiftAction();
        Gson gson = new Gson();
        // Built with Gson as the menu's JSON would be. The params hold one real value and one
        // null.
        BundleFlowItem faqs = gson.fromJson("{\"title\":\"FAQ\",\"params\":{\"faqSection\":\"12\",\"unset\":null}}",
                BundleFlowItem.class);
        faqs.setFlowHost(screen);
        faqs.open();
        // open() starts an activity from the host screen with the params as extras. The
        // null-valued entry must be left out.
        Bundle extras = Shadows.shadowOf(screen).getNextStartedActivity().getExtras();
        assertEquals("12", extras.getString("faqSection"));
        assertFalse(extras.containsKey("unset"));

        // Besides its params, this item's extras must carry the top-level sectionPublishId and a
        // support_mode of 2, while the customContactUsFlows list stays out.
        CustomContactFlowItem contact = gson.fromJson("{\"title\":\"Contact\",\"sectionPublishId\":\"7\","
                + "\"params\":{\"customContactUsFlows\":[{\"title\":\"Mail us\"}],\"tag\":\"vip\"}}", CustomContactFlowItem.class);
        contact.setFlowHost(screen);
        contact.open();
        extras = Shadows.shadowOf(screen).getNextStartedActivity().getExtras();
        assertEquals("7", extras.getString("sectionPublishId"));
        assertEquals(2, extras.getInt("support_mode"));
        assertEquals("vip", extras.getString("tag"));
        assertNotNull(extras);
        assertFalse(extras.containsKey("customContactUsFlows"));
    }
}
