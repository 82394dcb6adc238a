/*
 * Callback through which TcpClient reports connect, reconnect and close transitions.
 */
package unnamed;

public interface ConnectionListener2 {

	public static enum ConnectState {
		CONNCT_UNINITED,
		CONNECT_CLOSED, 
		CONNECT_CONNECTED, 
		CONNECT_RECONNECTED
	}

	void onStateChanged(ConnectState status);
}
