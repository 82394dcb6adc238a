/*
 * Holds two values in public final fields set once by the constructor.
 */
package unnamed;

/**
 * A pair of values.
 */
public class MatchResult<A, B> {
    public final A first;
    public final B second;

    public MatchResult(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
