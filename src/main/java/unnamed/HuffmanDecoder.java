/*
 * Static steps used by an inflater: readTables turns a dynamic block header into two
 * HuffmanTables, while readLength and readDistance turn symbols into match values. All share the
 * caller's one-element bit cursor, which each read advances, so calls must follow stream order.
 */
package unnamed;

/**
 * Reads the dynamic Huffman tables and the length and distance values of DEFLATE (RFC 1951).
 */
class HuffmanDecoder {

  /**
   * The order in which the header lists the code lengths of the code-length alphabet.
   */
  private static final int[] CODE_LENGTH_ORDER =
        {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
  /**
   * Base match length per symbol 257..285, plus LENGTH_EXTRA bits; e.g. symbol 266 is 13 plus 1
   * bit, giving 13 or 14.
   */
  private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27,
        31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
  private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3,
        3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
  /**
   * Base distance per symbol 0..29, plus DISTANCE_EXTRA bits; symbol 4 covers 5..6.
   */
  private static final int[] DISTANCE_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97,
        129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385,
        24577};
  private static final int[] DISTANCE_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7,
        7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};

  /** Reads a dynamic block's literal/length table into tables[0] and its distance table into tables[1]. */
  public static void readTables(ByteBuilder input, int[] bitOffset, HuffmanTable[] tables)
        throws InflateException {
    // Header counts: 257..288 literal/length codes, 1..32 distance codes, 4..19 code-length codes.
    int literals = input.readBits(bitOffset, 5) + 257;
    int distances = input.readBits(bitOffset, 5) + 1;
    int codeLengthCodes = input.readBits(bitOffset, 4) + 4;
    int[] codeLengthLengths = new int[19];
    // Unlisted code-length symbols keep length 0, meaning unused.
    for (int i = 0; i < codeLengthCodes; i++) {
      codeLengthLengths[CODE_LENGTH_ORDER[i]] = input.readBits(bitOffset, 3);
    }
    HuffmanTable codeLengths = new HuffmanTable(codeLengthLengths);
    int[] lengths = new int[literals + distances];
    // Literal and distance lengths are read as one sequence, so a repeat may run from the literal
    // part into the distance part.
    for (int i = 0; i < lengths.length; ) {
      int symbol = codeLengths.decodeSymbol(input, bitOffset);
      if (symbol < 16) {
        lengths[i++] = symbol;
        continue;
      }
      int value = 0, repeat;
      if (symbol == 16) {
        // Symbol 16 copies the previous length 3..6 times; 17 writes 3..10 zeros and 18 writes
        // 11..138 zeros.
        if (i == 0) {
          throw new InflateException("Repeat code with no previous length.");
        }
        value = lengths[i - 1];
        repeat = 3 + input.readBits(bitOffset, 2);
      } else if (symbol == 17) {
        repeat = 3 + input.readBits(bitOffset, 3);
      } else {
        repeat = 11 + input.readBits(bitOffset, 7);
      }
      // A repeat past the declared count is rejected before anything is written.
      if (i + repeat > lengths.length) {
        throw new InflateException("Too many code lengths.");
      }
      while (repeat-- > 0) {
        lengths[i++] = value;
      }
    }
    int[] literalLengths = new int[literals];
    int[] distanceLengths = new int[distances];
    System.arraycopy(lengths, 0, literalLengths, 0, literals);
    System.arraycopy(lengths, literals, distanceLengths, 0, distances);
    tables[0] = new HuffmanTable(literalLengths);
    tables[1] = new HuffmanTable(distanceLengths);
  }

  /** The match length of a length symbol (257..285), with its extra bits. */
  public static int readLength(ByteBuilder input, int[] bitOffset, int symbol)
        throws InflateException {
    int index = symbol - 257;
    // Symbols below 257 or above 285 fall outside the 29-entry table.
    if (index < 0 || index >= LENGTH_BASE.length) {
      throw new InflateException("Bad length symbol '" + symbol + "'.");
    }
    return LENGTH_BASE[index] + input.readBits(bitOffset, LENGTH_EXTRA[index]);
  }

  /** The match distance: a distance symbol, then its extra bits. */
  public static int readDistance(ByteBuilder input, int[] bitOffset, HuffmanTable table)
        throws InflateException {
    int symbol = table.decodeSymbol(input, bitOffset);
    if (symbol >= DISTANCE_BASE.length) {
      throw new InflateException("Bad distance symbol '" + symbol + "'.");
    }
    return DISTANCE_BASE[symbol] + input.readBits(bitOffset, DISTANCE_EXTRA[symbol]);
  }
}
