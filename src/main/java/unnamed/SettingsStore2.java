/*
 * Per-user settings storage. Every method except writeCode and findCode takes a user id and reads
 * or writes one value, such as a name, flag, position or notice; clearSettings, deleteSetting and
 * isStored cover the whole record. writeCode and findCode instead keep CodedMessage values under a
 * string key.
 */
package unnamed;

public interface SettingsStore2 {
    void writeKey(long userId, String sdkKey);

    void writeName(long userId, String appName);

    void writeEnabled(long userId, boolean enabled);

    void writeFlag(long userId, boolean read);

    void writeLabel(long userId, String path);

    boolean readFlag(long userId);

    void writePosition(long userId, TextRange obj);

    TextRange readPosition(long userId);

    void writeDescription(long userId, String hidden);

    void writeCategory(long userId, String caption);

    void writeMessage(long userId, Notice msg);

    Notice readMessage(long userId);

    String readName(long userId);

    String readDescription(long userId);

    Long readVersion(long userId);

    String readOwner(long userId);

    String readAddress(long userId);

    String readCategory(long userId);

    void writeCode(String key, CodedMessage req);

    CodedMessage findCode(String key);

    void writeTime(long userId, long now);

    void clearSettings(long userId);

    void deleteSetting(long userId);

    boolean isStored(long userId);
}
