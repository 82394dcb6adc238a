/*
 * Produces lowercase hexadecimal MD5 digests of a string's UTF-8 bytes, with an optional fixed
 * salt appended, or of a whole file read through a memory-mapped buffer. Errors inside the digest
 * code are caught and produce null instead of an exception.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {
    public static String getSaltedMd5(final Context context, final String password) {
        String salt = "20150617";
        // The salt is appended after the password, and the combined string is hashed with md5Hex.
        return md5Hex(password + salt);
    }

    public static String md5Hex(final String s) {
        String result = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] data = s.getBytes("UTF-8");
            byte[] md5 = m.digest(data);
            StringBuilder builder = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                // Bytes below 0x10 get a leading zero so each byte gives two digits and the result
                // is always 32 characters, e.g. 0x0a becomes "0a".
                if ((b & 0xff) < 0x10)
                    builder.append("0");
                builder.append(Integer.toHexString(b & 0xff));
            }
            result = builder.toString();
        } catch (Exception e) {
        }
        // Any failure, including null input throwing from getBytes, is swallowed and leaves null.
        return result;
    }

    public static String md5OfFile(File file) throws FileNotFoundException {
        String result = null;
        // The file is opened outside the try, so FileNotFoundException reaches the caller while
        // later errors are caught.
        FileInputStream fis = new FileInputStream(file);
        try {
            MappedByteBuffer mappedByteBuffer = fis.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(mappedByteBuffer);
            // Signum 1 makes the digest positive; toString(16) drops leading zeros, so a digest
            // starting with 0x0f yields fewer than 32 digits.
            BigInteger bigInteger = new BigInteger(1, m.digest());
            result = bigInteger.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
