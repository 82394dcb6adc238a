/*
 * Persistence contract for issues and their message events, keyed by user id, issue id or string
 * key. IssueMerger reads current issues through watchIssues(...).getValue(), saves modified issues
 * through saveIssues with ResultBuckets keyed by remoteId, and adds new ones through insertIssues.
 * IssueQuery subclasses reach it through their store field.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface IssueStore {

    LiveData<List<Issue>> watchIssues(long userId);

    LiveData<List<Message3>> watchEvents(long issueId);

    void saveIssues(List<Issue> issues, Map<Long, ResultBuckets> bucketsMap);

    boolean applyChanges(Map<Issue, ConversationMessages> mutations, List<Issue> drafts);

    String getKeyFor(long issueId);

    boolean insertIssues(List<Issue> drafts);

    void saveIssue(Issue issue);

    void deleteIssue(long remoteId);

    void deleteEventsFor(long remoteId);

    Issue findIssueByKey(String key);

    Issue findIssueById(Long remoteId);

    void saveEvent(Message3 event);

    void updateIssue(Issue current);

    void setIssueTime(Long id, long lastModified);

    void clearIssues();

    void removeIssue(Issue issue);

    boolean hasIssue(long issueId);

    Long getLatestEventId(long issueId);

    List<Message3> listEvents(long conversationId, MessageType type);

    List<Message3> loadEventsByIds(List<Long> eventId);

    Map<Long, Integer> countEventsById(List<Long> eventIds);

    Map<Long, Integer> countEventsByType(List<Long> counts, String[] kinds);

    void touchIssue(Issue conversation);

    Message3 findEventByKey(String s);

    boolean appendEvents(List<Message3> additions);
}
