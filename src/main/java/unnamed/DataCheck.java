package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Integrity check of downloaded data: its MD5 digest against the hex digest the script expects.
 */
class DataCheck {

	static boolean verify(byte[] data, String md5Hex) throws NoSuchAlgorithmException {
		if (data == null || md5Hex == null) {
			return false;
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder hex = new StringBuilder();
		// Masking with 0xFF gives two lowercase hex digits per byte instead of a sign-extended
		// value.
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		// Case is ignored, so an uppercase expected digest matches too.
		return hex.toString().equalsIgnoreCase(md5Hex);
	}
}
