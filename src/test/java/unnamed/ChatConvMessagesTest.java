/*
 * Sends text, confirmation, app-review and read-receipt messages from stored conversations to the
 * server started once for the class, then reads back what it recorded in SupportConversations.
 * Before each test the singleton stores and the server's issues and receipts are cleared, and a
 * new session and container are built, so no test sees another's data. storedIssue saves an issue
 * or preissue owned by the current user, attached links a message to it before sending, and
 * lastMessage reads the newest message the server holds for an id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;
import standin.SupportConversations;

/** Messages sent from a conversation to the stand-in support API. */
@RunWith(RobolectricTestRunner.class)
public class ChatConvMessagesTest {
    private ServiceProvider services;
    private CoreManager core;
    private UserRecord user;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Sets the private static instance field of both store classes to null through reflection, so
     * no store object from an earlier test is kept. The other ChatConv tests call this too.
     */
    static void resetStores() throws Exception {
        for (Class<?> type : new Class<?>[]{LocalDatabase.class, ConversationStorage.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** resetStores, and HelpshiftHelper starts its session anew. */
    static void resetSession() throws Exception {
        resetStores();
        // session is a private static field, so it is cleared through reflection in the same way.
        Field session = HelpshiftHelper.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, null);
    }

    @Before
    public void start() throws Exception {
        resetStores();
        SupportConversations.issues.clear();
        SupportConversations.readReceipts.clear();
        Context app = RuntimeEnvironment.getApplication();
        services = new AppServices(app, app.getString(R.string.hs__app_id), app.getString(R.string.hs__api_key),
                app.getString(R.string.hs__platform_id));
        SessionManager session = new SessionManager(services);
        Registry.init(app, services, session);
        core = session.getContainer();
        user = core.getNetworkMonitor().getCurrentUser();
    }

    private Issue storedIssue(String issueId, String preissueId) {
        String now = DateFormatter.DEFAULT.format(new java.util.Date());
        // The creation time is now, formatted with DateFormatter.DEFAULT and parsed back for its
        // numeric form. A null issue id makes a preissue instead of an issue.
        Issue issue = new Issue("Help", ConversationStatus.UNKNOWN, now, DateFormatter.parse(now), null, null, null, true,
                issueId == null ? "preissue" : "issue", null);
        // The issue id goes into clientKey and the preissue id into serverKey. The p7 case below
        // shows the server being reached under the preissue key when no issue id is set.
        issue.clientKey = issueId;
        issue.serverKey = preissueId;
        // lastModified holds the owning user's id here.
        issue.lastModified = user.getUserId();
        services.getIssueStore().saveIssue(issue);
        return issue;
    }

    private <T extends Message3> T attached(T message, Issue issue) {
        // The message points at its issue through the issue's remoteId before it is attached to
        // core and services.
        message.parentId = issue.remoteId;
        message.attach(core, services);
        return message;
    }

    private static JSONObject lastMessage(String id) throws Exception {
        JSONArray messages = SupportConversations.issues.get(id).getJSONArray("messages");
        // The server appends each post, so the newest message is the last element.
        return messages.getJSONObject(messages.length() - 1);
    }

    @Test
    public void replyIsPostedToTheIssueOrPreissueAndStoredAsSent() throws Exception {
        Issue issue = storedIssue("42", null);
        TextMessage reply = attached(new TextMessage("My game crashes", "2024-01-02T03:04:05.678Z", 1L, "Ann"), issue);
        reply.send(user, issue);

        assertEquals(SendStatus.SENT, reply.getSendStatus());
        JSONObject posted = lastMessage("42");
        assertEquals("My game crashes", posted.getString("body"));
        assertEquals("txt", posted.getString("type"));
        // The server id comes back in body and the stored message is found by it.
        assertEquals(posted.getString("id"), reply.serverId);
        assertEquals("My game crashes", services.getIssueStore().findEventByKey(reply.serverId).body);
        // A sent message is not posted again.
        reply.send(user, issue);
        assertEquals(1, SupportConversations.issues.get("42").getJSONArray("messages").length());

        // This preissue has only serverKey p7, and the reply is expected under that id on the
        // server.
        Issue preissue = storedIssue(null, "p7");
        attached(new TextMessage("Hello?", "2024-01-02T03:04:05.678Z", 1L, "Ann"), preissue).send(user, preissue);
        assertEquals("Hello?", lastMessage("p7").getString("body"));
    }

    @Test
    public void confirmationsAndAppReviewArePostedWithTheirTypes() throws Exception {
        Issue issue = storedIssue("43", null);
        ConfirmationAcceptedMessage accepted = attached(new ConfirmationAcceptedMessage("Yes", "", 1L, "Ann", 0), issue);
        accepted.send(user, issue);
        // The posted types are ca for an accepted confirmation, ncr for a rejected one and ar for
        // an accepted app review.
        assertEquals("ca", lastMessage("43").getString("type"));
        assertEquals(lastMessage("43").getString("id"), accepted.serverId);

        attached(new ConfirmationRejectedMessage("No", "", 1L, "Ann", 0), issue).send(user, issue);
        assertEquals("ncr", lastMessage("43").getString("type"));

        AcceptedAppReviewMessage review = attached(new AcceptedAppReviewMessage("Reviewed", "", 1L, "Ann", "r9", 0), issue);
        review.send(user, issue);
        assertEquals("ar", lastMessage("43").getString("type"));
        // refers carries the review's own reference id, r9.
        assertEquals("r9", lastMessage("43").getString("refers"));
        assertNotNull(services.getIssueStore().findEventByKey(review.serverId));

        // Sending a confirmation on a preissue must throw UnsupportedOperationException. Reaching
        // fail means it was sent anyway.
        try {
            Issue preissue = storedIssue(null, "p8");
            attached(new ConfirmationAcceptedMessage("Yes", "", 1L, "Ann", 0), preissue).send(user, preissue);
            fail("a confirmation needs an issue");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void faqSuggestionReadReceiptIsSentOnce() throws Exception {
        Issue issue = storedIssue("44", null);
        FaqListMessage faqs = attached(new FaqListMessage("m5", "Try these", "", 1L, "Bot", new ArrayList<FaqListMessage.FaqItem>(), null), issue);
        // Marking the FAQ read sends one receipt, keyed by issue id, message id and FAQ publish
        // id, and clears the unread flag.
        faqs.markFaqRead(issue, user, "faq title", "pub-3");

        assertFalse(faqs.isUnread());
        Map<String, String> receipt = SupportConversations.readReceipts.get(0);
        assertEquals("44", receipt.get("issue_id"));
        assertEquals("m5", receipt.get("message_id"));
        assertEquals("pub-3", receipt.get("faq_publish_id"));
        // The second call sends no receipt, because the message is no longer unread.
        faqs.markFaqRead(issue, user, "faq title", "pub-3");
        assertEquals(1, SupportConversations.readReceipts.size());
    }

    @Test
    public void wrongClockIsCorrectedFromHsUEpochAndTheRequestRetried() throws Exception {
        // The device clock is an hour behind: the server refuses with 422 and its time.
        services.getDownloadQueue().setFloatPref(-3600f);
        // The clock offset was set one hour off before this issue is created.
        Issue issue = storedIssue("45", null);
        TextMessage reply = attached(new TextMessage("Late", "", 1L, "Ann"), issue);
        reply.send(user, issue);

        assertEquals(SendStatus.SENT, reply.getSendStatus());
        assertEquals("Late", lastMessage("45").getString("body"));
        // After the refusal the offset is reset from the server's time, so it ends within a minute
        // of zero rather than at -3600.
        assertTrue(Math.abs(services.getDownloadQueue().getFloatPref()) < 60);
    }
}
