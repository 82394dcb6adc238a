/*
 * Encodes and decodes a tagged value list whose layout is a one-byte marker, a two-byte big-endian
 * value count, then each value. An int is tag 2 plus four bytes; a string is tag 3 plus an
 * unsigned short length and UTF-8 bytes. Each instance works in one direction only: the byte-array
 * constructor sets up reading, and the no-argument one sets up writing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MessageBuffer {

	private ByteArrayInputStream inBuffer;
	private DataInputStream in;
	private ByteArrayOutputStream outBuffer;
	private DataOutputStream out;

	private int count;
 
	public MessageBuffer(byte[] buff) {
		try {
			inBuffer = new ByteArrayInputStream(buff);
			in = new DataInputStream(inBuffer);
			// Skips the three header bytes without checking the marker or count.
			in.readByte();
			in.readShort();
			inBuffer.mark(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public MessageBuffer() {
		try {
			outBuffer = new ByteArrayOutputStream();
			out = new DataOutputStream(outBuffer);
			// Writes marker 5 and a zero count placeholder that finish overwrites.
			out.writeByte(5);
			out.writeShort(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
 
	/**
	 * Any tag other than 2 throws, so values must be read in the order and types they were
	 * written.
	 */
	public int readInt() {
		try {
			if(in.readByte() == 2){
				return in.readInt();
			}else{
				throw new RuntimeException("invalid integer value");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String readString() {
		try {
			if(in.readByte() == 3){
				// Lengths run 0 to 65535, read as unsigned.
				int len = in.readUnsignedShort() & 0xffff;
				byte[] bytes = new byte[len];
				in.readFully(bytes, 0, len);
				return new String(bytes, "utf-8");
			}else{
				throw new RuntimeException("invalue string");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void writeInt(int value) {
		try {
			out.writeByte(2);
			out.writeInt(value);
			count++;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	public void writeString(String value) {
		try {
			out.writeByte(3);
			byte[] bytes = value.getBytes("utf-8");
			int len = bytes.length;
			out.writeShort(len & 0xffff);
			out.write(bytes);
			count++;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Patches the value count big-endian into bytes 1 and 2; for example, a count of 300 gives
     * data[1]=1 and data[2]=44.
     */
    public byte[] finish() {
    	byte[] data = outBuffer.toByteArray();
    	data[2] = (byte)(count & 0xff);
    	data[1] = (byte)(count >> 8);
    	return data;
    }
}
