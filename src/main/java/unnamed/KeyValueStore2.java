/*
 * String key-value storage whose reads take a fallback value.
 */
package unnamed;

public interface KeyValueStore2 {
    void putValue(String key, String value);

    Object getValue(String key, String fallback);

    void handleValue(Object b);
}
