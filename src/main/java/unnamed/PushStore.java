package unnamed;

import java.util.List;

/**
 * Stored push notification state: the last reply per user and the conversations by id.
 */
public interface PushStore {
    boolean updateItem(UserRecord user, ReplyModel item);

    boolean updateItemTime(UserRecord user, long time);

    boolean updateEntry(long id, ChatModel data);

    boolean removeItem(UserRecord user);

    boolean removeEntry(long id);

    ReplyModel findItem(UserRecord user);

    ChatModel findEntry(long id);

    List<Double> listValues(long from, String id);

    boolean hasRelation(long a, long b);
}
