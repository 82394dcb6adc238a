/*
 * Static helpers that order issues and messages in place, classify conversation statuses and count
 * events per issue id through the store.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Issue helpers.
 */
public class TicketUtils {

    /**
     * Oldest update first.
     */
    public static void sortByUpdated(List<Issue> issues) {
        // Sorts in place in ascending sync time. Long.compare avoids the overflow that subtracting
        // two longs could hit, and Collections.sort is stable, so equal times keep their order.
        Collections.sort(issues, new Comparator<Issue>() {
            @Override
            public int compare(Issue a, Issue b) {
                return Long.compare(a.getSyncTime(), b.getSyncTime());
            }
        });
    }

    /**
     * Oldest message first.
     */
    public static void sortByCreated(List<Message3> events) {
        Collections.sort(events, new Comparator<Message3>() {
            @Override
            public int compare(Message3 a, Message3 b) {
                // Same ascending, stable ordering, by creation time.
                return Long.compare(a.getCreatedMillis(), b.getCreatedMillis());
            }
        });
    }

    /**
     * Accepted, rejected or archived conversations are closed; all others are open.
     */
    public static boolean isOpenStatus(ConversationStatus status) {
        // Any status besides these three, null included, counts as open.
        return status != ConversationStatus.RESOLUTION_ACCEPTED
                && status != ConversationStatus.REJECTED && status != ConversationStatus.ARCHIVED;
    }

    public static Map<Long, Integer> countsForIds(IssueStore store, List<Long> issueIds) {
        return store.countEventsById(issueIds);
    }
}
