/*
 * Encodes bytes as standard Base64 text using '+', '/' and '=' padding; a string is first turned
 * into bytes by Utf8Codec. encode reads the input six bits at a time through getSextet and maps
 * each sextet through the alphabet. It then pads to a multiple of four characters. Null input
 * returns null.
 */
package unnamed;

class Base64Encoder {

  private static final byte[] alphabet =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  public static String encodeString(String message) {
    return message == null ? null : Base64Encoder.encode(Utf8Codec.toBytes(message));
  }

  public static String encode(byte[] message) {
    if (message == null) {
      return null;
    }
    // The sextet count is rounded up, then rounded up again to whole groups of four. One byte
    // gives (8+5)/6 = 2 sextets and (2+3)/4*4 = 4 characters, so two '=' follow.
    final int encodingLength
          = ((((message.length * 8) + 5) / 6) + 3) / 4 * 4;
    final StringBuilder sb = new StringBuilder(encodingLength);
    int i = 0;
    int sextet;
    while ((sextet = getSextet(message, i)) >= 0) {
      sb.append((char) alphabet[sextet]);
      i += 6;
    }
    for (int fillLen = sb.length(); fillLen < encodingLength; fillLen++) {
      sb.append('=');
    }
    return sb.toString();
  }

  /**
   * Returns -1 once bitOffset passes the last byte. A missing following byte reads as zero bits.
   * The masks drop the sign bits that the signed bytes carry.
   */
  private static int getSextet(byte[] message, int bitOffset) {
    final int index = bitOffset / 8;
    if (message.length <= index) {
      return -1;
    }
    final int p, q;
    if (message.length - 1 == index) {
      p = message[index];
      q = 0;
    } else {
      p = message[index];
      q = message[index + 1];
    }
    final int bits = bitOffset % 24;
    final int s;
    // bits/6 picks the sextet's slot, 0 to 3, within a three-byte group.
    switch (bits / 6) {
      case 0:
        s = (p >> 2) & 0x3F;
        break;
      case 1:
        s = ((p << 4) & 0x30) | ((q >> 4) & 0x0F);
        break;
      case 2:
        s = ((p << 2) & 0x3C) | ((q >> 6) & 0x03);
        break;
      case 3:
        s = p & 0x3F;
        break;
      default:
        // never reach here
        s = 0;
        break;
    }
    return s;
  }
}
