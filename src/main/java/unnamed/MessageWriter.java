/*
 * Encodes values into a growing byte buffer using the tags MessageReader decodes, plus tag 4 for
 * raw byte arrays. Writes accumulate until copyTo moves them into a caller's array and empties the
 * buffer for the next message. payloadLength is only stored here; PacketChannel puts the request
 * id in it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageWriter
{

	private DataOutputStream dataOut;
	private int payloadLength;
	private WriteBuffer buffer;

	public MessageWriter(int size)
	{
		buffer = new WriteBuffer(size);
		dataOut = new DataOutputStream(buffer);
	}

	public int getSize()
	{
		return buffer.getSize();
	}

	public void writeByte(int value) throws IOException
	{
		dataOut.writeByte(value);
	}

	public void writeInt(int value) throws IOException
	{
		dataOut.writeInt(value);
	}

	public int getPayloadLength()
	{
		return payloadLength;
	}

	public void writeFloat(float value) throws IOException
	{
		dataOut.writeFloat(value);
	}

	public void setPayloadLength(int payloadLength)
	{
		this.payloadLength = payloadLength;
	}

	public void writeValue(Variant value) throws IOException
	{
		// Each value is one tag byte followed by its data, and arrays recurse, so a list is a
		// short count followed by that many tagged items.
		switch(value.getType())
		{
		case 1:
			writeByte(1);
			writeBoolean(value.isTrue());
			break;
		case 2:
			writeByte(2);
			writeInt(value.asInt());
			break;
		case 7:
			writeByte(7);
			writeFloat(value.getFloat());
			break;
		case 3:
			writeByte(3);
			writeString(value.getString());
			break;
		case 4:
			writeByte(4);
			byte[] bytes = (byte[]) value.getObject();	
			// A byte array carries an int length, whereas an array of values carries only a short
			// count.
			writeInt(bytes.length);
			writeBytes(bytes);	
			break;
		case 5:
			writeByte(5);
			ObjectList list = value.getArray();
			// writeShort keeps only the low 16 bits of the size.
			writeShort(list.size());
			for (int i = 0; i < list.size(); i++)
			{
				writeValue((Variant) list.get(i));
			}
			break;
		default:
			// A type with no case becomes a lone 0 tag with no data.
			writeByte(0);
			break;
		};
	}

	public void writeString(String value) throws IOException
	{
		dataOut.writeUTF(value);
	}

	public void writeBoolean(boolean value) throws IOException
	{
		dataOut.writeBoolean(value);
	}

	public void writeBytes(byte[] bs) throws IOException {
		dataOut.write(bs);
	}

	/**
	 * startPos plus getSize() must fit in result; the reset that follows lets the next message
	 * start again at offset 0 of the same internal array.
	 */
	public void copyTo(byte result[], int startPos)
	{
		int size = buffer.getSize();
		System.arraycopy(buffer.getBytes(), 0, result, startPos, size);
		buffer.reset();
	}

	public void writeShort(int value) throws IOException
	{
		dataOut.writeShort(value);
	}

	class WriteBuffer extends ByteArrayOutputStream
	{

		public WriteBuffer(int size)
		{
			super(size);
		}

		public int getSize()
		{
			return this.count;
		}

		public byte[] getBytes()
		{
			// Returns the internal array itself, which can be longer than what was written; only
			// the first getSize() bytes are message data.
			return this.buf;
		}

		public void reset()
		{
			// Only the count is cleared; the old bytes stay until later writes overwrite them.
			this.count = 0;
		}
	};
}
