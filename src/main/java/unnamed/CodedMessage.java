/*
 * Holds an integer code together with a message string, both fixed at construction.
 */
package unnamed;

public class CodedMessage {
    public final int code;
    public final String message;

    public CodedMessage(int code, String message) {
        super();
        this.code = code;
        this.message = message;
    }
}
