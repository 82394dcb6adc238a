/*
 * Issue filter combining an unread-only switch with a since-id bound.
 */
package unnamed;

public class ReadFilter implements IssueFilter {
    public final boolean unreadOnly;
    public final long sinceId;

    public ReadFilter(boolean unreadOnly, long sinceId) {
        this.unreadOnly = unreadOnly;
        this.sinceId = sinceId;
    }
}
