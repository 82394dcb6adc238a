/*
 * Immutable holder for two strings, named first and second.
 */
package unnamed;

public class NamePair {
    public final String first;
    public final String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
