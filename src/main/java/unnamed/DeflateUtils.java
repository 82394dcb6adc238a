/*
 * Compresses a byte array into raw DEFLATE data, with no zlib header or checksum, because the
 * Deflater uses nowrap true.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

class DeflateUtils {

    public static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        DeflaterOutputStream deflaterStream = new DeflaterOutputStream(out, deflater);
        deflaterStream.write(data, 0, data.length);
        deflaterStream.close();
        // Closing the stream does not end a Deflater that was passed in, so end releases its
        // native memory.
        deflater.end();
        return out.toByteArray();
    }
}
