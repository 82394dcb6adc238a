/*
 * Keeps one TCP connection alive on a daemon thread and reconnects after any failure, waiting
 * reconnectDelay between tries. Each pass of the inner loop queues a heartbeat if nothing was sent
 * for heartbeatInterval, writes all queued outgoing frames, and moves any fully arrived packets
 * into the receive queue. The two queues are the only hand-off with other threads, and each is
 * guarded by its own monitor. The listener hears CONNECTED after each connect, RECONNECTED after
 * each drop, and CLOSED once when the thread ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Deque;
import java.util.LinkedList;

public final class TcpClient implements Runnable {
	/**
	 * Eight zero bytes, which read as a header with type 0 and length 0; readPackets skips
	 * incoming type-0 headers.
	 */
	public static final byte[] heartbeat = new byte[8];
	/**
	 * Returned by pollReceived when nothing is queued, so callers never receive null.
	 */
	public static final byte[] EMPTY = new byte[0];
	private Deque<byte[]> sendQueue = new LinkedList<byte[]>();
	private Deque<byte[]> receiveQueue = new LinkedList<byte[]>();
	private boolean running = true;
	/**
	 * Time data was last queued for sending; the heartbeat fires only after heartbeatInterval
	 * passes without an enqueue.
	 */
	private long lastActiveTime;
	private Thread thread;
	
	private String host;
	private int port;
	private long connectTimeout;
	private long heartbeatInterval;
	private int reconnectDelay;
	private ConnectionListener2 listener;
	
	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;
	
	/**
	 * Together with packetType and packetLength, this keeps a parsed header across calls until its
	 * whole body has arrived.
	 */
	private boolean readingBody;
	private int packetType;
	private int packetLength;
	private long lastTouchTime;
		
	public TcpClient(ConnectConfig config, ConnectionListener2 listener) {
		this.host = config.getAddress();
		this.port = config.getPort();
		// The same value serves as the connect timeout and the read timeout.
		this.connectTimeout = config.getOverTime();
		this.heartbeatInterval = config.getKeepTime();
		this.reconnectDelay = config.getReconnect();
		this.listener = listener;
	}

	public void setLastTouchTime(long lastTouchTime) {
		this.lastTouchTime = lastTouchTime;
	}

	public synchronized void start() {
		if (thread != null) {
			System.err.println("already running");
			return;
		}
		running = true;
		// Starting the clocks now makes the first heartbeat wait one full interval.
		this.lastActiveTime = System.currentTimeMillis();
		setLastTouchTime(lastActiveTime);
		thread = new Thread(null, this, "TCPSocket", 256 * 1024);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Interrupting the thread ends its sleep or reconnect wait; join then returns after run has
	 * reported CLOSED.
	 */
	public synchronized void stop() {
		if (thread == null) {
			System.err.println("already close");
			return;
		}
		running = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (Exception e) {
		}
		thread = null;
	}

	/**
	 * Always returns true. The bytes go out as given, so the caller supplies the framing, and
	 * queuing counts as activity that delays the heartbeat.
	 */
	public boolean enqueue(byte[] data) {
		lastActiveTime = System.currentTimeMillis();
		synchronized (sendQueue) {
			sendQueue.addLast(data);
		}
		return true;
	}

	/**
	 * Returns the oldest packet first, or EMPTY.
	 */
	public byte[] pollReceived() {
		byte[] buffer = null;
		synchronized (receiveQueue) {
			if (receiveQueue.size() > 0)
				buffer = receiveQueue.removeFirst();
		}
		if (buffer == null)
			buffer = EMPTY;
		return buffer;
	}

	private void writeInt(byte[] buffer, int offset, int val) {
		buffer[offset++] = (byte) ((val >>> 24) & 0xff);
		buffer[offset++] = (byte) ((val >>> 16) & 0xff);
		buffer[offset++] = (byte) ((val >>> 8) & 0xff);
		buffer[offset++] = (byte) ((val >>> 0) & 0xff);
	}

	private void flushSendQueue() throws IOException {
		while (true) {
			byte[] data = null;
			synchronized (sendQueue) {
				if (sendQueue.size() <= 0)
					break;
				// Items are taken under the lock but written outside it, so enqueue is never
				// blocked behind socket I/O.
				data = sendQueue.removeFirst();
			}
			output.write(data);
			output.flush();
		}
	}

	/**
	 * Stored packets are the four-byte type followed by the body, with the length word dropped; a
	 * header of type 7 and length 10 gives a 14-byte buffer.
	 */
	private void readPackets() throws IOException {
		while (input.available() > 0) {
			setLastTouchTime(System.currentTimeMillis());
			if (!readingBody) {
				// An incomplete header is left in the stream for the next pass.
				if (input.available() < 8)
					break;
				packetType = input.readInt();
				packetLength = input.readInt();
				// A bad length throws IOException, which drops and re-opens the connection.
				if (packetLength < 0 || packetLength > Integer.MAX_VALUE - 8)
					throw new IOException("invalid packet length: " + packetLength);
				// Type 0 (a heartbeat) has no body, so parsing moves on to the next header.
				if(packetType == 0){
					continue;
				}
				readingBody = true;
			}
			if (readingBody) {
				if (input.available() < packetLength)
					break;
				// Waiting for the whole body first keeps partial packets out of the receive queue.
				byte[] buffer = new byte[4+packetLength];
				writeInt(buffer, 0, packetType);
				input.read(buffer, 4, packetLength);
				synchronized (receiveQueue) {
					receiveQueue.addLast(buffer);
				}
				readingBody = false;
			}
		}
	}

	@Override
	public void run() {
		try{
		while (running) {
			try {
				// The host is resolved again on every connection attempt.
				InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(host), port);
				socket = new Socket();
				socket.setSendBufferSize(0x10000);
				socket.setReceiveBufferSize(0x10000);
				socket.setTcpNoDelay(true);
				// Per Socket, a value of 0 means no timeout for either the connect or reads.
				int timeout = (int)connectTimeout;
				socket.setSoTimeout(timeout);
				socket.connect(addr, timeout);
				output = new DataOutputStream(socket.getOutputStream());
				input = new DataInputStream(socket.getInputStream());
				if (listener != null)
					listener.onStateChanged(ConnectionListener2.ConnectState.CONNECT_CONNECTED);
				while (running) {
					long t = System.currentTimeMillis();
					// Example: with a 5000 ms interval and last activity at 10000, time 15001
					// gives 10001 > 10000, so a heartbeat is queued.
					if ((t - heartbeatInterval) > lastActiveTime) {
						lastActiveTime = t;
						synchronized (sendQueue) {
							sendQueue.addLast(heartbeat);
						}
					}

					// Sending before reading lets a queued heartbeat go out on the same pass.
					flushSendQueue();
					readPackets();
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace(System.err);
			} catch (IOException e) {
				e.printStackTrace(System.err);
			} catch (Exception e) {
				e.printStackTrace(System.err);
				// Only unexpected exceptions zero the activity clocks; interrupts and I/O errors
				// leave them for the reset below.
				this.lastActiveTime = 0;
				setLastTouchTime(0);
			} finally {
				try {
					if (socket != null)
						socket.close();
				} catch (Exception e2) {
					e2.printStackTrace(System.err);
				}
				// Clearing the streams ensures no later pass uses a closed socket.
				socket = null;
				output = null;
				input = null;
			}
			// A stop request ends here without reporting RECONNECTED.
			if (!running)
				break;
			// RECONNECTED is reported before the delay and the next attempt, and CONNECTED follows
			// only if that attempt succeeds.
			lastActiveTime = System.currentTimeMillis();
			setLastTouchTime(lastActiveTime);
			if (listener != null)
				listener.onStateChanged(ConnectionListener2.ConnectState.CONNECT_RECONNECTED);
			// An interrupt during this wait exits through the outer catch.
			Thread.sleep(reconnectDelay);
		}
		} catch (InterruptedException e) {
			e.printStackTrace(System.err);
		}
		// Reached once when the thread ends, whether through stop or an interrupt during the
		// reconnect wait.
		if (listener != null)
			listener.onStateChanged(ConnectionListener2.ConnectState.CONNECT_CLOSED);
	}
}
