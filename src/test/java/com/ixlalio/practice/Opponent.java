/*
 * A WebSocket client that joins a PK match as a second player. It connects to the URL in the
 * HttpUrl.WebSocket system property followed by the type id and user id. It records every message,
 * and answers each start or questions message with the id of that question's first option. got()
 * lets a test ask whether a message with a given code has arrived.
 */
package com.ixlalio.practice;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

/** Another player's device in a PK match: it answers every question with the first option. */
public class Opponent extends WebSocketClient {
	/**
	 * Copy-on-write because the socket thread appends while the test thread reads. The field is
	 * package-private so a test subclass can record messages itself.
	 */
	final List<String> received = new CopyOnWriteArrayList<String>();
	private final long userId;

	public Opponent(long typeId, long userId) throws Exception {
		super(new URI(System.getProperty("HttpUrl.WebSocket") + typeId + "/" + userId));
		this.userId = userId;
		// Blocks until the connection attempt finishes, so the player is known to the server
		// before the test opens its own screen.
		connectBlocking();
	}

	@Override
	public void onMessage(String message) {
		received.add(message);
		try {
			JSONObject m = new JSONObject(message);
			String code = m.getString("code");
			if (code.equals("start") || code.equals("questions")) {
				JSONArray options = m.getJSONArray("options");
				// The room id comes from the message itself, or else from the first message
				// received. All ids are sent as strings.
				send(new JSONObject().put("roomId", m.optString("roomId", room()))
						.put("questionId", String.valueOf(m.getJSONObject("question").getLong("id")))
						.put("optionId", String.valueOf(options.getJSONObject(0).getLong("id")))
						.put("userId", String.valueOf(userId)).toString());
			}
		} catch (Exception e) {
			// onMessage cannot throw checked exceptions, so parse and send errors are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	private String room() throws Exception {
		return new JSONObject(received.get(0)).getString("roomId");
	}

	/**
	 * Matches the raw text "code":"x" with no spaces around the colon.
	 */
	public boolean got(String code) {
		for (String m : received)
			if (m.contains("\"code\":\"" + code + "\""))
				return true;
		return false;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
		ex.printStackTrace();
	}
}
