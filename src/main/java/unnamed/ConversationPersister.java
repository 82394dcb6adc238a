/*
 * Writes a response's conversations through the writer after telling listeners what changed.
 * persist merges the incoming list with a filter built from the writer, sorts it by update time
 * and, unless needsCleaning is set, splits it into chunks when any server or client key repeats.
 * Each chunk is bundled by threadBundler and announced to conversationListener; when the request
 * has a body, copies of the bundled issues are bundled again by attachmentBundler and announced to
 * messageListener. Only then are the chunk's threads and updated messages written. The request
 * context is shared by the bundlers, listeners and matcher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes the remote conversation data and saves it through the writer.
 * Responses containing duplicate conversations are chunked before processing.
 */
public class ConversationPersister {

    private ConversationWriter writer;
    private HttpRequest context;
    private BundleBuilder threadBundler;
    private BundleBuilder attachmentBundler;
    /**
     * Receives changes from the thread bundle; messageListener receives those from the attachment
     * bundle.
     */
    private ConversationChangeListener conversationListener;
    private ConversationChangeListener messageListener;

    public ConversationPersister(CoreManager dao, ServiceProvider account, UserRecord threadKey, HttpRequest context, ConversationWriter writer) {
        this.writer = writer;
        this.context = context;
        this.threadBundler = new ThreadBundleBuilder(account, dao, threadKey, context);
        this.attachmentBundler = new SecondaryBundleBuilder(dao, context);
        this.conversationListener = new ConversationUpdater(writer, context);
        this.messageListener = new MessageUpdater(dao, account, writer, context);
    }

    /**
     * Chunks are persisted one at a time in order, so an exception from one chunk leaves later
     * chunks unwritten while earlier ones are already saved.
     */
    public void persist(List<Issue> sourceData, boolean needsCleaning) throws ConversationSyncException {
        if (CollectionUtils.isEmpty(sourceData)) {
            return;
        }
        List<Issue> sorted = sortConversations(sourceData);
        if (CollectionUtils.isEmpty(sorted)) {
            return;
        }
        List<List<Issue>> chunks = chunkIfDuplicates(sorted, needsCleaning);
        for (List<Issue> current : chunks) {
            this.persistChunk(current);
        }
    }

    private void persistChunk(List<Issue> threads) throws ConversationSyncException {
        ConversationBundle secondaryBundle;
        ConversationBundle primaryBundle = this.threadBundler.build(threads);
        // Listeners are notified before saveBundle writes anything for the chunk.
        this.notifyChanges(this.conversationListener, primaryBundle);

        if (context.getBody() != null) {
            // The attachment bundle is built from copies carrying both updated and new events, not
            // from the primary bundle's issue objects.
            List<Issue> issueCopy = this.copyConversations(primaryBundle);
            if (!CollectionUtils.isEmpty(issueCopy)) {
                secondaryBundle = this.attachmentBundler.build(issueCopy);
                this.notifyChanges(this.messageListener, secondaryBundle);
            }
        }
        //Finally write the bundles back to the db
        this.saveBundle(threads, primaryBundle);
    }

    /**
     * Detection stops at the first repeated non-blank key, checked separately among server keys
     * and among client keys; e.g. server keys A, B, A repeat at the third issue. With
     * needsCleaning set, or with no repeat, the whole list is one chunk.
     */
    private List<List<Issue>> chunkIfDuplicates(List<Issue> sorted, boolean needsCleaning) {
        if (!needsCleaning) {
            boolean hasDuplicates = false;
            Set<String> serverKeys = new HashSet<>();
            Set<String> clientKeys = new HashSet<>();
            for (Issue current : sorted) {
                //track server and client keys to detect duplicates
                if (!StringUtils.isBlank(current.serverKey)) {
                    if (serverKeys.contains(current.serverKey)) {
                        hasDuplicates = true;
                        break;
                    } else {
                        serverKeys.add(current.serverKey);
                    }
                }
                if (!StringUtils.isBlank(current.clientKey)) {
                    if (clientKeys.contains(current.clientKey)) {
                        hasDuplicates = true;
                        break;
                    } else {
                        clientKeys.add(current.clientKey);
                    }
                }
            }
            if (hasDuplicates) {
                Logger.warn("HS_PollerSyncManager",
                        "Found duplicate conversations in same response, will chunk the data for processing");
                return CollectionUtils.chunk(sorted);
            }
        }
        List<List<Issue>> chunks = new ArrayList<>();
        chunks.add(sorted);
        return chunks;
    }

    /**
     * Matches each updated issue against the bundle's threads and reports the pair only when a
     * match exists; events and updates are reported only when non-empty, and issues without a
     * messagesByIssue entry get no message callbacks.
     */
    private void notifyChanges(ConversationChangeListener listener, ConversationBundle data) {
        if (listener == null || data == null) {
            return;
        }
        List<Issue> dbData = data.threads;
        List<Issue> updateData = data.issues;
        ConversationMatcher matcher = new ConversationMatcher(dbData, this.context);
        for (Issue updated : updateData) {
            Issue result = matcher.match(updated);
            if (result != null) {
                listener.onIssueChanged(result, updated);
            }
            // The map is keyed by the issue objects taken from data.issues.
            ConversationMessages current = data.messagesByIssue.get(updated);
            if (current == null) {
                continue;
            }
            List<Message3> messages = current.events;
            if (!CollectionUtils.isEmpty(messages)) {
                listener.onEventsChanged(updated, messages);
            }
            List<Message3> updatedMessages = current.updates;
            if (!CollectionUtils.isEmpty(updatedMessages)) {
                listener.onMessagesChanged(current.messages, updatedMessages);
            }
        }
    }

    /**
     * Each copy gets updated messages first, then events; issues without a messagesByIssue entry
     * are copied without adding events.
     */
    private List<Issue> copyConversations(ConversationBundle data) {
        List<Issue> result = new ArrayList<>();
        for (Issue c : data.issues) {
            Issue copied = c.copy();
            ConversationMessages updatedMessages = data.messagesByIssue.get(c);
            if (updatedMessages != null) {
                copied.events.addAll(MessageListUtils.copyMessages(updatedMessages.updates));
                copied.events.addAll(MessageListUtils.copyMessages(updatedMessages.events));
            }
            result.add(copied);
        }
        return result;
    }

    /**
     * Merges the source set into one list and sorts it by update time
     */
    private List<Issue> sortConversations(List<Issue> sourceSet) {
        List<Issue> sorted = ListMerger.merge(sourceSet, CardFilters.excludingQuery(writer));
        TicketUtils.sortByUpdated(sorted);
        return sorted;
    }


    /**
     * Writes the conversations and the updated messages of each bundled conversation
     */
    private void saveBundle(List<Issue> threads, ConversationBundle updates) {
        // Writes every thread of the chunk, then only each bundled issue's updated messages, not
        // its events.
        writer.writeIssues(threads);
        for (Map.Entry<Issue, ConversationMessages> current : updates.messagesByIssue.entrySet()) {
            Issue issue = current.getKey();
            ConversationMessages updated = current.getValue();
            writer.writeMessages(issue, updated.updates);
        }
    }
}
