/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. If hashing
 * fails, it logs the exception and returns an empty string.
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String input) {
        String resultDigest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestBytes = md.digest(input.getBytes("UTF-8"));
            StringBuilder hexBuilder = new StringBuilder(digestBytes.length * 2);
            byte[] arrayOfByte = digestBytes;
            int index = 0;
            while (index < arrayOfByte.length) {
                byte b = arrayOfByte[index];
                // toHexString drops leading zeros, so bytes below 16 get a '0' first; 0x0A becomes
                // "0a", not "a".
                if ((b & 0xFF) < 16) {
                    hexBuilder.append("0");
                }
                hexBuilder.append(Integer.toHexString(b & 0xFF));
                index++;
            }
            return hexBuilder.toString();
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return resultDigest;
    }
}
