/*
 * Builds the shared fixed literal/length table once, in a static initializer.
 */
package unnamed;

/**
 * The fixed literal/length code of DEFLATE (RFC 1951, 3.2.6).
 */
class FixedLiteralTable {

  private static final HuffmanTable TABLE;

  static {
    int[] lengths = new int[288];
    for (int i = 0; i < 288; i++) {
      // Symbols 0..143 take 8 bits, 144..255 take 9, 256..279 take 7, and 280..287 take 8.
      lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
    }
    TABLE = new HuffmanTable(lengths);
  }

  public static HuffmanTable get() {
    return TABLE;
  }
}
