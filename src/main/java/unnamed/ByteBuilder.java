/*
 * Accumulates bytes in a ByteBuffer that grows on demand, with length counting the bytes written
 * and matching the buffer position. Reads are checked against length rather than capacity, so
 * spare capacity is never read. Bits are numbered from the lowest bit of byte 0 upward, so bit 9
 * is the second-lowest bit of byte 1. setBit edits bytes in place without moving the position.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
 * A growable byte buffer with bit-level read and write helpers.
 *
 * None of the bit methods update the offset passed by index; the int[] based readers advance
 * the offset they are given.
 */
class ByteBuilder {
  private ByteBuffer buffer;
  /**
   * byteAt, copyRange and the bit methods reject any index at or past this count.
   */
  private int length;

  public ByteBuilder(int capacity) {
    buffer = ByteBuffer.allocate(capacity);
    length = 0;
  }

  public int getLength() {
    return length;
  }

  public byte byteAt(int index) {
    if (index < 0 || length <= index) {
      throw new IndexOutOfBoundsException(
            String.format("Bad index: index=%d, length=%d", index, length));
    }
    return buffer.get(index);
  }

  private void resize(int targetLength) {
    ByteBuffer newBuffer = ByteBuffer.allocate(targetLength);
    // The old position is restored after the copy so the next put continues right after the
    // written bytes.
    int cachePosition = buffer.position();
    ((Buffer) buffer).position(0);
    newBuffer.put(buffer);
    ((Buffer) newBuffer).position(cachePosition);
    buffer = newBuffer;
  }

  public void writeByte(int value) {
    if (buffer.capacity() < length + 1) {
      // Growth adds 1024 spare bytes: with length 10 and capacity 10, the next write grows the
      // buffer to 1034.
      resize(length + 1024);
    }
    buffer.put((byte) value);
    length++;
  }

  public void writeBytes(byte[] values) {
    if (buffer.capacity() < length + values.length) {
      resize(length + values.length + 1024);
    }
    buffer.put(values);
    length += values.length;
  }

  public void writeBytesRange(byte[] values, int offset, int count) {
    if (buffer.capacity() < length + count) {
      resize(length + count + 1024);
    }
    buffer.put(values, offset, count);
    length += count;

  }

  public void writeFromBuffer(ByteBuilder other, int offset, int count) {
    // offset indexes the other builder's backing array directly and is not checked against its
    // length.
    writeBytesRange(other.buffer.array(), offset, count);
  }

  public byte[] toArrayFrom(int beginIndex) {
    return copyRange(beginIndex, getLength());
  }

  public byte[] copyRange(int beginIndex, int endIndex) {
    int toCopy = endIndex - beginIndex;
    // Throws when the end comes before the start, the start is negative or the end passes length.
    // An empty range yields an empty array.
    if (toCopy < 0 || beginIndex < 0 || length < endIndex) {
      throw new IllegalArgumentException(
            String.format("Bad range: beginIndex=%d, endIndex=%d, length=%d",
                  beginIndex, endIndex, length));
    }

    byte[] result = new byte[toCopy];
    if (toCopy != 0) {
      System.arraycopy(buffer.array(), beginIndex, result, 0, toCopy);
    }
    return result;
  }

  /**
   * Position and length return to 0 while capacity and old bytes stay; byteAt can no longer reach
   * the old bytes because length is 0.
   */
  public void clear2() {
    ((Buffer) buffer).clear();
    ((Buffer) buffer).position(0);
    length = 0;
  }

  public void keepLast(int newLength) {
    if (length <= newLength) {
      return;
    }
    int cachedLength = length;
    // Copies the trailing newLength bytes into an exactly sized array, so capacity drops to
    // newLength and the next write resizes.
    byte[] temp = copyRange(getLength() - newLength, cachedLength);
    buffer = ByteBuffer.wrap(temp);
    ((Buffer) buffer).position(temp.length);
    length = temp.length;
  }

  public boolean getBit(int index) {
    int byteOffset = index / 8;
    int bitOffset = index % 8;
    int mask = 1 << bitOffset;
    return (byteAt(byteOffset) & mask) != 0;
  }

  public int readBitsAt(int startBit, int amount) {
    int result = 0;
    int nextValue = 1;
    for (int i = 0; i < amount; i++) {
      if (getBit(startBit + i)) {
        result += nextValue;
      }
      nextValue *= 2;
    }
    return result;
  }

  public int readBitsAtReversed(int startBit, int amount) {
    int result = 0;
    int nextValue = 1;
    // Reverse order makes the first bit the most significant. With byte 0x02, readBitsAt(1, 2) is
    // 1 while readBitsAtReversed(1, 2) is 2.
    for (int i = amount - 1; i >= 0; i--) {
      if (getBit(startBit + i)) {
        result += nextValue;
      }
      nextValue *= 2;
    }
    return result;
  }

  public boolean readBit(int[] offset) {
    boolean result = getBit(offset[0]);
    offset[0]++;
    return result;
  }

  public int readBits(int[] offset, int amount) {
    int result = readBitsAt(offset[0], amount);
    offset[0] += amount;
    return result;
  }

  public void setBit(int index, boolean value) {
    int byteOffset = index / 8;
    int bitOffset = index % 8;
    byte byteValue = byteAt(byteOffset);
    if (value) {
      byteValue = (byte) ((1 << bitOffset) | byteValue);
    } else {
      byteValue = (byte) (~(1 << bitOffset) & byteValue);
    }
    // This absolute put leaves position and length unchanged, so setBit can only edit bytes
    // already written.
    buffer.put(byteOffset, byteValue);
  }

  public void clearBit(int index) {
    setBit(index, false);
  }
}
