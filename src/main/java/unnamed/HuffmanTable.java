package unnamed;

/**
 * A canonical Huffman code of DEFLATE (RFC 1951, 3.2.2), built from the code length of each symbol.
 */
class HuffmanTable {

  private static final int MAX_BITS = 15;

  // counts[n]: number of codes of length n; symbols: symbols ordered by code.
  private final int[] counts = new int[MAX_BITS + 1];
  private final int[] symbols;

  public HuffmanTable(int[] codeLengths) {
    symbols = new int[codeLengths.length];
    for (int length : codeLengths) {
      // Each length must be 0-15; a larger one throws ArrayIndexOutOfBoundsException.
      counts[length]++;
    }
    // Length 0 marks an unused symbol, so it must not take a code.
    counts[0] = 0;
    int[] offsets = new int[MAX_BITS + 2];
    for (int n = 1; n <= MAX_BITS; n++) {
      // offsets[n] is the first slot for length-n symbols. For example, counts[1]=1 and
      // counts[2]=2 give offsets[2]=1 and offsets[3]=3.
      offsets[n + 1] = offsets[n] + counts[n];
    }
    for (int symbol = 0; symbol < codeLengths.length; symbol++) {
      if (codeLengths[symbol] != 0) {
        // Within one length, symbols stay in ascending order, as canonical codes require.
        symbols[offsets[codeLengths[symbol]]++] = symbol;
      }
    }
  }

  /** Reads one code, bit by bit from its most significant bit, and gives its symbol. */
  public int decodeSymbol(ByteBuilder input, int[] bitOffset) throws InflateException {
    int code = 0, first = 0, index = 0;
    for (int n = 1; n <= MAX_BITS; n++) {
      // Stops once the bit offset passes the last byte, and then reports a bad code.
      if (input.getLength() <= bitOffset[0] / 8) {
        break;
      }
      code |= input.readBit(bitOffset) ? 1 : 0;
      int count = counts[n];
      // Length-n codes run from first to first + count - 1, so code - first is the rank among
      // them.
      if (code - first < count) {
        return symbols[index + code - first];
      }
      index += count;
      // The first code of the next length is (first + count) << 1.
      first = (first + count) << 1;
      code <<= 1;
    }
    throw new InflateException("Bad Huffman code at the bit index '" + bitOffset[0] + "'.");
  }
}
