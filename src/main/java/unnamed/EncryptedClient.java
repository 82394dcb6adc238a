/*
 * Wraps TcpClient2 with UTF-8 string conversion and holds one process-wide AES key. TcpClient2
 * applies that key through encrypt and decrypt to every outgoing and incoming frame. If the
 * constructor fails, client stays null; send then returns false and receive returns null. receive
 * returns null once the connection has timed out, and "{}" when it is alive but has no message
 * queued.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedClient {
	private static String aesKey = "";
	private TcpClient2 client;

	public EncryptedClient(String host, int port, int timeoutMillis, int heartbeatIntervalMillis) {
		try {
			client = new TcpClient2(host, port, timeoutMillis, heartbeatIntervalMillis);
		} catch (Exception ex) {
			// Construction failures are absorbed here. Later calls test client for null instead of
			// throwing.
			client = null;
		}
	}

	public void close() {
		if (client != null) {
			client.stop();
		}
	}

	public boolean send(String message) {
		boolean result = false;
		if (client != null) {
			try {
				byte[] rawBytes = message.getBytes("UTF-8");
				byte[] sendBytes = new byte[rawBytes.length];
				System.arraycopy(rawBytes, 0, sendBytes, 0, sendBytes.length);
				result = client.send(sendBytes);
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}
		return result;
	}

	public String receive() {
		String result = null;
		if (client != null) {
			byte[] bytes = client.receive();
			if (bytes != null) {
				// This is a reference comparison, so only the shared constant that
				// TcpClient2.receive returns for an empty queue matches. A received frame whose
				// text is {} is a different array and is decoded below.
				if (bytes == TcpClient2.EMPTY_BYTES) {
					result = "{}";
				} else {
					try {
						result = new String(bytes, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace(System.out);
						result = "{}";
					}
				}
			}
		}
		return result;
	}

	/**
	 * encrypt, decrypt and setKey are all synchronized on the class, so the key cannot change
	 * while a cipher call is running.
	 */
	public static synchronized void setKey(String key) {
		aesKey = key;
	}

	public static synchronized byte[] encrypt(byte[] message) {
		SecretKeySpec skey;
		if (aesKey.isEmpty()) {
			// no key set: frames go as they are
			return message;
		}
		try {
			// The key bytes come from the platform default charset. AES accepts only 16, 24 or 32
			// key bytes, and any other length makes init throw InvalidKeyException, which leads to
			// the null return.
			byte[] raw = aesKey.getBytes();

			skey = new SecretKeySpec(raw, "AES");
			Cipher cpi = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cpi.init(Cipher.ENCRYPT_MODE, skey);
			// With PKCS5 padding the output is the next multiple of 16 above the input length; for
			// example, 13 bytes become 16 and 16 bytes become 32.
			return cpi.doFinal(message);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(System.out);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace(System.out);
		} catch (InvalidKeyException e) {
			e.printStackTrace(System.out);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace(System.out);
		} catch (BadPaddingException e) {
			e.printStackTrace(System.out);
		}

		// A null return signals any cipher failure to the caller.
		return null;
	}

	public static synchronized byte[] decrypt(byte[] encrypted) {
		SecretKeySpec skey;
		if (aesKey.isEmpty()) {
			return encrypted;
		}
		try {
			byte[] raw = aesKey.getBytes();
			skey = new SecretKeySpec(raw, "AES");
			// The transformation "AES" uses the provider's default mode and padding.
			Cipher cpi = Cipher.getInstance("AES");
			cpi.init(Cipher.DECRYPT_MODE, skey);
			return cpi.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(System.out);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace(System.out);
		} catch (InvalidKeyException e) {
			e.printStackTrace(System.out);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace(System.out);
		} catch (BadPaddingException e) {
			e.printStackTrace(System.out);
		}
		// TcpClient2.readFrames drops the frame when this returns null.
		return null;
	}
}
