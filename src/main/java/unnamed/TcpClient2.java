/*
 * Keeps one TCP connection on its own thread and exchanges length-prefixed frames through a send
 * queue and a receive queue shared with caller threads. About every 10 ms the loop queues a
 * heartbeat when one is due, then writes each queued frame as a 4-byte big-endian length followed
 * by EncryptedClient.encrypt output. It then reads complete frames, decrypts them and queues them.
 * send and receive never block, and they refuse work once nothing has arrived within
 * timeoutMillis. After any error, run zeroes both timestamps, so every later call reports a dead
 * link.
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

/**
 * TCP客户端
 */
final class TcpClient2 implements Runnable {
	/**
	 * This payload is queued on each heartbeat interval and is encrypted like any other frame.
	 */
	public final static byte[] HEARTBEAT_BYTES = new String("{\"mi\":100001}").getBytes();
	/**
	 * receive returns this shared instance for an empty queue, and callers test for it by
	 * reference.
	 */
	public final static byte[] EMPTY_BYTES = new String("{}").getBytes();
	private int frameLength;
	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;

	/**
	 * When true, the length header has been read and frameLength holds the body size that is still
	 * waiting for enough available bytes. Both values persist between polls, so a frame split
	 * across polls resumes where it stopped.
	 */
	private boolean readingFrame;
	private Deque<byte[]> sendQueue;
	private Deque<byte[]> receiveQueue;

	private boolean running;
	private String host;
	private int port;
	private long timeoutMillis;
	private long lastReceiveTime;
	private long lastSendTime;
	private long heartbeatIntervalMillis;
	private Thread thread;

	public TcpClient2(String host, int port, int timeoutMillis, int heartbeatIntervalMillis) {
		this.sendQueue = new LinkedList<byte[]>();
		this.receiveQueue = new LinkedList<byte[]>();
		this.running = true;
		this.host = host;
		this.port = port;
		this.timeoutMillis = timeoutMillis;
		this.heartbeatIntervalMillis = heartbeatIntervalMillis;
		// Both start at the current time, so send and receive work while the connection is being
		// made, for up to timeoutMillis.
		lastSendTime = System.currentTimeMillis();
		lastReceiveTime = lastSendTime;

		// The thread starts with a requested 256 KB stack, and it starts in the constructor, so
		// connecting begins immediately.
		thread = new Thread(null, this, "AdaGameTCP", 256 * 1024);
		thread.start();
	}

	/**
	 * interrupt wakes the 10 ms sleep in run, which exits through its catch block. join then
	 * waits, so the socket is closed by the time stop returns.
	 */
	public void stop() {
		running = false;
		thread.interrupt();

		try {
			thread.join();
		} catch (Exception ex) {

		}
	}

	/**
	 * 发送
	 * 
	 * @param bytes
	 */
	public boolean send(byte[] bytes) {
		boolean result = false;
		// With a 30000 ms timeout and the last receive 31 s ago, the message is not queued and
		// false is returned.
		if (System.currentTimeMillis() - lastReceiveTime <= timeoutMillis) {
			lastSendTime = System.currentTimeMillis();
			synchronized (sendQueue) {
				sendQueue.addLast(bytes);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 接收
	 */
	public byte[] receive() {
		byte[] bytes = null;
		if (System.currentTimeMillis() - lastReceiveTime <= timeoutMillis) {
			synchronized (receiveQueue) {
				if (receiveQueue.size() > 0)
					bytes = receiveQueue.removeFirst();
			}
			if (bytes == null) {
				bytes = EMPTY_BYTES;
			}
		}

		return bytes;
	}

	/**
	 * 对齐写入整数，（大端序）
	 * 
	 * @param bs
	 * @param o
	 * @param val
	 */
	private void writeInt(byte[] bs, int o, int val) {
		// Big-endian order matches DataInputStream.readInt; for example, 300 (0x12C) is written as
		// 00 00 01 2C.
		bs[o++] = (byte) (0xFF & (val >>> 24));
		bs[o++] = (byte) (0xFF & (val >>> 16));
		bs[o++] = (byte) (0xFF & (val >>> 8));
		bs[o++] = (byte) (0xFF & (val >>> 0));
	}

	private void flushSendQueue() throws IOException {
		while (true) {
			byte[] bytes;
			synchronized (sendQueue) {
				if (sendQueue.size() <= 0) {
					return;
				}
				bytes = sendQueue.removeFirst();
			}
			// Encryption happens at write time, so a key set after a message was queued still
			// applies to it.
			byte[] encBytes = EncryptedClient.encrypt(bytes);
			int encLength = encBytes.length;
			int sendSize = encLength + 4;
			byte[] sendBytes = new byte[sendSize];

			writeInt(sendBytes, 0, encLength);
			System.arraycopy(encBytes, 0, sendBytes, 4, encLength);
			output.write(sendBytes);
			output.flush();
		}
	}

	private void readFrames() throws IOException {
		while (input.available() > 0) {
			// Any available byte refreshes the receive time, even when it is only part of a frame.
			lastReceiveTime = System.currentTimeMillis();
			if (!readingFrame) {
				if (input.available() >= 4) {
					frameLength = input.readInt();
					// The accepted range is 1 to 5242880 bytes. The exception ends run, which
					// closes the socket.
					if (frameLength <= 0 || frameLength > 5 * 1024 * 1024) {
						// 大于5M不是合理的范围
						Error err = new Error(String.format("warnning:invalid length:%d", frameLength));
						System.out.println(err);
						throw new RuntimeException(err);
					}
					readingFrame = true;
				} else
					break;
			}

			// The body is read only once all of it is reported available. The loop below still
			// handles short reads.
			if (readingFrame && input.available() >= frameLength) {
				byte[] frameBytes = new byte[frameLength];
				int got = input.read(frameBytes);
				if (got > -1) {
					while (got < frameLength) {
						int recv = input.read(frameBytes, got, frameLength - got);
						if (recv > -1) {
							if (recv == 0) {
								System.out.println("warnning:read 0 byte");
							}

							got += recv;
							if (got == frameLength) {
								break;
							} else {
								System.out.println(String.format("request more data:recv:%d size:%d", got, frameLength));
								try {
									Thread.sleep(10);
								} catch (InterruptedException ex) {
									// ignored
								}
								continue;
							}
						} else {
							System.out.println("warnning:reach eof again");
							break;
						}
					}

					// The incomplete frame is discarded and the state is reset, so the next poll
					// reads a new length header.
					if (got < frameLength) {
						readingFrame = false;
						System.out.println(String.format("warnning:recesize:%d < size:%d", got, frameLength));
						break;
					} else {
						byte[] decBytes = EncryptedClient.decrypt(frameBytes);
						if (decBytes == null) {
							readingFrame = false;
							System.out.println("warnning:cann't decode data");
							break;
						} else {
							synchronized (receiveQueue) {
								receiveQueue.addLast(decBytes);
							}
							readingFrame = false;
						}
					}
				} else {
					readingFrame = false;
					System.out.println("warnning:reach eof");
					break;
				}
			} else {
				// 帧数据尚未到齐，等待下次读取
				break;
			}
		}
	}

	@Override
	public void run() {
		try {
			InetAddress addr = InetAddress.getByName(host);
			InetSocketAddress sockAddr = new InetSocketAddress(addr, port);

			socket = new Socket();
			socket.setSendBufferSize(256 * 1024);
			socket.setReceiveBufferSize(256 * 1024);
			socket.setTcpNoDelay(true);
			// Blocking reads and the connect attempt are both limited to timeoutMillis.
			socket.setSoTimeout((int)timeoutMillis);
			socket.connect(sockAddr, (int) timeoutMillis);
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());
			long lastBeatTime = System.currentTimeMillis();

			while (running) {
				long now = System.currentTimeMillis();
				if (now - lastBeatTime >= heartbeatIntervalMillis) {
					lastSendTime = now;
					synchronized (sendQueue) {
						sendQueue.addLast(HEARTBEAT_BYTES);
					}
					lastBeatTime = now;
				}
				flushSendQueue();
				readFrames();
				Thread.sleep(10);
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			// Zeroed timestamps make now minus lastReceiveTime exceed the timeout, so send returns
			// false and receive returns null from then on.
			lastSendTime = 0;
			lastReceiveTime = 0;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
			socket = null;
			output = null;
			input = null;
		}

		System.out.println("exit network thread");
	}
}
