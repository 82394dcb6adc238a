package unnamed;

class Inflater {

  /*
   * Inflate an input sequence of bits in the DEFLATE algorithm
   *
   * Each sequence of bits has the structure:
   * <ul>
   *  <li> 1 Bit denotes whether the current block is final</li>
   *  <li> 2 Bits denote the type of the block, which will correspond to one of the
   *    <i>inflate*Block</i> methods </li>
   *  <li> The body of the block will depend on the type of the block</li>
   *  <li> Blocks can be repeated, and the final bit of the sequence should denote the end of
   *    the entire block</li>
   * </ul>
   */
  public static void inflate(ByteBuilder input, ByteBuilder result) throws InflateException {
    final int[] currentBitOffset = {0};
    while (inflateBlock(input, currentBitOffset, result)) ;
  }

  // Returns true only if the current is not the final block and input remains
  private static boolean inflateBlock(ByteBuilder input, int[] currentBitOffset,
                                      ByteBuilder result) throws InflateException {
    boolean isFinal = input.readBit(currentBitOffset);
    switch (input.readBits(currentBitOffset, 2)) {
      /*
       *  No compression
       *  The next 16 bits give us the byte length of the block so the bytes are copied
       *  straight to the result
       */
      case 0:
        Inflater.inflateStoredBlock(input, currentBitOffset, result);
        break;
      /*
       *  Fixed Huffman
       *  Uses the fixed literal and distance tables with the shared symbol decoding that
       *  Dynamic Huffman also uses
       */
      case 1:
        Inflater.inflateFixedBlock(input, currentBitOffset, result);
        break;
      /*
       *  Dynamic Huffman
       *  Similar to Fixed Huffman but the tables are first read from the input
       */
      case 2:
        Inflater.inflateDynamicBlock(input, currentBitOffset, result);
        break;
      case 3:
      default:
        String message = String.format("[%s] Bad compression type '11' at the bit index '%d'.",
              Inflater.class.getSimpleName(), currentBitOffset[0]);
        throw new InflateException(message);
    }
    return !isFinal && input.getLength() > (currentBitOffset[0] / 8);
  }

  private static void inflateStoredBlock(ByteBuilder input, int[] currentBitOffset,
                                         ByteBuilder result) {
    int roundTo4 = (currentBitOffset[0] + 7) & (~7);
    int byteOffset = roundTo4 / 8;
    int len = (0xFF & input.byteAt(byteOffset)) +
          (0xFF & input.byteAt(byteOffset + 1)) * 256;
    byteOffset += 4; // Because len has two bytes and then nlen is also two bytes
    result.writeFromBuffer(input, byteOffset, len);
    byteOffset += len;
    currentBitOffset[0] = byteOffset * 8;
  }

  private static void inflateFixedBlock(ByteBuilder input, int[] currentBitOffset,
                                        ByteBuilder result) throws InflateException {
    HuffmanTable literal = FixedLiteralTable.get();
    HuffmanTable dist = FixedDistanceTable.get();
    inflateHuffmanSymbols(input, currentBitOffset, result, literal, dist);
  }

  private static void inflateDynamicBlock(ByteBuilder input, int[] currentBitOffset,
                                          ByteBuilder result) throws InflateException {
    HuffmanTable[] tables = new HuffmanTable[2];
    HuffmanDecoder.readTables(input, currentBitOffset, tables);
    HuffmanTable literal = tables[0], dist = tables[1];
    inflateHuffmanSymbols(input, currentBitOffset, result, literal, dist);
  }

  private static void inflateHuffmanSymbols(ByteBuilder input, int[] currentBitOffset,
                                            ByteBuilder result, HuffmanTable literal,
                                            HuffmanTable dist) throws InflateException {
    boolean blockFinished = false;
    while (!blockFinished) {
      int firstByte = literal.decodeSymbol(input, currentBitOffset);
      if (firstByte == 256) {
        blockFinished = true;
      } else if (firstByte < 0 || firstByte > 255) /* Length-distance pair */ {
        int length = HuffmanDecoder.readLength(input, currentBitOffset, firstByte);
        int distance = HuffmanDecoder.readDistance(input, currentBitOffset, dist);

        Inflater.copyBackReference(length, distance, result);
      } else {
        result.writeByte(firstByte);
      }
    }
  }

  private static void copyBackReference(int length, int backOffset, ByteBuilder result) {
    int resultLength = result.getLength();
    byte[] temp = new byte[length];
    for (int i = 0, j = resultLength - backOffset; i < length; i++, j++) {
      if(resultLength <= j) {
        j = resultLength - backOffset;
      }
      temp[i] = result.byteAt(j);
    }
    result.writeBytes(temp);
  }
}
