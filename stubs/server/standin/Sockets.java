/*
 * Backend stand-in: the three websockets. /websocketMsg/<user id> is the push channel (a plain
 * stand-in: it sends what Push hands it); /websocket2/ and /websocketRobot/ carry the PK matches.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class Sockets extends WebSocketServer {
	private final StandIn standIn;
	private final Pk pk;
	private final CountDownLatch started = new CountDownLatch(1);
	/** Open push channels by user id. */
	final Map<Long, WebSocket> pushChannels = new ConcurrentHashMap<Long, WebSocket>();

	Sockets(StandIn standIn) throws InterruptedException {
		super(new InetSocketAddress("127.0.0.1", 0));
		this.standIn = standIn;
		this.pk = new Pk(standIn);
		setReuseAddr(true);
		setDaemon(true);
		start();
		started.await();
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String[] path = handshake.getResourceDescriptor().split("/");
		if (path.length == 3 && path[1].equals("websocketMsg")) {
			pushChannels.put(Long.parseLong(path[2]), conn);
			conn.setAttachment(Long.parseLong(path[2]));
		} else if (path.length == 4 && (path[1].equals("websocket2") || path[1].equals("websocketRobot"))) {
			synchronized (standIn) {
				try {
					pk.open(conn, path[1].equals("websocketRobot"), Long.parseLong(path[2]), Long.parseLong(path[3]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			conn.close(1003, "unknown socket");
		}
	}

	/** Sends a push message to the user's open channel, if there is one. */
	public boolean push(long userId, JSONObject message) {
		WebSocket conn = pushChannels.get(userId);
		if (conn == null || !conn.isOpen())
			return false;
		conn.send(message.toString());
		return true;
	}

	/** Closes every connection and forgets the push channels and the PK waiting rooms. */
	void closeAll() {
		for (WebSocket conn : getConnections())
			conn.close();
		pushChannels.clear();
		synchronized (standIn) {
			pk.clear();
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Object userId = conn.getAttachment();
		if (userId != null)
			pushChannels.remove(userId, conn);
		synchronized (standIn) {
			try {
				pk.close(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		synchronized (standIn) {
			try {
				pk.message(conn, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}
}
