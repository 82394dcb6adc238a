/*
 * Exposes an okio Sink as Closeable and Flushable by passing flush and close straight through;
 * sink must be set before either call.
 */
package unnamed;

import okio.Buffer;
import okio.Sink;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class SinkWriter implements Closeable, Flushable {
    Sink sink;
    Buffer buffer;

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        sink.close();
    }
}
