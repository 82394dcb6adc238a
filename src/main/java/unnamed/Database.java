/*
 * Declares the local persistence operations the SDK calls: messages by numeric id with a setup
 * status, user records found by id, by identifier and alias, or as first, latest or all,
 * profile-clearing tasks with a task status, events by string id with an event status, and
 * name-value properties.
 */
package unnamed;

import java.util.List;

/**
 * The SDK's local database.
 */
public interface Database {
    MessageRecord getMessage(long id);

    void saveMessage(MessageRecord message);

    void deleteMessage(MessageRecord message);

    void updateMessage(long id, SetupStatus status);

    void deleteMessageById(long id);

    UserRecord save(UserRecord user);

    boolean updateUser(UserRecord user);

    boolean updateUser(Long userId, boolean pushEnabled);

    UserRecord findByKeys(String identifier, String alias);

    UserRecord getFirst();

    UserRecord getLatest();

    List<UserRecord> getAll();

    UserRecord findById(Long id);

    boolean removeById(Long id);

    void clearAll();

    void addTask(ProfileClearRecord task);

    List<ProfileClearRecord> getTasks();

    boolean removeTask(Long id);

    boolean updateStatus(Long id, TaskStatus status);

    void saveAll(List<EventRecord> events);

    void delete(String id);

    EventRecord find(String id);

    boolean update(String id, EventStatus status);

    String getValue(String name);

    void setProperties(List<NameValuePair> properties);
}
