/*
 * Runs a loopback WebSocket listener on its own daemon thread, started by the constructor. The run
 * method binds a free loopback port, optionally opens a URL that carries that port as rmiport, and
 * then accepts clients one at a time. For each client it answers the upgrade handshake and buffers
 * bytes until one complete masked frame arrives. It stores that frame's text as lastMessage,
 * replies with a fixed JSON text frame and closes the connection. The fields status, lastMessage
 * and running are shared between the server thread and callers of stop, getStatus and
 * getLastMessage.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class WebSocketServer implements Runnable{

	/**
	 * Caps both the reassembly buffer and any declared payload length, at 131072 bytes.
	 */
	private static int maxFrameSize = 1024*128;
	private int port = 0;
	/**
	 * Stays -3 until run has bound the server socket.
	 */
	private int status = -3;// -2 start, -1 error, 0 success
	private String lastMessage = null;
	private boolean running = true;
	private String url = null;
	private String extraQuery = null;
	ServerSocket serverSocket = null;
	
	Thread serverThread = null;
	
	public WebSocketServer(String url, String extraQuery){
		this.url = url;
		this.extraQuery = extraQuery;
		// The thread starts before the constructor returns, so port and status are filled in
		// asynchronously.
		serverThread = new Thread(this);
		serverThread.setDaemon(true);
		serverThread.setName("WSServer");
		serverThread.start();
	}
	/**
	 * Clearing running alone would not end run, which is blocked in accept; closing the socket
	 * makes accept throw a SocketException, and run checks its message for "socket closed" to
	 * decide whether to report -1.
	 */
	public synchronized void stop(){
		this.running = false;
		try{
			System.out.println("server is closing");
			if (serverSocket!=null) serverSocket.close();
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
		serverSocket = null;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized String getLastMessage() {
		return lastMessage;
	}

	@Override
	public void run() {		
		
		 
		try {
			this.serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());// any free port on loopback, backlog of 1
			this.port = serverSocket.getLocalPort();
			System.out.println("Server is listening on " + port);
			status = -2;
			if (this.url != null){
				String _url = this.url;
				if (this.extraQuery != null){
					if (_url.lastIndexOf("?") == -1){
						_url = _url + "?" + this.extraQuery;
					}else{
						_url = _url + "&" + this.extraQuery;
					}
					_url += "&rmiport="+this.port ;
				}else{
					_url += (_url.lastIndexOf("?") == -1 ? "?" : "&") + "rmiport="+this.port ;
				}
				JsonConverter2.openUrl(_url);
			}
			Socket clientSocket;
			while (running) {
				clientSocket = serverSocket.accept();
				
				BufferedReader in = null;
				PrintStream out = null;
				try {
					// Bounds how long the blocking header reads wait on a silent client.
					clientSocket.setSoTimeout(30000);
					// Handshake
					StringBuffer sb = new StringBuffer();
					InputStream ins = clientSocket.getInputStream();
					in = new BufferedReader(new InputStreamReader(ins));   
					out = new PrintStream(clientSocket.getOutputStream(),false);
				    // Read lines until an empty line is encountered
				    String line;
				    // The request headers end at the first empty line.
				    while ((line = in.readLine()).length() != 0) {
				        sb.append(line).append("\r\n");
				    }
					
					// extract the websocket key to generate an accept key
					String msg = sb.toString();
					int start = msg.indexOf("Sec-WebSocket-Key: ");
					int end = msg.indexOf("\r\n", start + "Sec-WebSocket-Key: ".length());
					// The continue still runs the finally block, so the socket is closed and the
					// server goes on accepting.
					if (-1 == start || -1 == end){
						status = -1;
						System.out.println("invalid protocol");
						continue;
					}
					String wsSign = msg.substring(start + "Sec-WebSocket-Key: ".length(), end);
					MessageDigest digest = MessageDigest.getInstance("SHA1");
					// The client key plus the fixed protocol GUID is SHA-1 hashed, and its encoded
					// digest is sent back as Sec-WebSocket-Accept.
					digest.update((wsSign + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
					String encodes = ValueUtil.encode(digest.digest(), false);
					msg = "HTTP/1.1 101 Switching Protocols\r\n"
							+ "Upgrade: websocket\r\n" + "Connection: Upgrade\r\n"
							+ "Sec-WebSocket-Accept: "+encodes+"\r\n\r\n";
					out.print(msg);
					out.flush();		
					byte[] readBytes = new byte[1024];
					byte mask[] = new byte[4];
					int len;
					int read;
					byte opcode;
					// Bytes accumulate here across reads so that a frame split over several reads
					// can be completed.
					ByteBuffer buffer = ByteBuffer.allocate(maxFrameSize);
					buffer.clear();
					boolean continue_ = true;
					while(continue_){
						len = readWithTimeout(ins,readBytes,30000);
						if (len <= 0){
							status = -1;
							System.out.print("read timeout");
							buffer.clear();
							break;
						}
						// Rejects data that would overflow the reassembly buffer.
						if (len > maxFrameSize || buffer.position()+len > maxFrameSize){
							status = -1;
							System.out.println("invalid size "+len+" bufferSize:"+(len+buffer.capacity()));
							buffer.clear();
							break;
						}
						buffer.put(readBytes, 0, len);
						buffer.flip();
						// A frame that has not fully arrived is kept from its first byte.
						int frameStart = buffer.position();
						// The low four bits of the first byte are the opcode, and 8 is a close
						// frame.
						opcode = buffer.get();
						if ((opcode&0x0f)==8){
							status = -1;
							System.out.println("client close");
							buffer.clear();
							break;
						}
						while(true){
							// The length byte, a 16-bit length and the mask need seven bytes.
							// Rewinding to frameStart and compacting moves the partial frame to
							// the front, and the next put appends after it.
							if (buffer.remaining() < 7){ // wait for more data
								buffer.position(frameStart);
								buffer.compact();
								break;
							}
							opcode = buffer.get();
							// The low seven bits give the length; 126 means a 16-bit length
							// follows (bytes 0x01 0x2C give 300), 127 a 64-bit one.
							read = (opcode&0x7f);
							if ((read)==127){
								read = (int) buffer.getLong();
							}else if ((read)==126){
								read = 0xFFFF&buffer.getShort();
							}
							// A 64-bit length that is cast to an int can come out negative, and
							// that case is rejected here too.
							if (read < 0 || read > maxFrameSize){
								status = -1;
								System.out.println("invalid size "+read);
								continue_ = false;
								break;
							}
							// Reads the 4-byte masking key that client frames carry.
							buffer.get(mask);
							if (buffer.remaining() < read){
								buffer.position(frameStart);
								buffer.compact();
								break;
							}
							byte[] payload = new byte[read];
							unmask(buffer,mask,payload);
							try {
								lastMessage = new String(payload, "UTF-8");
								System.out.println(lastMessage);
								// Clearing continue_ ends the read loop, so each connection yields
								// at most one message.
								WebSocketServer.sendFrame("{\"ret\":200, \"success\"}", out);
								continue_ = false;
							} catch (Exception e) {
								e.printStackTrace(System.err);
								continue;
							}
							// Status becomes 0 only after the text has been decoded and the reply
							// has been sent.
							status = 0;
							continue_ = false;
							break;
						}
					}

				} catch (Exception e) {
					status = -1;
					e.printStackTrace(System.err);
				}finally{
					
					if (in != null){
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace(System.err);
						}
					}
					if (out != null){
						out.close();
					}
					if (clientSocket != null){
						try{
							clientSocket.close();
						}catch(IOException e){
							e.printStackTrace(System.err);
						}
					}

				}
			} // End of While

		} catch (SocketException e){
		    if (!e.getMessage().contains("socket closed")){
		    	status = -1;
		    	
		    }
		} catch (IOException e) {
			status = -1;
			e.printStackTrace(System.err);
		} catch (Exception e) {
			status = -1;
			e.printStackTrace(System.err);
		} finally {
			System.out.println("server is closed!");
			if (serverSocket != null){
				try {
					serverSocket.close();
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			
			}
			this.running = false;
			serverSocket = null;
		}
	}
	/**
	 * Each payload byte i is XORed with mask[i % 4], so byte 5 uses mask[1].
	 */
	private static void unmask(ByteBuffer in, byte[] mask, byte[] out){
		in.get(out);
		for (int i = 0; i < out.length; i++) {
			out[i] ^= mask[i % 4];
		}
	}
	/**
	 * Reading at most available() bytes keeps read from blocking. The loop spins until it has at
	 * least 6 bytes, a full array, end of stream or the timeout, and it returns 0 if nothing
	 * arrived.
	 */
	private static int readWithTimeout(InputStream in, byte[] readBytes, int tout)throws IOException{
		long tstart = System.currentTimeMillis();
		int len = 0;
		while((System.currentTimeMillis()<tstart+tout) && len < readBytes.length){
			int av = Math.min(in.available(),readBytes.length-len);
			int read = in.read(readBytes, len, av);
			if (read == -1) break;
			len += read;
			if (len >= 6) break;
		}
		return len;
	}
	/**
	 * Writes one unmasked final text frame whose first byte is 0x81. Lengths up to 125 fit in the
	 * second byte, and longer ones use 126 followed by a 16-bit length. The 22-byte reply gives
	 * the header 0x81 0x16.
	 */
	private static void sendFrame(String msg, PrintStream out){
		if (msg != null && out != null){
			 ByteBuffer send = ByteBuffer.allocate(32657);
			 send.clear();
			 try {
				byte msgBytes[] = msg.getBytes("UTF-8");
				int len = msgBytes.length;
        		send.put((byte)(0x80|0x01));
        		if (len>125){
        			send.put((byte)126);
        			send.putShort((short)len);
        		}else{
        			send.put((byte)len);
        		}
        		send.put(msgBytes);
        		send.flip();
        		try{
        			byte[] out2 = new byte[send.limit()];
        			send.get(out2);
        			out.write(out2);
        			out.flush();
        		}catch(IOException e){
					e.printStackTrace(System.err);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(System.err);
			}
			send.clear();
		}
	}
}
