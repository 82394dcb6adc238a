package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class provides static methods for Base64 decoding and encoding.
 */
public class Base64Util2 {

    /**
     * This array maps 6 bit values to their characters
     */
    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * decodes a base64 String
     *
     * @param s the base64 String
     * @return a byte array containing the binary data
     */
    public static byte[] decode(String s) {
        // Throws a RuntimeException for any character outside the alphabet, '=' and whitespace.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeInto(s, bos);
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream is not expected to fail; if it does, the cause is
            // dropped.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeInto(String s, OutputStream out) throws IOException {
        int ndx = 0;
        int len = s.length();
        int i;

        // Reads one group of four characters per pass. Characters at or below space are skipped
        // only between groups.
        while (true) {
            // first skip whitespace
            while ((ndx < len) && (s.charAt(ndx) <= ' ')) {
                ndx++;
            }
            // Now we try to extract a group of 4 characters (24 bits)
            if (ndx == len) {
                break;
            }
            // Each character gives 6 bits, so four fill 24 bits. For example, values 1, 2, 3, 4
            // give 0x0420C4.
            i = (charToValue(s.charAt(ndx)) << 18) + (charToValue(s.charAt(ndx + 1)) << 12)
                    + (charToValue(s.charAt(ndx + 2)) << 6)
                    + (charToValue(s.charAt(ndx + 3)));
            // Output the first byte
            out.write((i >> 16) & 0xff);
            // A '=' in the third place means the group held one byte; in the fourth place, two
            // bytes.
            if (s.charAt(ndx + 2) == '=') {
                break;
            }
            // output second byte
            out.write((i >> 8) & 0xff);
            if (s.charAt(ndx + 3) == '=') {
                break;
            }
            // Output third byte
            out.write(i & 0xff);
            // Go to next group of 24 bits
            ndx += 4;
        }
    }

    /**
     * encodes a byte array to Base64 String
     *
     * @param binaryData binary data to encode
     * @return Base64 encoded String
     */
    public static String encode(byte[] binaryData) {

        int dataLength = binaryData.length;
        // This is only the starting capacity. The buffer grows as needed, since output is about
        // 4/3 of the input plus spaces.
        int fDataLength = (dataLength * 3) / 2;

        StringBuffer sb = new StringBuffer(fDataLength);
        int i = 0;
        int j = 0;
        int val = 0;

        while (i <= dataLength - 3) {
            val = ((binaryData[i] & 0xFF) << 16) | ((binaryData[i + 1] & 0xFF) << 8) | (binaryData[i + 2] & 0xFF);
            sb.append(ALPHABET[(val >> 18) & 0x3F]);
            sb.append(ALPHABET[(val >> 12) & 0x3F]);
            sb.append(ALPHABET[(val >> 6) & 0x3F]);
            sb.append(ALPHABET[val & 0x3F]);
            i += 3;
            // A space follows every 15th group, i.e. every 60 characters; decode skips it.
            if (j++ >= 14) {
                sb.append(" ");
                j = 0;
            }
        }
        // One or two leftover bytes become a padded final group ending in "==" or "=".
        switch (dataLength - i) {
            case 2:
                val = ((binaryData[i] & 0xFF) << 16) | (binaryData[i + 1] & 0xFF) << 8;
                sb.append(ALPHABET[(val >> 18) & 0x3F]);
                sb.append(ALPHABET[(val >> 12) & 0x3F]);
                sb.append(ALPHABET[(val >> 6) & 0x3F]);
                sb.append("=");
                break;
            case 1:
                val = ((binaryData[i] & 0xFF) << 16);
                sb.append(ALPHABET[(val >> 18) & 0x3F]);
                sb.append(ALPHABET[(val >> 12) & 0x3F]);
                sb.append("==");
                break;
        }
        return sb.toString();
    }

    /**
     * Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61. '=' counts as 0, so padding
     * adds no bits.
     */
    private static int charToValue(char c) {
        int result = 0;
        if (c >= 'A' && c <= 'Z') {
            result = c - 65;
        } else if (c >= 'a' && c <= 'z') {
            result = c - 97 + 26;
        } else if (c >= '0' && c <= '9') {
            result = c - 48 + 26 + 26;
        } else {
            switch (c) {
                case '+':
                    result = 62;
                    break;
                case '/':
                    result = 63;
                    break;
                case '=':
                    result = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return (result);
    }
}
