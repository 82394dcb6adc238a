package unnamed;

import java.util.List;

/**
 * Syncs a single conversation, identified by its id
 */
public class SingleConversationSyncTask extends SyncTask {
    private ServiceProvider account;
    private UserRecord threadKey;
    private Long conversationId;
    private boolean exhausted = false;

    public SingleConversationSyncTask(final ServiceProvider account, final UserRecord threadKey,
                                      final Long conversationId, SyncManager syncManager,
                                      long defaultLimit) {
        super(account, new SingleConversationSource(account.getIssueStore(), conversationId), syncManager, defaultLimit);
        this.account = account;
        this.threadKey = threadKey;
        this.conversationId = conversationId;
    }

    /**
     * Checks if the Sync manager will try to sync data against cache and the server
     *
     * @return whether a sync is needed
     */
    @Override
    public boolean needsSync() {
        // Once exhausted, this task never asks for more pages again.
        if (this.exhausted) {
            return false;
        }
        if (source.isEnabled()) {
            return true;
        }
        List<Issue> conversations = (List<Issue>) account.getIssueStore()
                .watchIssues(this.threadKey.getUserId()).get();
        if (!CollectionUtils.isEmpty(conversations)) {
            // If the conversation is not in the list, the offset stays 0. No other conversation
            // can then be older, so the decision falls to the sync manager.
            long offset = 0;
            //Find the current conversation and get it's local sync time
            for (Issue c : conversations) {
                if (c.remoteId.equals(this.conversationId)) {
                    offset = c.getSyncTime();
                    break;
                }
            }
            //Checks if there is any other conversation with local sync time lesser than current
            for (Issue c : conversations) {
                // Another conversation synced earlier than this one means older pages cannot
                // belong to this conversation.
                if (!c.remoteId.equals(this.conversationId) && offset > c.getSyncTime()) {
                    // set exhausted so that we don't look for more pages if we get this condition again
                    this.exhausted = true;
                    return false;
                }
            }

        }
        //No other conversation is older than this one, so defer to the sync manager
        return syncManager.isSyncNeeded();
    }
}
