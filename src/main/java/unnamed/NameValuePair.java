/*
 * Immutable name and value, used for request params and response fields.
 */
package unnamed;

public class NameValuePair {

    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
