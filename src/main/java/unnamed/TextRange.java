/*
 * A token with an offset and length, all fixed at construction.
 */
package unnamed;

public class TextRange {
    public final long offset;
    public final String token;
    public final int length;

    public TextRange(String key, long offset, int width) {
        this.token = key;
        this.offset = offset;
        this.length = width;
    }
}
