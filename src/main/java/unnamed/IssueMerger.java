package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Merges fetched issue drafts into stored issues, then persists both the changed and the new ones.
 */
public class IssueMerger {
    private ServiceProvider session;
    private CoreManager apiConfig;
    private UserRecord settings;
    private ConversationWriter resolver;

    public IssueMerger(ServiceProvider session, CoreManager apiConfig, UserRecord settings, ConversationWriter resolver) {
        this.session = session;
        this.apiConfig = apiConfig;
        this.settings = settings;
        this.resolver = resolver;
    }

    public void mergeIssues(List<Issue> drafts) {
        if (CollectionUtils.isEmpty(drafts)) {
            return;
        }

        // newIssues is a HashSet, so the order from the sort in step 1 is not kept at save time.
        final Set<Issue> modifiedIssues = new HashSet<>();
        final Map<Long, ResultBuckets> bucketsMap = new HashMap<>();

        final Set<Issue> newIssues = new HashSet<>();

        //STEP 1: Sort the fetched issues
        if (drafts.size() > 1) {
            TicketUtils.sortByUpdated(drafts);
        }

        //STEP 2: Index existing issues by client key, or by server key when there is none
        final List<Issue> existingIssues = session.getIssueStore().watchIssues(settings.getUserId()).getValue();

        final List<Issue> finalIssues = new ArrayList<>();
        Map<String, Issue> clientKeyMap = new HashMap<>();
        Map<String, Issue> overlapMap = new HashMap<>();

        // An issue with both keys goes only into clientKeyMap, so it can never be found by its
        // server key.
        for (Issue issue : existingIssues) {
            if (!StringUtils.isEmpty(issue.clientKey)) {
                clientKeyMap.put(issue.clientKey, issue);
            } else if (!StringUtils.isEmpty(issue.serverKey)) {
                overlapMap.put(issue.serverKey, issue);
            }
        }

        String clientKey;
        String serverKey;

        //STEP 3: Merge and save
        for (Issue draft : drafts) {
            clientKey = draft.clientKey;
            serverKey = draft.serverKey;
            Issue candidate;

            // lastModified is set to the user id here and again in persistMerged.
            draft.lastModified = settings.getUserId();

            // A draft with a null key can still match, because HashMap accepts a null key;
            // clientKeyMap only ever holds non-empty keys, though.
            final boolean clientKeyMatch = clientKeyMap.containsKey(clientKey);
            final boolean overlapMatch = overlapMap.containsKey(serverKey);

            if (clientKeyMatch) {
                candidate = clientKeyMap.get(clientKey);
            } else if (overlapMatch) {
                candidate = overlapMap.get(serverKey);
            } else {
                candidate = null;
            }

            if (candidate != null) {
                //Non-null => Modify conversation
                candidate.lastModified = settings.getUserId();

                //Place holder data to be updated
                ResultBuckets buckets;

                // Several drafts that map to one stored issue share a single bucket set, keyed by
                // remoteId.
                if (bucketsMap.containsKey(candidate.remoteId)) {
                    buckets = bucketsMap.get(candidate.remoteId);
                } else {
                    buckets = new ResultBuckets();
                }

                //Draft is a "preissue"
                if (draft.isSelectable()) {
                    if (candidate.isSelectable()) {
                        resolver.mergePreissues(candidate, draft, false, buckets);
                    } else {
                        if (!CollectionUtils.isEmpty(draft.events)) {
                            resolver.mergeEvents(candidate, false, draft.events, buckets);
                        }
                    }
                } else {
                    resolver.mergeIssue(candidate, draft, false, buckets);
                }

                modifiedIssues.add(candidate);
                bucketsMap.put(candidate.remoteId, buckets);
            } else {
                //New => Insert conversation
                if (draft.isSelectable()) {
                    // New preissues get the current time as resolvedAt, and a pending resolution
                    // request counts as accepted.
                    draft.resolvedAt = System.currentTimeMillis();
                    if (draft.resolution == ConversationStatus.RESOLUTION_REQUESTED) {
                        draft.resolution = ConversationStatus.RESOLUTION_ACCEPTED;
                    }
                }

                ConversationStatus resolution = draft.resolution;

                // Every closed resolution marks the draft finished, so that flag can be derived on
                // save.
                if (resolution == ConversationStatus.RESOLUTION_ACCEPTED
                        || resolution == ConversationStatus.RESOLUTION_REJECTED
                        || resolution == ConversationStatus.REJECTED
                        || resolution == ConversationStatus.ARCHIVED) {
                    draft.finished = true;
                }

                if (resolution != null && draft.reopened && draft.resolution == ConversationStatus.RESOLUTION_REQUESTED) {
                    //A reopened issue awaiting resolution is stored as finished and accepted
                    draft.finished = true;
                    draft.resolution = ConversationStatus.RESOLUTION_ACCEPTED;
                }

                finalIssues.add(draft);
            }
        }

        if (finalIssues.size() <= 1) {
            newIssues.addAll(finalIssues);
            persistMerged(modifiedIssues, newIssues, bucketsMap);
            return;
        }

        // A copy is iterated so that removing items from finalIssues does not shift the indices
        // being walked. Removal is by the issue itself.
        List<Issue> edgeList = new ArrayList<>(finalIssues);

        for (int i = edgeList.size() - 1; i >= 0; i--) {
            Issue t1 = edgeList.get(i);

            if (!t1.isSelectable()) {
                //New issues with the same keys are merged into one before saving
                for (int j = i - 1; j >= 0; j--) {
                    Issue t2 = edgeList.get(j);

                    // Client keys may be null; two null keys match. Only the nearest earlier match is
                    // absorbed, because of the break.
                    if (!StringUtils.isEmpty(t1.serverKey) && t1.serverKey.equals(t2.serverKey) && Objects.equals(t1.clientKey, t2.clientKey)) {
                        //Same server and client key: take over the events of the earlier one
                        List<Message3> allEvents = t2.events;

                        t1.events.addAll(allEvents);

                        //Drop the merged issue from the new ones
                        finalIssues.remove(t2);

                        break;
                    }
                }
            }
        }

        newIssues.addAll(finalIssues);

        persistMerged(modifiedIssues, newIssues, bucketsMap);
    }

    /**
     * Stamps lastModified on all issues, then saves the modified ones with their buckets and
     * inserts the new ones.
     */
    void persistMerged(Set<Issue> modifiedIssues, Set<Issue> newIssues, Map<Long, ResultBuckets> bucketsMap) {
        for (Issue conv : modifiedIssues) {
            conv.lastModified = settings.getUserId();
        }

        for (Issue conv : newIssues) {
            conv.lastModified = settings.getUserId();
        }

        List<Issue> finalIssues = new ArrayList<>(modifiedIssues);
        List<Issue> edgeDB = new ArrayList<>(newIssues);

        session.getIssueStore().saveIssues(finalIssues, bucketsMap);
        session.getIssueStore().insertIssues(edgeDB);
    }
}
