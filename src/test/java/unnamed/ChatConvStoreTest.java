/*
 * Exercises the local issue store, the first-page choice made by CachedConversationSource, history
 * sync against the server, IssueMerger and ConversationPersister. Each test clears the singleton
 * stores and the server's issues and builds a fresh session, so whatever the store holds comes
 * from that test alone. issue() builds issues whose messages take their times from at(day). These
 * are written either straight to the store or through the merge and persist paths, and then read
 * back from the store's watched lists or from the open issue's own event list. The history tests
 * put older conversations on the server and the newest one on the device before refreshing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

/** The local conversation store, page selection, history sync and poller results. */
@RunWith(RobolectricTestRunner.class)
public class ChatConvStoreTest {
    private ServiceProvider services;
    private CoreManager core;
    private UserRecord user;
    private IssueStore store;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        ChatConvMessagesTest.resetStores();
        SupportConversations.issues.clear();
        Context app = RuntimeEnvironment.getApplication();
        services = new AppServices(app, app.getString(R.string.hs__app_id), app.getString(R.string.hs__api_key),
                app.getString(R.string.hs__platform_id));
        SessionManager session = new SessionManager(services);
        Registry.init(app, services, session);
        core = session.getContainer();
        user = core.getNetworkMonitor().getCurrentUser();
        store = services.getIssueStore();
    }

    /**
     * Day N at 10:00 UTC in a fixed month, zero-padded by %02d, so a larger day is always a later
     * time.
     */
    private static String at(int day) {
        return String.format("2024-05-%02dT10:00:00.000Z", day);
    }

    private static TextMessage text(String serverId, String text, int day) {
        // The text form and the parsed time come from the same string.
        TextMessage message = new TextMessage(text, at(day), DateFormatter.parse(at(day)), "Ann");
        // The server id is the key that findEventByKey looks messages up by.
        message.serverId = serverId;
        return message;
    }

    private Issue issue(String id, int day, Message3... messages) {
        Issue issue = new Issue("Help", ConversationStatus.UNKNOWN, at(day), DateFormatter.parse(at(day)), null, null, null, true,
                "issue", null);
        issue.clientKey = id;
        issue.lastModified = user.getUserId();
        // Copied into a growable list, because Arrays.asList returns a fixed-size one.
        issue.setEvents(new ArrayList<>(Arrays.asList(messages)));
        return issue;
    }

    @Test
    public void storesKeepIssuesMessagesAndRecords() {
        // The messages are given newest first, and the checks below expect the store to return
        // them oldest first.
        Issue issue = issue("1", 3, text("m2", "second", 2), text("m1", "first", 1));
        store.saveIssue(issue);

        List<Issue> stored = store.watchIssues(user.getUserId()).getValue();
        assertEquals(1, stored.size());
        assertEquals(issue.remoteId, stored.get(0).remoteId);
        assertEquals("1", stored.get(0).clientKey);
        List<Message3> events = store.watchEvents(issue.remoteId).getValue();
        assertEquals("first", events.get(0).body);
        assertEquals(issue.remoteId, events.get(1).parentId);
        // A message with a known server id is updated, not added again.
        TextMessage edited = text("m1", "first, edited", 1);
        edited.parentId = issue.remoteId;
        // m1 is already stored, so appendEvents updates it in place and the issue's count stays at
        // 2.
        assertTrue(store.appendEvents(Collections.<Message3>singletonList(edited)));
        assertEquals(2, (int) store.countEventsById(Collections.singletonList(issue.remoteId)).get(issue.remoteId));
        assertEquals("first, edited", store.findEventByKey("m1").body);
        // m2 is the newer of the two messages, so its issueId is the one getLatestEventId returns.
        assertEquals(store.findEventByKey("m2").issueId, store.getLatestEventId(issue.remoteId));

        MessageDao records = services.getSessionStore();
        // Record 5 goes through save, status update and delete. After the delete, and for an id
        // never saved such as -1, getMessage returns null.
        records.saveMessage(new MessageRecord(5, SetupStatus.PENDING));
        records.updateMessage(5, SetupStatus.COMPLETED);
        assertEquals(SetupStatus.COMPLETED, records.getMessage(5).status);
        records.deleteById(5);
        assertNull(records.getMessage(5));
        assertNull(records.getMessage(-1));
    }

    @Test
    public void firstPageKeepsTheNewestMessagesWithinTheLimit() {
        store.saveIssue(issue("1", 5, text("a1", "old 1", 1), text("a2", "old 2", 2)));
        store.saveIssue(issue("2", 9, text("b1", "new 1", 6), text("b2", "new 2", 7)));

        // A limit of 3 across four messages keeps the newest three: both of issue 2 and only the
        // newer of issue 1. Issues come back oldest first.
        List<Issue> page = new CachedConversationSource(user, store).fetchIssues(null, null, 3);
        assertEquals(2, page.size());
        assertEquals("2", page.get(1).clientKey);
        assertEquals(2, page.get(1).events.size());
        // The older conversation keeps only its newest message.
        assertEquals(1, page.get(0).events.size());
        // old 2 is day 2, newer than old 1 on day 1.
        assertEquals("old 2", page.get(0).events.get(0).body);
    }

    @Test
    public void conversationWhoseResolutionWasRejectedStaysOnTheFirstPage() {
        Issue reopened = issue("1", 5, text("a1", "still broken", 5));
        // A rejected resolution leaves the older issue open, so it stays on the page and comes
        // first by time.
        reopened.resolution = ConversationStatus.RESOLUTION_REJECTED;
        Issue accepted = issue("2", 9, text("b1", "thanks", 9));
        accepted.resolution = ConversationStatus.RESOLUTION_ACCEPTED;
        store.saveIssue(reopened);
        store.saveIssue(accepted);

        List<Issue> page = new CachedConversationSource(user, store).fetchIssues(null, null, 10);
        assertEquals(2, page.size());
        assertEquals("1", page.get(0).clientKey);
        assertFalse(page.get(0).isClosed());
    }

    /** Conversations old1, old2... with the given statuses on the server, and "new" on the device. */
    private void olderOnServerNewestHere(String... statuses) throws Exception {
        for (int i = 1; i <= statuses.length; i++) {
            // Each server conversation oldN has one admin message sN on day N, and its updated_at
            // is that same day.
            JSONObject message = new JSONObject().put("id", "s" + i).put("body", "older " + i).put("origin", "admin")
                    .put("author", "Agent").put("created_at", at(i));
            SupportConversations.issues.put("old" + i, new JSONObject().put("id", "old" + i).put("title", "Old")
                    .put("status", statuses[i - 1]).put("stage", "issue").put("updated_at", at(i))
                    .put("messages", new JSONArray().put(message)));
        }
        // The device holds only the issue new, on day 20, which is later than every server
        // conversation.
        store.saveIssue(issue("new", 20, text("n1", "newest", 20)));
    }

    @Test
    public void historyPagesAreFetchedAndMergedIntoTheStore() throws Exception {
        // The server keeps two older conversations; the device has only the newest one.
        olderOnServerNewestHere("RESOLUTION_ACCEPTED", "RESOLUTION_ACCEPTED");

        ConversationEntry entry = core.getRealtimeManager().currentEntry();
        // refresh pulls the history pages and merges them into the store, giving three issues with
        // old1 first and new last.
        entry.refresh();
        List<Issue> issues = entry.getIssues();
        assertEquals(3, issues.size());
        assertEquals("old1", issues.get(0).clientKey);
        assertEquals(ConversationStatus.RESOLUTION_ACCEPTED, issues.get(0).resolution);
        assertTrue(issues.get(0).isClosed());
        assertEquals("older 1", issues.get(0).events.get(0).body);
        // The message whose origin is admin is read as incoming.
        assertTrue(issues.get(0).events.get(0).isIncoming);
        // the server's last page ends the history sync
        assertFalse(services.getSettingsStore().isStored(user.getUserId()));

        // Merging the same conversation again updates it instead of adding a copy.
        Issue again = issue("old2", 2, text("s2", "older 2", 2), text("s3", "one more", 3));
        // REJECTED differs from the stored resolution, so the merge has to overwrite it.
        again.resolution = ConversationStatus.REJECTED;
        // s2 is already stored and s3 is new, so old2 ends with both and no duplicate.
        new IssueMerger(services, core, user, entry.getWriter()).mergeIssues(new ArrayList<>(Collections.singletonList(again)));
        // load rereads the store so that the merged state shows in getIssues.
        entry.load();
        assertEquals(3, entry.getIssues().size());
        // Index 1 is old2 in the oldest-first order.
        Issue merged = entry.getIssues().get(1);
        assertEquals(ConversationStatus.REJECTED, merged.resolution);
        assertEquals(2, merged.events.size());
    }

    @Test
    public void historyPageWithOtherStatusSpellingsIsStored() throws Exception {
        // The lower-case spelling is expected to read as RESOLUTION_ACCEPTED, and
        // WAITING_FOR_AGENT to read as UNKNOWN.
        olderOnServerNewestHere("resolution_accepted", "WAITING_FOR_AGENT");

        ConversationEntry entry = core.getRealtimeManager().currentEntry();
        entry.refresh();
        List<Issue> issues = entry.getIssues();
        assertEquals(3, issues.size());
        assertEquals(ConversationStatus.RESOLUTION_ACCEPTED, issues.get(0).resolution);
        assertEquals(ConversationStatus.UNKNOWN, issues.get(1).resolution);
    }

    @Test
    public void newDraftsWithEqualKeysAreMergedIntoOne() {
        // The b pair lies between the two drafts of the a pair; the c pair has no client keys.
        Issue a1 = issue("a", 1, text("a1", "a one", 1));
        // The b pair's days, 2 and 3, fall between a1 on day 1 and a2 on day 4.
        Issue b1 = issue("b", 2, text("b1", "b one", 2));
        Issue b2 = issue("b", 3, text("b2", "b two", 3));
        Issue a2 = issue("a", 4, text("a2", "a two", 4));
        Issue c1 = issue(null, 5, text("c1", "c one", 5));
        Issue c2 = issue(null, 6, text("c2", "c two", 6));
        // Each pair shares one preissue key. Six issues should therefore merge into three, each
        // holding both of its messages, even where the pairs interleave.
        a1.serverKey = a2.serverKey = "pa";
        b1.serverKey = b2.serverKey = "pb";
        c1.serverKey = c2.serverKey = "pc";
        // The list is passed in day order: a1, b1, b2, a2, c1, c2.
        new IssueMerger(services, core, user, new ConversationWriter(services, core))
                .mergeIssues(new ArrayList<>(Arrays.asList(a1, b1, b2, a2, c1, c2)));

        List<Issue> stored = store.watchIssues(user.getUserId()).getValue();
        assertEquals(3, stored.size());
        for (Issue merged : stored) {
            assertEquals(2, store.watchEvents(merged.remoteId).getValue().size());
        }
    }

    @Test
    public void pollerResultsAreStoredAndShownOnTheOpenConversation() throws Exception {
        Issue open = issue("7", 3, text("p1", "hi", 1));
        store.saveIssue(open);
        ConversationWriter writer = new ConversationWriter(services, core);
        // Marking issue 7 as selected makes it the open conversation whose in-memory events the
        // persister also updates.
        writer.markSelected(open, true);
        final List<ConversationStatus> statuses = new ArrayList<>();
        // The listener records each status that the open issue is told of.
        open.setAssignment(new StatusListener() {
            @Override
            public void onStatusChanged(ConversationStatus status) {
                statuses.add(status);
            }
        });
        HttpRequest poll = new HttpRequest() {
            public int getTimeout() { return 5000; }
            public Issue getHeaders() { return null; }
            public String getPath() { return "/conversations/updates/"; }
            public Map<String, String> buildParams(Issue issue) { return null; }
            public RequestBody getBody() { return new RequestBody(); }
        };

        // The update for issue 7 repeats p1, adds p2 and requests resolution. Issue 8 is new to
        // the store.
        Issue update = issue("7", 4, text("p1", "hi", 1), text("p2", "we are on it", 4));
        update.resolution = ConversationStatus.RESOLUTION_REQUESTED;
        Issue other = issue("8", 4, text("q1", "new conversation", 4));
        new ConversationPersister(core, services, user, poll, writer).persist(new ArrayList<>(Arrays.asList(update, other)), false);

        assertEquals(2, store.watchIssues(user.getUserId()).getValue().size());
        // p1 is not duplicated, so issue 7 holds 2 events rather than 3.
        assertEquals(2, store.watchEvents(open.remoteId).getValue().size());
        assertEquals("new conversation", store.findEventByKey("q1").body);
        // The open conversation shows the new message and its new status.
        assertEquals(2, open.events.size());
        assertEquals("we are on it", open.events.get(1).body);
        assertSame(ConversationStatus.RESOLUTION_REQUESTED, statuses.get(0));
    }
}
