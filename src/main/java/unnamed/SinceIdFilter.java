/*
 * Issue filter holding only a since-id bound.
 */
package unnamed;

public class SinceIdFilter implements IssueFilter {
    public final long sinceId;

    public SinceIdFilter(long sinceId) {
        this.sinceId = sinceId;
    }
}
