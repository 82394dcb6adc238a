/*
 * Builds a bundle in which each given issue is listed and mapped to a new holder of its events.
 */
package unnamed;

import java.util.List;

/**
 * Bundles copies of updated issues with all their messages, for the open screen.
 */
public class SecondaryBundleBuilder extends BundleBuilder {
    private final CoreManager core;
    private final HttpRequest request;

    public SecondaryBundleBuilder(CoreManager core, HttpRequest request) {
        this.core = core;
        this.request = request;
    }

    @Override
    public ConversationBundle build(List<Issue> issues) {
        ConversationBundle bundle = new ConversationBundle();
        bundle.threads = issues;
        for (Issue issue : issues) {
            ConversationMessages changes = new ConversationMessages();
            // Every event of the issue is added, not only the changed ones. The issue's own list
            // is left as it is.
            changes.events.addAll(issue.events);
            bundle.issues.add(issue);
            bundle.messagesByIssue.put(issue, changes);
        }
        return bundle;
    }
}
