/*
 * Builds a page of locally stored conversations for one user, with their events, capped at a
 * message limit. fetchIssues sorts the user's conversations by update time and, when afterTime is
 * given, first continues the conversation the earlier page ended on. The rest pass through
 * removeHidden, removeRejectedPreissue and removeArchived, then trimToCount picks conversations
 * from the end until their event counts reach the limit. Their events are loaded in one batch,
 * overflow is cut from the oldest side, and every conversation's events end up sorted by creation
 * time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects a subset of conversations and messages from the local db,
 * limiting the number of messages returned across the selected conversations.
 */
public class CachedConversationSource extends IssueQuery {
    private UserRecord threadKey;

    public CachedConversationSource(UserRecord threadKey, IssueStore store) {
        super(store);
        this.threadKey = threadKey;
    }

    /**
     * Returns a page of conversations, paginated by time.
     */
    @Override
    public List<Issue> fetchIssues(String afterTime, String beforeTime, long limit) {
        List<Issue> result;
        List<Issue> conversations = (List<Issue>) store.watchIssues(this.threadKey.getUserId()).get();
        if (conversations.isEmpty()) {
            result = new ArrayList<>();
        } else {
            TicketUtils.sortByUpdated(conversations);
            // A blank afterTime means the first page; any other value resumes after an earlier
            // page.
            boolean requestFirstPage = StringUtils.isBlank(afterTime);
            List<Issue> finalResults = new ArrayList<>();
            if (!requestFirstPage) {
                // Keeps the leading conversations up to the afterTime threshold; the last kept one
                // is continued only when its subject equals afterTime.
                conversations = filterByTime(afterTime, conversations);
                if (!CollectionUtils.isEmpty(conversations)) {
                    Issue lastReadConversation = conversations.get(conversations.size() - 1);
                    if (lastReadConversation.getSubject().equals(afterTime)) {
                        // Only this conversation's events are narrowed by selectRecent against
                        // beforeTime, and whatever it returns is charged against limit; e.g. limit
                        // 20 with 5 returned events leaves 15 for the rest.
                        List<Message3> firstPageEvents = store.watchEvents(lastReadConversation.remoteId).get();
                        List<Message3> pageContents = selectRecent(beforeTime, limit, firstPageEvents);
                        if (!CollectionUtils.isEmpty(pageContents)) {
                            lastReadConversation.setEvents(pageContents);
                            finalResults.add(lastReadConversation);
                            limit -= pageContents.size();
                        }
                        // Removed even when no events were selected, so the later steps never add
                        // this conversation a second time.
                        conversations.remove(lastReadConversation);
                    }
                }
            }
            // If continuing the earlier conversation used up the whole limit, only that
            // conversation is returned.
            if (limit >= 1) {
                if (requestFirstPage) {
                    int conversationCount = conversations.size();
                    // On the first page the last conversation is set aside so the urgent-flag
                    // filter cannot drop it; removeHidden returns a new list, which is why
                    // appending after filtering the subList view works.
                    if (conversationCount > 1) {
                        Issue currentlyDrafting = conversations.get(conversationCount - 1);
                        conversations = removeHidden(conversations.subList(0, conversationCount - 1));
                        conversations.add(currentlyDrafting);
                    }
                } else {
                    conversations = removeHidden(conversations);
                }
                conversations = removeRejectedPreissue(conversations);
                List<Issue> active;
                if (requestFirstPage) {
                    // The last closed conversation is kept aside and appended after removeArchived
                    // drops every closed one, so at most one closed conversation survives on the
                    // first page.
                    Issue current = findLastActive(conversations);
                    active = removeArchived(conversations);
                    if (current != null) {
                        active.add(current);
                    }
                } else {
                    active = removeArchived(conversations);
                }
                // Picks conversations from the end of the list until their stored event counts
                // reach limit.
                List<Issue> filteredResults = trimToCount(limit, active);
                List<Long> conversationIds = new ArrayList<>();
                Map<Long, Issue> conversationMapping = new HashMap<>();
                for (Issue conversation : filteredResults) {
                    conversationIds.add(conversation.remoteId);
                    conversationMapping.put(conversation.remoteId, conversation);
                }
                // Events for all picked conversations come from one call and are attached through
                // the parentId map; events whose parent was not picked are ignored.
                List<Message3> events = this.store.loadEventsByIds(conversationIds);
                for (Message3 event : events) {
                    if (conversationMapping.containsKey(event.parentId)) {
                        conversationMapping.get(event.parentId).events.add(event);
                    }
                }
                int runningEventCount = 0;
                // Walks from the last conversation back; one whose events would push the total
                // past limit is sorted by creation and keeps only its newest limit -
                // runningEventCount events, e.g. limit 6, 4 counted so far and 3 here keeps the
                // last 2.
                for (int i = filteredResults.size() - 1; i >= 0; i--) {
                    Issue conversation = filteredResults.get(i);
                    if ((conversation.events.size() + runningEventCount) > limit) {
                        TicketUtils.sortByCreated(conversation.events);
                        List<Message3> copied = new ArrayList<>(conversation.events);
                        conversation.events.clear();
                        List<Message3> trimmedCopy = copied.subList(copied.size() - (int)
                                (limit - runningEventCount), copied.size());
                        conversation.events.addAll(trimmedCopy);
                    } else {
                        runningEventCount = runningEventCount + conversation.events.size();
                    }
                }
                // The picked conversations go in front of the continued conversation added
                // earlier.
                finalResults.addAll(0, filteredResults);
                for (Issue conversation : finalResults) {
                    TicketUtils.sortByCreated(conversation.events);
                }
            }
            result = finalResults;
        }
        return result;
    }

    /**
     * Each conversation is added before the total is tested, so the one reaching expectedCount is
     * included; e.g. counts [5, 3, 4] with expectedCount 6 take 4, then 3 (7 >= 6), returning the
     * last two in original order. Every id needs a count, since it is unboxed to int.
     */
    private List<Issue> trimToCount(long expectedCount, List<Issue> conversations) {
        List<Issue> result = new ArrayList<>();
        List<Long> conversationIds = new ArrayList<>();
        for (Issue conversation : conversations) {
            conversationIds.add(conversation.remoteId);
        }
        Map<Long, Integer> countedEvents = store.countEventsById(conversationIds);
        int runningEventCount = 0;
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Issue conversation = conversations.get(i);
            int currentSize = countedEvents.get(conversation.remoteId);
            result.add(conversation);
            if (runningEventCount + currentSize >= expectedCount) {
                break;
            }
            runningEventCount = runningEventCount + currentSize;
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Returns the leading run whose sync time does not compare later than the parsed threshold; an
     * empty list or blank threshold returns the input list itself.
     */
    private List<Issue> filterByTime(String thresholdString, List<Issue> conversations) {
        List<Issue> result;
        if (!CollectionUtils.isEmpty(conversations) && !StringUtils.isBlank(thresholdString)) {
            long threshold = DateFormatter.parse(thresholdString);
            result = new ArrayList<>();
            for (Issue conversation : conversations) {
                long time = conversation.getSyncTime();
                if (compareTimes(time, threshold) > 0) {
                    break;
                }
                result.add(conversation);
            }
        } else {
            result = conversations;
        }
        return result;
    }

    private List<Issue> removeHidden(List<Issue> conversations) {
        List<Issue> result = new ArrayList<>();
        if (!conversations.isEmpty()) {
            int count = conversations.size();
            for (int i = 0; i < count; i++) {
                Issue conversation = conversations.get(i);
                if (!conversation.urgent) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    /**
     * Looks up counts only for rejected conversations in the preissue stage and drops any
     * conversation whose count is exactly zero; a missing count keeps it, and with no such
     * conversations everything is kept.
     */
    private List<Issue> removeRejectedPreissue(List<Issue> conversations) {
        List<Issue> result = new ArrayList<>();
        if (!conversations.isEmpty()) {
            List<Long> pendingIds = new ArrayList<>();
            for (Issue conversation : conversations) {
                if (conversation.resolution == ConversationStatus.REJECTED &&
                        "preissue".equals(conversation.stage)) {
                    pendingIds.add(conversation.remoteId);
                }
            }
            if (pendingIds.isEmpty()) {
                result.addAll(conversations);
            } else {
                Map<Long, Integer> countMapping = TicketUtils.countsForIds(this.store, pendingIds);
                for (Issue conversation : conversations) {
                    Integer count = countMapping.get(conversation.remoteId);
                    if (count != null && count == 0) {
                        continue;
                    }
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    private List<Issue> removeArchived(List<Issue> conversations) {
        List<Issue> result = new ArrayList<>();
        if (!conversations.isEmpty()) {
            for (Issue conversation : conversations) {
                if (!conversation.isClosed()) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    /**
     * Returns the last closed conversation in list order, or null if none is closed or the list is
     * empty.
     */
    private Issue findLastActive(List<Issue> conversations) {
        Issue result = null;
        if (!CollectionUtils.isEmpty(conversations)) {
            for (Issue conversation : conversations) {
                if (conversation.isClosed()) {
                    result = conversation;
                }
            }
        }
        return result;
    }
}
