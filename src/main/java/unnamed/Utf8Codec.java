package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * UTF-8 bytes and random masks for the WebSocket frame writer, nonces and Base64.
 */
class Utf8Codec {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Null text gives null, not an empty array.
     */
    static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] encode(String text) {
        return toBytes(text);
    }

    /** Random bytes, for a frame's masking key. */
    static byte[] generateMask(int length) {
        // SecureRandom is used because a WebSocket masking key is meant to be unpredictable.
        byte[] mask = new byte[length];
        RANDOM.nextBytes(mask);
        return mask;
    }
}
