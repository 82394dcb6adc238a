/*
 * Decodes tagged values from a byte buffer that is fed one message at a time, and lends out
 * Variants from a static pool shared by every reader. feed copies the bytes in and rewinds the
 * stream, and readValue then walks them through a DataInputStream in big-endian order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class MessageReader
{

	/**
	 * 6 * 1024 * 4 = 24576 pooled values; the budget call reserves 28 bytes for each, 688128 in
	 * all.
	 */
	private static Variant pool[] = new Variant[6 * 1024 * 4];
	private static int nextIndex;

	static
	{
		MemoryBudget.allocate(pool.length * 28);
		for (int i = 0; i < pool.length; i++)
		{
			pool[i] = new Variant();
		};
	}

	private DataInputStream dataIn;
	private int payloadLength;
	private ReadBuffer byteStream;
	private byte buffer[];

	public MessageReader(int size)
	{
		buffer = new byte[size];
		byteStream = new ReadBuffer(buffer);
		dataIn = new DataInputStream(byteStream);
	}

	/**
	 * Values are handed out round-robin, so after 24576 more calls the same object is reset and
	 * lent again; a value stays intact only until the pool wraps.
	 */
	public static Variant acquire()
	{
		Variant value = pool[nextIndex++];
		// A pooled value may still hold an earlier array's items.
		value.reset();
		if (nextIndex >= pool.length)
		{
			nextIndex = 0;
		}
		return value;
	}

	public int getPayloadLength()
	{
		return payloadLength;
	}

	public String readString() throws IOException
	{
		return dataIn.readUTF();
	}

	public byte readByte() throws IOException
	{
		return dataIn.readByte();
	}

	public Variant readValue(Variant value) throws IOException
	{
		// The tag byte means 1 boolean, 2 int, 7 float, 3 string, 5 array; any other tag resets
		// value and reads nothing more.
		byte sessionId = readByte();
		switch(sessionId)
		{
		case 1:
			value.setBoolean(readBoolean());
			break;
		case 2:
			value.setInt(readInt());
			break;
		case 7:
			value.setFloat(readFloat());
			break;
		case 3:
			value.setString(readString());
			break;
		case 5:
			// Items are appended after whatever the array already holds; a negative count reads no
			// items.
			ObjectList list = value.getArray();
			short length = readShort();
			for (int i = 0; i < length; i++)
			{
				Variant node = readValue(acquire());
				list.add(node);
			}
			break;
		default:
			value.reset();
			return value;
		};
		return value;
	}

	public void setPayloadLength(int payloadLength)
	{
		this.payloadLength = payloadLength;
	}

	public void feed(byte value[], int offset, int length)
	{
		// length must fit the buffer size given to the constructor, otherwise arraycopy throws.
		System.arraycopy(value, offset, buffer, 0, length);
		byteStream.resetTo(length);
	}

	public short readShort() throws IOException
	{
		return dataIn.readShort();
	}

	public float readFloat() throws IOException
	{
		return dataIn.readFloat();
	}

	public int readInt() throws IOException
	{
		return dataIn.readInt();
	}

	public boolean readBoolean() throws IOException
	{
		return dataIn.readBoolean();
	}

	class ReadBuffer extends ByteArrayInputStream
	{

		public ReadBuffer(byte data[])
		{
			super(data);
		}

		public void resetTo(int length)
		{
			// Moving count makes the stream end at the fed length, so no bytes left over from a
			// longer earlier message can be read.
			this.count = length;
			this.pos = 0;
			this.mark = 0;
		}
	};
}
