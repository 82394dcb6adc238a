/*
 * Reads, saves, updates and deletes stored message records by their long id.
 */
package unnamed;

/**
 * Stored message states.
 */
public interface MessageDao {
    MessageRecord getMessage(long recordKey);

    void saveMessage(MessageRecord message);

    void deleteMessage(MessageRecord message);

    void updateMessage(long key, SetupStatus status);

    void deleteById(long localId);
}
