/*
 * Replacement for Autobahn|Android's WebSocketHandler (not served by any registry): the callbacks
 * of one connection, called on the main thread.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
	public static final int CLOSE_NORMAL = 1;
	public static final int CLOSE_CANNOT_CONNECT = 2;
	public static final int CLOSE_CONNECTION_LOST = 3;

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
