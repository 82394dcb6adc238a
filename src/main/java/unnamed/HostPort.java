/*
 * Immutable host and port pair that makes socket addresses and builds its "host:port" text once,
 * on the first toString call.
 */
package unnamed;

import java.net.InetSocketAddress;

class HostPort {
  private final String host;
  private final int port;
  private transient String cachedString;

  HostPort(String host, int port) {
    this.host = host;
    this.port = port;
  }

  InetSocketAddress toInetSocketAddress() {
    // This constructor tries to resolve the host name, which can block.
    return new InetSocketAddress(host, port);
  }

  String getHost() {
    return host;
  }

  @Override
  public String toString() {
    if (cachedString == null) {
      cachedString = String.format("%s:%d", host, port);
    }
    return cachedString;
  }
}
