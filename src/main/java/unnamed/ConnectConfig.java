/*
 * Immutable holder for the socket settings that TcpClient reads once in its constructor. It
 * carries the host address and port, a millisecond timeout used for both connecting and socket
 * reads, the heartbeat interval, and the delay before reconnecting.
 */
package unnamed;

public class ConnectConfig {

	private String address;
	private int port;
	private int overTime;
	private int keepTime;
	private int reconnect;

	public ConnectConfig(String address, int port, int overTime, int keepTime, int reconnect) {
		super();
		this.address = address;
		this.port = port;
		this.overTime = overTime;
		this.keepTime = keepTime;
		this.reconnect = reconnect;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public int getOverTime() {
		return overTime;
	}

	public int getKeepTime() {
		return keepTime;
	}

	public int getReconnect() {
		return reconnect;
	}

	@Override
	public String toString() {
		return "ConnectConfig [address=" + address + ", port=" + port + ", overTime=" + overTime + ", keepTime="
				+ keepTime + ", reconnect=" + reconnect + "]";
	}

}
