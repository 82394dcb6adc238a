/*
 * Message access backed by Database that guards keys and records before delegating. getMessage and
 * updateMessage reject negative keys but accept zero, while deleteById needs a strictly positive
 * id. For example, key 0 still queries the database in getMessage, but deleteById(0) does nothing.
 */
package unnamed;

public class MessageStore implements MessageDao {

    private final Database database;

    public MessageStore(Database database) {
        this.database = database;
    }

    @Override
    public MessageRecord getMessage(long recordKey) {
        if(recordKey < 0){
            return null;
        }
        return database.getMessage(recordKey);
    }

    @Override
    public void saveMessage(MessageRecord message) {
        if(message != null){
            database.saveMessage(message);
        }
    }

    @Override
    public void deleteMessage(MessageRecord message) {
        if(message != null){
            database.deleteMessage(message);
        }
    }

    @Override
    public void updateMessage(long key, SetupStatus encryptedTolocallyEncrypted) {
        // Both a negative key and a null status make this a silent no-op, with no signal back to
        // the caller.
        if(key < 0 || encryptedTolocallyEncrypted == null){
            return;
        }
        database.updateMessage(key,encryptedTolocallyEncrypted);
    }

    @Override
    public void deleteById(long localId) {
        if(localId > 0){
            database.deleteMessageById(localId);
        }
    }


}
