/*
 * DES-encrypts strings with a key taken from a constructor string, and carries the ciphertext as
 * Base64 text through a Base64 encoder and decoder written in this class. The public encrypt takes
 * a string's bytes, runs the private byte cipher, then encodes. The public decrypt reverses those
 * steps: decode, decipher, build a string. Every cipher call rebuilds the key and Cipher from the
 * key field, so calls share no cipher state. addTimestamp chains decrypt, JSON editing and encrypt
 * to stamp an encrypted JSON object with the current time.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesBase64Codec implements Serializable {

    /**
     * Raw key bytes in the platform default charset. DESKeySpec needs at least 8 bytes and uses
     * only the first 8, so a shorter string makes every cipher call throw InvalidKeyException.
     */
    private byte[] key;

    public DesBase64Codec(String prikey) {
        key = prikey.getBytes();
    }

    private byte[] encrypt(byte[] input) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        // This reads the field, because the local SecretKey named key is only in scope from the
        // next line on.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        // A new key, Cipher and SecureRandom are built on each call, so concurrent or repeated
        // calls never see each other's cipher state.
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);

        return cipher.doFinal(input);
    }

    /**
     * Mirror of the byte-level encrypt in DECRYPT_MODE. A wrong key or altered ciphertext surfaces
     * as one of the declared exceptions rather than as a return value.
     */
    private byte[] decrypt(byte[] input) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);

        return cipher.doFinal(input);
    }

    /**
     * String bytes are taken in the platform charset, enciphered, then Base64-encoded on one line
     * with no CRLF breaks.
     */
    public String encrypt(String input) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bytes = this.encrypt(input.getBytes());
        return toBase64String(bytes);
    }

    public String decrypt(String input) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The decoder also accepts input split into 76-character lines by CRLF, as chunked output
        // would be.
        byte[] encrypted_bytes = fromBase64Safe(input);
        byte[] bytes = this.decrypt(encrypted_bytes);
        // The platform default charset is used here, matching encrypt, so both ends must run with
        // the same default charset.
        return new String(bytes);
    }

    private static String toBase64String(byte[] binaryData) {
        // Null passes through as null. An empty array yields an empty string.
        return binaryData == null ? null : encodeBase64(binaryData, false);
    }

    private static byte[] fromBase64Safe(String base64String) {
        return base64String == null ? null : decodeBase64(base64String);
    }

    /**
     * Standard Base64 alphabet: the index of each character is its 6-bit value.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static String encodeBase64(byte[] binaryData, boolean isChunked) {

        int lengthData = binaryData != null ? binaryData.length : 0;
        if (lengthData == 0) {
            return new String();
        } else {
            // Four output characters for every started group of 3 input bytes. For 5 bytes:
            // (4/3+1)<<2 = 8 characters.
            int charCount = (lengthData - 1) / 3 + 1 << 2;
            // chunked output adds CRLF between lines of 76 characters
            int encodedDataLength = charCount + (isChunked ? (charCount - 1) / 76 << 1 : 0);
            byte[] encodedData = new byte[encodedDataLength];
            // Largest multiple of 3 not above the length. For 5 bytes this is 3; the 2 leftover
            // bytes become the padded tail.
            int evenLength = lengthData / 3 * 3;
            int lineCount = 0;
            int destIndex = 0;

            for (int byteIndex = 0; byteIndex < evenLength; byteIndex += 3) {
                // Packs three unsigned bytes into 24 bits, which the next four lines split into
                // four 6-bit alphabet indexes.
                int triplet = (binaryData[byteIndex] & 0xff) << 16
                        | (binaryData[byteIndex + 1] & 0xff) << 8
                        | binaryData[byteIndex + 2] & 0xff;
                encodedData[destIndex++] = (byte) ALPHABET[triplet >>> 18 & 0x3f];
                encodedData[destIndex++] = (byte) ALPHABET[triplet >>> 12 & 0x3f];
                encodedData[destIndex++] = (byte) ALPHABET[triplet >>> 6 & 0x3f];
                encodedData[destIndex++] = (byte) ALPHABET[triplet & 0x3f];
                // 19 groups make 76 characters, one full line. The destIndex check keeps a CRLF
                // from being written after the final group.
                if (isChunked && ++lineCount == 19 && destIndex < encodedDataLength - 2) {
                    encodedData[destIndex++] = 13;
                    encodedData[destIndex++] = 10;
                    lineCount = 0;
                }
            }

            int remaining = lengthData - evenLength;
            if (remaining > 0) {
                // For a 2-byte tail, bits holds first<<10 | second<<2, which is 18 bits split into
                // three characters. For a 1-byte tail, only two characters carry data.
                int bits = (remaining == 2 ? (binaryData[lengthData - 1] & 0xff) << 2 : 0)
                        | (binaryData[evenLength] & 0xff) << 10;
                // The tail is written at the array's end, not at destIndex, so it lands correctly
                // even when CRLFs were inserted.
                encodedData[encodedDataLength - 4] = (byte) ALPHABET[bits >> 12];
                encodedData[encodedDataLength - 3] = (byte) ALPHABET[bits >>> 6 & 0x3f];
                // 61 is '=', the padding character: two of them for a 1-byte tail and one for a
                // 2-byte tail.
                encodedData[encodedDataLength - 2] = remaining == 2 ? (byte) ALPHABET[bits & 0x3f] : (byte) 61;
                encodedData[encodedDataLength - 1] = 61;
            }

            return new String(encodedData);
        }
    }

    /**
     * Maps a character code to its 6-bit value. Every other code stays -1.
     */
    private static final int[] DECODE_TABLE = new int[256];
    static {
        Arrays.fill(DECODE_TABLE, -1);

        for(int i = 0; i < ALPHABET.length; ++i) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        // '=' decodes as zero, so padding adds no bits when the last group is read.
        DECODE_TABLE[61] = 0;
    }

    private static byte[] decodeBase64(String base64Data) {
        int lengthData = base64Data.length();
        int paddingDataMod4 = 0;
        // Counts trailing '=' characters (0, 1 or 2). The input must be non-empty, since the last
        // character is read first.
        int lastData = base64Data.charAt(lengthData - 1) == '=' ? (base64Data.charAt(lengthData - 2) == '=' ? 2 : 1) : 0;
        int charCount = lengthData;
        // a CR at position 76 means the input is split into CRLF-separated lines
        int extraChunks = lengthData > 76 ? (base64Data.charAt(76) == '\r' ? charCount / 78 : 0) << 1 : 0;
        // Every 4 characters hold 3 bytes, less one byte per '='. For "AAECAw==" this gives 8*6>>3
        // = 6, minus 2 padding = 4 bytes.
        int quadrupleByte = (charCount - extraChunks) * 6 >> 3;
        quadrupleByte -= lastData;
        byte[] decodedData = new byte[quadrupleByte];
        int encodedIndex = 0;
        int resultIndex = 0;
        // Bytes that come from full 4-character groups. For the 4-byte example this is 3, leaving
        // one byte for the tail step.
        int k1max = quadrupleByte / 3 * 3;

        while(resultIndex < k1max) {
            int k1 = DECODE_TABLE[base64Data.charAt(encodedIndex++)] << 18 | DECODE_TABLE[base64Data.charAt(encodedIndex++)] << 12 | DECODE_TABLE[base64Data.charAt(encodedIndex++)] << 6 | DECODE_TABLE[base64Data.charAt(encodedIndex++)];
            decodedData[resultIndex++] = (byte)(k1 >> 16);
            decodedData[resultIndex++] = (byte)(k1 >> 8);
            decodedData[resultIndex++] = (byte)k1;
            // After 19 groups, one full 76-character line, the two CRLF characters are stepped
            // over.
            if (extraChunks > 0) {
                ++paddingDataMod4;
                if (paddingDataMod4 == 19) {
                    encodedIndex += 2;
                    paddingDataMod4 = 0;
                }
            }
        }

        if (resultIndex < quadrupleByte) {
            int k1 = 0;

            // Packs the remaining non-padding characters into k1 from the top 6 bits down. In the
            // example, "Aw" fills bits 23..12.
            for(int mask = 0; encodedIndex <= lengthData - 1 - lastData; ++encodedIndex) {
                k1 |= DECODE_TABLE[base64Data.charAt(encodedIndex)] << 18 - mask * 6;
                ++mask;
            }

            // Takes bytes from bit 16, then bit 8, until the computed length is filled, so one or
            // two bytes come out.
            for(int k2 = 16; resultIndex < quadrupleByte; k2 -= 8) {
                decodedData[resultIndex++] = (byte)(k1 >> k2);
            }
        }

        return decodedData;
    }


    /**
     * Decrypts the input with a codec built from a fixed key string, parses it as a JSON object
     * and adds a "timestamp" property. It then re-encrypts the result. Any failure, whether a bad
     * key, bad Base64, bad padding or text that is not a JSON object, is printed to standard
     * output and gives null.
     */
    public static String addTimestamp(String inputJson) {
        String result = null;
        try {
            DesBase64Codec codec = new DesBase64Codec("PLACEHOLDER_KEY");
            String input = codec.decrypt(inputJson);

            Gson inputGson = new Gson();
            JsonObject inputJsonObject = inputGson.fromJson(input, JsonObject.class);

            // Whole seconds since the epoch. For example, 12345 ms becomes 12.
            long ts = System.currentTimeMillis() / 1000;
            inputJsonObject.addProperty("timestamp", ts);

            result = codec.encrypt(inputJsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return result;
    }
}
