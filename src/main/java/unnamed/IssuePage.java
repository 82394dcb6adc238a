/*
 * One fetched page of issues, plus whether another page follows.
 */
package unnamed;

import java.util.List;

public class IssuePage {
    public final List<Issue> issues;
    public final boolean hasMore;

    public IssuePage(List<Issue> issues, boolean hasMore) {
        this.issues = issues;
        this.hasMore = hasMore;
    }
}
