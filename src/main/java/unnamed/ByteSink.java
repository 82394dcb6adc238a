/*
 * Contract for a byte destination that writes arrays or offset ranges and can be flushed.
 */
package unnamed;

public interface ByteSink {
    void flush();

    void writeRange(int offset, int length);

    void write(byte[] bytes);
}
