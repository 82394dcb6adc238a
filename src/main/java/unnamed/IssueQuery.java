/*
 * Base for issue queries backed by an IssueStore, with an enable flag, a three-way time comparison
 * and a helper that picks the newest events before a time key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class IssueQuery {
    private boolean enabled = true;

    protected IssueStore store;

    protected IssueQuery(IssueStore store) {
        this.store = store;
    }

    public abstract List<Issue> fetchIssues(String scopeValue, String asc, long pageSize);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int compareTimes(long a, long b) {
        // No subtraction is involved; for example, (5, 3) gives 1 and (3, 5) gives -1.
        return (a > b) ? 1 : (a < b) ? -1 : 0;
    }

    /**
     * Example: for events created at times 1 to 5, with beforeKey parsing to 4 and count 2, the
     * events at 1, 2 and 3 are kept and [2, 3] is returned. A count above the size returns every
     * kept event. The result is a subList view of the list.
     */
    List<Message3> selectRecent(String beforeKey, long count, List<Message3> events) {
        if (CollectionUtils.isEmpty(events) || count < 1) {
            return new ArrayList<>();
        }

        TicketUtils.sortByCreated(events);

        // Keep only the events created before the given key
        if (!StringUtils.isEmpty(beforeKey)) {
            long key = DateFormatter.parse(beforeKey);
            List<Message3> sublist = new ArrayList<>();

            for (Message3 event : events) {
                // Stopping at the first event that is not earlier relies on the creation-time sort
                // above.
                if (key > event.getCreatedMillis()) {
                    sublist.add(event);
                } else {
                    break;
                }
            }

            if (CollectionUtils.isEmpty(sublist)) {
                return new ArrayList<>();
            } else {
                events = sublist;
            }
        }

        int max = events.size();
        int start = (int) (max - count);
        start = Math.max(0, start);

        return events.subList(start, max);
    }
}
