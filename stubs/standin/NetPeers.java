/*
 * Stand-in peers for the network area (not the game's real servers): an HTTP store on the shared
 * server and three TCP peers on 127.0.0.1. Each keeps what it is sent and answers from that.
 *   /net/store/<name>  PUT or POST keeps the body under the name and answers it; GET answers it
 *                      (404 when nothing is kept). A POST's query string is kept as its body when
 *                      the body is empty.
 *   18082  packet peer (account SDK TcpClient): in [type][len][body]; type 0 is a heartbeat and is
 *          counted; any other packet is kept and sent back as it came.
 *   18083  frame peer (EncryptedClient/TcpClient2): in [len][frame]; every frame is sent back.
 *   18084  packet-channel peer (PacketChannel): in [len][id][size][values]; answers
 *          [len][id][size of values][gzip(values)].
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public final class NetPeers {
    public static final int PACKET_PORT = 18082;
    public static final int FRAME_PORT = 18083;
    public static final int CHANNEL_PORT = 18084;

    /** What the HTTP store keeps, by name. */
    public static final Map<String, byte[]> store = new ConcurrentHashMap<>();
    /** Packets the packet peer was sent (type 0 heartbeats only counted). */
    public static final List<byte[]> packets = new CopyOnWriteArrayList<>();
    public static final AtomicInteger heartbeats = new AtomicInteger();
    private static final List<Socket> clients = new CopyOnWriteArrayList<>();

    private NetPeers() {
    }

    static void register(HttpServer http) throws IOException {
        http.createContext("/net/store/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/net/store/".length());
            String method = exchange.getRequestMethod();
            if (method.equals("PUT") || method.equals("POST")) {
                byte[] body = StandInServer.readBody(exchange);
                String query = exchange.getRequestURI().getRawQuery();
                if (body.length == 0 && query != null) {
                    body = query.getBytes(StandardCharsets.UTF_8);
                }
                store.put(name, body);
            }
            byte[] kept = store.get(name);
            if (kept == null) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.reply(exchange, 200, "application/octet-stream", kept);
            }
        });
        listen(PACKET_PORT, NetPeers::packetPeer);
        listen(FRAME_PORT, NetPeers::framePeer);
        listen(CHANNEL_PORT, NetPeers::channelPeer);
    }

    /** Closes every open peer connection, as a server restart would. */
    public static void dropClients() throws IOException {
        for (Socket s : clients) {
            s.close();
        }
        clients.clear();
    }

    interface Peer {
        void serve(DataInputStream in, DataOutputStream out) throws IOException;
    }

    private static void listen(int port, Peer peer) throws IOException {
        ServerSocket server = new ServerSocket(port, 16, InetAddress.getByName(StandInServer.HOST));
        daemon(() -> {
            while (true) {
                Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                clients.add(s);
                daemon(() -> {
                    try (Socket c = s) {
                        peer.serve(new DataInputStream(c.getInputStream()), new DataOutputStream(c.getOutputStream()));
                    } catch (IOException e) {
                        // client gone
                    }
                });
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-net");
        t.setDaemon(true);
        t.start();
    }

    private static void packetPeer(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int type = in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if (type == 0) {
                heartbeats.incrementAndGet();
                continue;
            }
            packets.add(body);
            out.writeInt(type);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    private static void framePeer(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    private static void channelPeer(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int length = in.readInt();
            int id = in.readInt();
            in.readInt();
            byte[] values = new byte[length - 8];
            in.readFully(values);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(values);
            }
            out.writeInt(8 + zipped.size());
            out.writeInt(id);
            out.writeInt(values.length);
            zipped.writeTo(out);
            out.flush();
        }
    }
}
