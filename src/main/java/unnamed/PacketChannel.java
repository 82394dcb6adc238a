/*
 * Exchanges framed messages over a Connection, where each frame is an 8-byte header of two
 * big-endian ints followed by a body of encoded values. send encodes the content and writes the
 * request id and body length into the header. readInto pulls one frame, gunzips the body when the
 * second header int is nonzero, feeds MessageReader and decodes the reply. If the connect fails,
 * connection stays null: send then returns false and readInto resets its result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

public final class PacketChannel
{

	private static final int READ_BUFFER_SIZE = 128 * 1024;
	/**
	 * Shared by every channel; inflate returns this array itself, so its contents last only until
	 * the next inflate.
	 */
	private static final byte[] inflateBuffer = new byte[READ_BUFFER_SIZE];
	private Connection connection;
	private MessageWriter writer;
	private MessageReader reader;

	public PacketChannel(String host, int port, int connectTimeout, int readTimeout)
	{
		writer = new MessageWriter(16 * 1024);
		reader = new MessageReader(READ_BUFFER_SIZE);
		try
		{
			connection = new Connection(host, port, connectTimeout, readTimeout);
		}
		catch (Exception ioe)
		{
			connection = null;
		}
	}

	/**
	 * Big-endian: the bytes 00 00 01 02 give 258.
	 */
	public static int readInt(byte[] payload, int offset)
	{
		int b0 = (payload[offset++] & 0xff) << 24;
		int b1 = (payload[offset++] & 0xff) << 16;
		int b2 = (payload[offset++] & 0xff) << 8;
		int b3 = ((payload[offset++] & 0xff) << 0);
		return b0 | b1 | b2 | b3;
	}

	// Frame header: payload length, then data length (0 means the data is not compressed)
	private void receiveFrame()
	{
		if (connection == null)
		{
			// -1 marks no frame and 0 an empty frame; readInto checks these values before decoding
			// anything.
			reader.setPayloadLength(-1);
			return;
		}
		byte frame[] = connection.receive();
		if (frame == null)
		{
			reader.setPayloadLength(-1);
			return;
		};
		if (frame.length == 0)
		{
			reader.setPayloadLength(0);
			return;
		};
		if (frame.length < 8)
		{
			throw new ScriptException("Invaild message content");
		}
		reader.setPayloadLength(readInt(frame, 0));
		int compressedLength = readInt(frame, 4);

		if (compressedLength == 0)
		{
			if (frame.length - 8 > READ_BUFFER_SIZE)
			{
				throw new ScriptException("Invaild message content");
			}
			reader.feed(frame, 8, frame.length - 8);
			return;
		};

		if (compressedLength < 0 || compressedLength > inflateBuffer.length || compressedLength > READ_BUFFER_SIZE)
		{
			throw new ScriptException("Invaild message content");
		}

		// The nonzero second int is the number of inflated bytes to feed, which is why it is
		// checked against the buffer size.
		byte payload[] = inflate(frame, 8);
		reader.feed(payload, 0, compressedLength);
	}

	private void sendMessage(int requestId, Variant content)
	{
		try
		{
			writer.setPayloadLength(requestId);
			// Only arrays are encoded; a type-0 value is sent as an empty array (tag 5, count 0),
			// and any other type leaves the body empty.
			if (content.getType() == 5)
			{
				writer.writeValue(content);
			}
			else if (content.getType() == 0)
			{
				writer.writeByte(5);
				writer.writeShort(0);
			}
		}
		catch (Exception ioe)
		{
			throw new ScriptException("Send message error " + content);
		}
	}
 
	private void receiveValue(Variant result)
	{
		try
		{
			reader.readValue(result);
		}
		catch (Exception ioe)
		{
			throw new ScriptException("Rece message error " + reader.getPayloadLength());
		}
	}

	public static void writeInt(byte[] header, int offset, int value)
	{
		header[offset++] = (byte) (((value >>> 24) & 0xFF));
		header[offset++] = (byte) (((value >>> 16) & 0xFF));
		header[offset++] = (byte) (((value >>> 8) & 0xFF));
		header[offset++] = (byte) (((value >>> 0) & 0xFF));
	}

	public static byte[] inflate(byte[] input, int offset)
	{
		try
		{
			GZIPInputStream inflater = new GZIPInputStream(new ByteArrayInputStream(input, offset, input.length));
			int start = 0;
			int read;
			// Reads until end of stream or until the buffer is full; at that point the requested
			// length is 0, read returns 0 and the loop stops.
			while ((read = inflater.read(inflateBuffer, start, inflateBuffer.length - start)) > 0)
			{
				start += read;
			};
			inflater.close();
			return inflateBuffer;
		}
		catch (Exception ioe)
		{
			throw new ScriptException("Invaild message content");
		}
	}

	public void close()
	{
		writer = null;
		reader = null;
		if (connection != null)
			connection.close();
	}

	public void readInto(Variant result)
	{
		if (connection == null)
		{
			result.reset();
			return;
		};
		receiveFrame();
		if (reader.getPayloadLength() == -1)
		{
			result.reset();
			return;
		}
		if (reader.getPayloadLength() == 0)
		{
			result.setString("");
			return ;
		};

		// The status array starts as [1, first header int]. An array body appends its items after
		// these two, while any other body replaces the array with its own value.
		Variant statusKey = MessageReader.acquire();
		statusKey.setInt(1);
		Variant payloadLength = MessageReader.acquire();
		payloadLength.setInt(reader.getPayloadLength());
		ObjectList array = new ObjectList();
		array.add(statusKey);
		array.add(payloadLength);
		Variant status = MessageReader.acquire();
		status.setArray(array);;
		receiveValue(status);
		result.assign(status);
	}

	public boolean send(int requestId, Variant content)
	{
		if (connection == null)
		{
			return false;
		}
		sendMessage(requestId, content);
		// The first header int is the request id held by the writer and the second the body
		// length; copyTo then empties the writer for the next send.
		byte[] txFrame = new byte[writer.getSize() + 8];
		writeInt(txFrame, 0, writer.getPayloadLength());
		writeInt(txFrame, 4, txFrame.length - 8);
		writer.copyTo(txFrame, 8);
		return connection.send(txFrame);
	}
}
