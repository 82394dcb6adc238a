/*
 * Runs one polling thread that pulls raw packets from a TcpClient, decodes them into Message4
 * objects and passes each to the handler registered for its type, or to a fallback that prints it.
 * Outgoing messages are framed and queued on the same client. The client reference is shared
 * between caller threads and the polling thread under clientLock. start must come before send or
 * receive can do anything, and stop tears down the client before ending the thread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class MessageDispatcher implements Runnable {
	
	/**
	 * Cleared by stop so the run loop exits; the interrupt also cuts short its sleep.
	 */
	private boolean running = true;
	private HashMap<Integer, MessageHandler> handlers = new HashMap<Integer, MessageHandler>();
	private UnknownMessageHandler unknownHandler = new UnknownMessageHandler();
	/**
	 * Static, so every dispatcher decompresses into this one array; its 131072-byte size caps the
	 * accepted decompressed length.
	 */
	private static final byte[] receiveBuffer = new byte[128 * 1024];

	private TcpClient client;
	private Object clientLock = new Object();
	private Thread thread;
	
	private ConnectConfig config;
	private ConnectionListener2 listener;
	
	public MessageDispatcher(
			ConnectConfig config, List<MessageHandler> handlerList, ConnectionListener2 listener) {
		this.config = config;
		this.listener = listener;
		// Handlers returning null types are skipped; if two handlers list the same type, the later
		// one in the list wins.
		for (MessageHandler h : handlerList) {
			int[] messageTypes = h.getMessageTypes();
			if (messageTypes != null) {
				for (int t : messageTypes)
					handlers.put(t, h);
			}
		}
	}
	
	/**
	 * Big-endian decode; bytes 00 00 01 02 give 258.
	 */
	private int readInt(byte[] bytes, int offset) {
		return ((bytes[offset++] & 0xff) << 24) | 
				((bytes[offset++] & 0xff) << 16) | 
				((bytes[offset++] & 0xff) << 8) | 
				((bytes[offset++] & 0xff) << 0);
	}
	
	/**
	 * If the client cannot be created, client stays null but the thread still starts; readMessage
	 * then yields null and send returns false.
	 */
	public synchronized void start() {
		if (thread != null) {
			System.err.println("already running");
			return;
		}
		synchronized (clientLock) {
			try {
				client = new TcpClient(config, listener);
				client.start();
			} catch (Exception e) {
				client = null;
				System.err.println("Cann't create socket");
			}
		}
		running = true;
		// Runs this object's run loop on a thread that requests a 256 KB stack.
		thread = new Thread(null, this, "BusinesstManager", 256 * 1024);
		thread.start();
	}

	/**
	 * The client is stopped under the lock first, so no send or poll reaches it while the
	 * dispatcher thread is being joined.
	 */
	public synchronized void stop() {
		if (thread == null) {
			System.err.println("already close");
			return;
		}
		synchronized (clientLock) {
			if (client != null) {
				client.stop();
				client = null;
			}
		}
		running = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (Exception e) {
		}
		thread = null;
	}

	private boolean sendMessage(Message4 m) {
		if (client == null || m == null)
			return false;
		byte[] content = m.getContent();
		// Frame is type, content length, content; 5 content bytes give a 13-byte buffer with
		// length field 5.
		byte[] buffer = new byte[8 + content.length];
		writeInt(buffer, 0, m.getType());
		writeInt(buffer, 4, buffer.length - 8);
		System.arraycopy(content, 0, buffer, 8, content.length);
		synchronized (clientLock) {
			// Rechecks client under the lock because stop may have cleared it after the unlocked
			// check above.
			return client == null ? false : client.enqueue(buffer);
		}
	}
	
	public boolean send(Message4 m) {
		return sendMessage(m);
	}
	
	/**
	 * TcpClient buffers hold the packet type followed by the packet body, whose first four bytes
	 * are read here as the length word.
	 */
	private Message4 readMessage() {
		if (client == null)
			return null;
		byte[] buffer = null;
		synchronized (clientLock) {
			buffer = client == null ? null : client.pollReceived();
		}
		if (buffer == null || buffer.length == 0)
			return null;
		// An EMPTY buffer from pollReceived has already returned null above, so at least a type is
		// present here.
		int type = readInt(buffer, 0);
		int length = readInt(buffer, 4);
		// a length of 0 marks an uncompressed payload, otherwise it is the gunzipped size
		if (length == 0) {
			byte[] b = new byte[buffer.length - 8];
			System.arraycopy(buffer, 8, b, 0, b.length);
			return new Message4(type, b);
		} else {
			// A negative length, or one larger than the shared buffer, drops the message by
			// returning null.
			if (length < 0 || length > receiveBuffer.length)
				return null;
			byte[] b = gunzip(buffer, 8);
			// Copies the decompressed bytes out so the Message4 does not hold the shared static
			// buffer.
			byte[] r = new byte[length];
			System.arraycopy(b, 0, r, 0, r.length);
			return new Message4(type, r);
		}
	}
	
	@Override
	public void run() {
		try {
			while (running) {
				try {
					// A failure in decoding or in a handler is printed and the loop keeps polling.
					Message4 m = readMessage();
					if(m != null){
						MessageHandler h = handlers.get(m.getType());
						// The boolean returned by handle is not used.
						if(h != null)
							h.handle(m);
						else
							unknownHandler.handle(m);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
				// Polls every 10 ms; an interrupt from stop during this sleep ends the loop
				// through the outer catch.
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	private byte[] gunzip(byte[] buffer, int offset) {
		try {
			// ByteArrayInputStream clamps the length to the array end, so this reads from offset
			// to the last byte.
			GZIPInputStream gs = new GZIPInputStream(new ByteArrayInputStream(buffer, offset, buffer.length));
			int readCount = 0;
			int r = 0;
			// Stops at end of stream, or when the buffer is full and read returns 0.
			while ((r = gs.read(receiveBuffer, readCount, receiveBuffer.length - readCount)) > 0) {
				readCount += r;
			}
			gs.close();
			// Returns the shared array itself; readMessage relies on the header length, not
			// readCount, to know how much is valid.
			return receiveBuffer;
		} catch (Exception e) {
			throw new RuntimeException("Invaild message content");
		}
	}

	/**
	 * Big-endian encode, the inverse of readInt above.
	 */
	private void writeInt(byte[] buffer, int offset, int val) {
		buffer[offset++] = (byte) ((val >>> 24) & 0xff);
		buffer[offset++] = (byte) ((val >>> 16) & 0xff);
		buffer[offset++] = (byte) ((val >>> 8) & 0xff);
		buffer[offset++] = (byte) ((val >>> 0) & 0xff);
	}
}
