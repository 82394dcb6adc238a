package unnamed;

import java.util.Arrays;

/**
 * The fixed distance code of DEFLATE (RFC 1951, 3.2.6): 5 bits for every symbol.
 */
class FixedDistanceTable {

  private static final HuffmanTable TABLE;

  static {
    // All 32 five-bit codes are built, but readDistance rejects symbols 30 and 31.
    int[] lengths = new int[32];
    Arrays.fill(lengths, 5);
    TABLE = new HuffmanTable(lengths);
  }

  public static HuffmanTable get() {
    return TABLE;
  }
}
