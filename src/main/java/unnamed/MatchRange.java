/*
 * Immutable start offset and length of one highlighted match.
 */
package unnamed;

public class MatchRange {

    public final int start, length;

    public MatchRange(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
