/*
 * Decodes a binary resource version list into a JSON string. After the header, a 4-byte key and a
 * few skipped fields, it reads a count of resources. Each resource has XOR-encoded name and
 * variant strings, a load type byte, little-endian 32-bit length and hash fields, and a list of
 * assets, each with its own dependency list. The output holds ResourceNameList, with one object
 * per resource in file order, and dependencyAssetNames, which maps each asset name to its
 * dependencies.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VersionListParser {

	public static byte[] encodeInt(int value) {
		return intToBytes(value);
	}

	/**
	 * Decodes all of bytes as UTF-8; null throws.
	 */
	public static String readString(byte[] bytes, int offset, int length) throws Exception {
		if (bytes == null) {
			throw new Exception("Value is invalid.");
		}
		String value = bytesToUtf8(bytes);
		return value;
	}

	/**
	 * Reads a one-byte unsigned length (0 to 255), then that many bytes, XORs them with bytes and
	 * decodes them as UTF-8. A zero length returns null, which the builders append as the text
	 * null.
	 */
	private static String readXorString(DataInputStream dataStream, byte[] bytes) throws Exception {
		String value = null;
		int length = dataStream.readUnsignedByte();
		byte[] valueBytes = new byte[length];
		if (length > 0) {
			for (int i = 0; i < length; ++i) {
				valueBytes[i] = dataStream.readByte();
			}

			valueBytes = xorBytes(valueBytes, bytes, length);
			value = readString(valueBytes, 0, length);

		}
		return value;
	}

	public static String parseVersionList(byte[] i) throws Exception {
		char[] all_str = new char[] {'E', 'L', 'V'};

		String name = null;
		String vv = null;
		int loadType = 0;
		int length = 0;
		int hashCode = 0;
		int zipLength = 0;
		int zipHashCode = 0;
		int assetNamesCount = 0;
		String assetName = null;
		int dependencyAssetNamesCount = 0;
		String dependencyAssetName = null;

		StringBuffer resourceNameList = new StringBuffer();
		StringBuffer dependencyAssetNames = new StringBuffer();
		StringBuffer resourceGroup = new StringBuffer();

		if (i != null && i.length != 0) {
			ByteArrayInputStream byteslArrayInputStream = null;
			DataInputStream dataInputStream = null;

			try {
				try {
					byteslArrayInputStream = new ByteArrayInputStream(i);
					dataInputStream = new DataInputStream(byteslArrayInputStream);

					char[] j = new char[] {0, 0, 0};

					j[0] = (char) dataInputStream.readByte();
					j[1] = (char) dataInputStream.readByte();
					j[2] = (char) dataInputStream.readByte();

					// the list starts with the header "ELV" and version 0
					if (j[0] != all_str[0] || j[1] != all_str[1] || j[2] != all_str[2]) {
						throw new Exception("Version list header is invalid.");
					}

					byte m = dataInputStream.readByte();
					if (m != 0) {
						throw new Exception("Version list version is invalid.");
					}

					// resource names are XOR-encoded with this key, asset names with the resource's hash code
					byte[] key = readBytes(dataInputStream, 4);
					// Discards an encoded string and two 32-bit fields that come before the
					// resource count.
					readXorString(dataInputStream, key);
					readInt32(dataInputStream);
					readInt32(dataInputStream);
					int totalCount = readInt32(dataInputStream);

					for (int k = 0; k < totalCount; ++k) {
						name = readXorString(dataInputStream, key);
						vv = readXorString(dataInputStream, key);
						// readByte is signed, so a stored 0xFF gives -1.
						loadType = dataInputStream.readByte();
						length = readInt32(dataInputStream);
						hashCode = readInt32(dataInputStream);
						// Asset and dependency names both use the little-endian bytes of this
						// resource's hash code as their XOR key.
						byte[] p = encodeInt(hashCode);
						zipLength = readInt32(dataInputStream);
						zipHashCode = readInt32(dataInputStream);
						assetNamesCount = readInt32(dataInputStream);
						if (resourceNameList.length() > 0) {
							resourceNameList.append(",");
						}

						resourceNameList.append("{\"name\":\"").append(name).append("\",");
						resourceNameList.append("\"variant\":\"").append(vv).append("\",");
						// loadType is written as a quoted string, while the numeric fields after
						// it are bare JSON numbers.
						resourceNameList.append("\"loadType\":\"").append(loadType).append("\",");
						resourceNameList.append("\"length\":").append(length).append(",");
						resourceNameList.append("\"hashCode\":").append(hashCode).append(",");
						resourceNameList.append("\"zipLength\":").append(zipLength).append(",");
						resourceNameList.append("\"zipHashCode\":").append(zipHashCode).append(",");
						resourceNameList.append("\"assetNamesCount\":").append(assetNamesCount).append(",");
						resourceNameList.append("\"assetNames\":[");

						int q;
						int s;
						for (q = 0; q < assetNamesCount; ++q) {
							assetName = readXorString(dataInputStream, p);
							if (q > 0) {
								resourceNameList.append(",");
							}

							resourceNameList.append("\"").append(assetName).append("\"");
							// Every asset, across all resources, adds one key to the shared
							// dependencyAssetNames object, so a name repeated in two resources
							// appears twice.
							if (dependencyAssetNames.length() > 0) {
								dependencyAssetNames.append(",");
							}

							dependencyAssetNames.append("\"").append(assetName).append("\":[");
							dependencyAssetNamesCount = readInt32(dataInputStream);

							for (s = 0; s < dependencyAssetNamesCount; ++s) {
								dependencyAssetName = readXorString(dataInputStream, p);
								if (s > 0) {
									dependencyAssetNames.append(",");
								}

								dependencyAssetNames.append("\"" + dependencyAssetName + "\"");
							}

							dependencyAssetNames.append("]");
						}

						resourceNameList.append("]}");
					}

					StringBuffer result = new StringBuffer();
					result.append("{\"ResourceNameList\":[").append(resourceNameList).append("],");
					result.append("\"dependencyAssetNames\":{").append(dependencyAssetNames).append("},");
					result.append("\"resourceGroup\":[").append(resourceGroup).append("]}");
					return result.toString();
				} catch (Exception i1) {
					throw new Exception("Parse version list exception:" + i1.getMessage());
				}
			} finally {
				if (byteslArrayInputStream != null) {
					try {
						byteslArrayInputStream.close();
					} catch (IOException a) {
						a.printStackTrace();
					}
				}
			}
		} else {
			// Null or empty input is rejected before any stream is created.
			throw new Exception("byte is null");
		}
	}

	/**
	 * Little-endian, unlike DataInputStream.readInt: bytes 01 00 00 00 give 1, and 00 01 00 00
	 * give 256.
	 */
	public static int readInt32(DataInputStream dataStream) throws IOException {
		int value = 0;
		value |= dataStream.readUnsignedByte();
		value |= dataStream.readUnsignedByte() << 8;
		value |= dataStream.readUnsignedByte() << 16;
		value |= dataStream.readUnsignedByte() << 24;
		return value;
	}

	/**
	 * Reads exactly length bytes and throws EOFException if the stream ends first.
	 */
	public static byte[] readBytes(DataInputStream dataStream, int length) throws IOException {
		int i = 0;
		byte[] value = new byte[length];

		for (i = 0; i < length; ++i) {
			value[i] = dataStream.readByte();
		}

		return value;
	}

	/**
	 * XORs in place and returns the same array, cycling through the key, so a 6-byte value with a
	 * 4-byte key uses key indices 0,1,2,3,0,1. An n outside 0..length covers the whole array. A
	 * null value returns null; a null or empty key throws.
	 */
	public static byte[] xorBytes(byte[] bytes, byte[] bytes1, int n) throws Exception {
		if (bytes == null) {
			return null;
		} else if (bytes1 == null) {
			throw new Exception("Code is invalid.");
		} else {
			int i_bytes_length = 0;
			i_bytes_length = bytes1.length;

			if (i_bytes_length <= 0) {
				throw new Exception("Code length is invalid.");
			}

			int bytes_length = 0;
			bytes_length = bytes.length;

			if (n < 0 || n > bytes_length) {
				n = bytes_length;
			}

			int i = 0;

			for (int i_bytes_length1 = 0; i < n; ++i) {
				byte x = bytes[i];
				x = (byte) (x ^ bytes1[i_bytes_length1]);
				i_bytes_length1 = (i_bytes_length1 + 1) % i_bytes_length;
				bytes[i] = x;
			}

			return bytes;
		}
	}

	/**
	 * Inverse of readInt32: 256 becomes 00 01 00 00.
	 */
	public static byte[] intToBytes(int value) {
		byte[] result = new byte[4];
		result[0] = (byte) (value & 255);
		result[1] = (byte) (value >> 8 & 255);
		result[2] = (byte) (value >> 16 & 255);
		result[3] = (byte) (value >> 24 & 255);
		return result;
	}

	public static String bytesToUtf8(byte[] bytes) throws Exception {
		if (bytes == null) {
			throw new Exception("Value is invalid.");
		} else {
			String value = new String(bytes, "UTF-8");
			return value;
		}
	}

}
