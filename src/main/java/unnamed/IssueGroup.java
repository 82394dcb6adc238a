/*
 * Groups issues under a label; collapsed takes the constructor's noDateData flag, and pinned can
 * be null because it is a Boolean.
 */
package unnamed;

import java.util.List;

public class IssueGroup {
    public final List<Issue> issues;
    public final boolean collapsed;
    public final String label;
    public final Boolean pinned;

    public IssueGroup(String key, List<Issue> issueConversations, boolean noDateData, Boolean isPinned) {
        this.label = key;
        this.issues = issueConversations;
        this.collapsed = noDateData;
        this.pinned = isPinned;
    }
}
