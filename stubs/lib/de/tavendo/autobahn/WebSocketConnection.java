/*
 * Replacement for Autobahn|Android's WebSocketConnection (not served by any registry): hands on
 * to Java-WebSocket's client and delivers its callbacks on the main thread. Nothing is delivered
 * after disconnect().
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
	private final Handler main = new Handler(Looper.getMainLooper());
	private WebSocketClient client;
	private volatile boolean disconnected;

	public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException(e.getMessage());
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme()))
			throw new WebSocketException("unsupported scheme: " + wsUri);
		if (client != null && client.isOpen())
			throw new WebSocketException("already connected");
		disconnected = false;
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				deliver(new Runnable() {
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				deliver(new Runnable() {
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onClose(int code, final String reason, final boolean remote) {
				final boolean opened = code != -1;
				main.post(new Runnable() {
					public void run() {
						handler.onClose(disconnected ? WebSocketHandler.CLOSE_NORMAL
								: opened ? WebSocketHandler.CLOSE_CONNECTION_LOST
										: WebSocketHandler.CLOSE_CANNOT_CONNECT, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// Errors are only printed here, so the handler hears of a failure only through
				// onClose, and this stub reports just three close codes, while Autobahn also has
				// codes for protocol and internal errors.
				ex.printStackTrace();
			}
		};
		client.connect();
	}

	private void deliver(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!disconnected)
					r.run();
			}
		});
	}

	public boolean isConnected() {
		return client != null && client.isOpen() && !disconnected;
	}

	public void sendTextMessage(String payload) {
		if (isConnected())
			client.send(payload);
	}

	public void disconnect() {
		disconnected = true;
		if (client != null)
			client.close();
	}
}
