/*
 * Receives a string value on its own, with an int length, or with a revision string, through three
 * accept overloads.
 */
package unnamed;

public interface ValueSink {

    void accept(String value);

    void accept(String value, int length);

    void accept(String value, String revision);
}
