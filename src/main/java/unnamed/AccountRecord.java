/*
 * Immutable holder for an account's key, name, url and enabled flag. Every field is public and
 * final, and the constructor sets each one once.
 */
package unnamed;

public class AccountRecord {

    public final String key;
    public final String name;
    public final String url;
    public final boolean enabled;

    public AccountRecord(String key, String name, String url, boolean enabled) {
        this.key = key;
        this.name = name;
        this.url = url;
        this.enabled = enabled;
    }
}
