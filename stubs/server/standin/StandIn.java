/*
 * Backend stand-in for the app's servers (the portal, CAS, the SMS gateway and the service on
 * port 8052 can't be had here). It runs on 127.0.0.1 in the JVM that starts it, answers the
 * endpoints in the shapes the app parses, and points the app at itself through the HttpUrl.*
 * system properties. CAS sign-in, the SMS gateway, the PK robot and the push channel are plain
 * stand-ins; the rest does the real work on the state in Store.
 */
package standin;

import java.util.Map;

import org.json.JSONObject;

public class StandIn {
	private static StandIn instance;

	public final Http http;
	public final Sockets sockets;
	volatile Store store;
	final String seedPath;

	private StandIn(String seedPath) throws Exception {
		this.seedPath = seedPath;
		store = new Store(seedPath);
		http = new Http(this);
		sockets = new Sockets(this);
		routes();
	}

	/** Every endpoint's route, as written here (a test may have answered one otherwise). */
	private void routes() throws Exception {
		Account.routes(this);
		Account.registration(this);
		Account.profile(this);
		Home.routes(this);
		Practice.routes(this);
		Exams.routes(this);
		Evaluations.routes(this);
		Social.routes(this);
		Content.routes(this);
	}

	/**
	 * Starts the stand-in once per class loader and sets the HttpUrl.* properties to it; they
	 * must be set before the app's HttpUrl class is first used.
	 */
	public static synchronized StandIn start() {
		if (instance == null) {
			try {
				instance = new StandIn(System.getProperty("standin.seed", "stubs/server/seed.json"));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			String http = "http://127.0.0.1:" + instance.http.port();
			String ws = "ws://127.0.0.1:" + instance.sockets.getPort() + "/";
			for (String base : new String[] { "HOST", "User_Host", "Cas_Host", "SystemIP" })
				System.setProperty("HttpUrl." + base, http);
			System.setProperty("HttpUrl.WebSocket", ws + "websocket2/");
			System.setProperty("HttpUrl.Robot_WebSocket", ws + "websocketRobot/");
			System.setProperty("HttpUrl.Backstage_Socket", ws + "websocketMsg/");
		}
		return instance;
	}

	/** Back to the seed data: no sessions, no changes. */
	public synchronized void reset() throws Exception {
		store = new Store(seedPath);
		routes();
		sockets.closeAll();
		http.sessions.clear();
		http.log.clear();
	}

	/** How many requests asked for this path since the last reset. */
	public int requests(String path) {
		synchronized (http.log) {
			int n = 0;
			for (String p : http.log)
				n += p.equals(path) ? 1 : 0;
			return n;
		}
	}

	/** The code the SMS gateway stand-in last "sent" to this phone. */
	public synchronized String smsCode(String phone) {
		return store.smsCodes.get(phone);
	}

	/** Whether any session is logged in as this account. */
	public synchronized boolean loggedIn(String userName) {
		for (Http.Session s : http.sessions.values()) {
			if (s.user != null && userName.equals(s.user.optString("User_Name")))
				return true;
		}
		return false;
	}

	/** Ends every session of this account, as the server does when a session times out. */
	public synchronized void expireSessions(String userName) {
		for (Map.Entry<String, Http.Session> e : http.sessions.entrySet()) {
			JSONObject u = e.getValue().user;
			if (u != null && userName.equals(u.optString("User_Name")))
				http.sessions.remove(e.getKey());
		}
	}

	/** The feedback received, newest last. */
	public synchronized java.util.List<JSONObject> feedback() {
		return new java.util.ArrayList<JSONObject>(store.feedback);
	}

	/** Whether a question's option is one of its right answers. */
	public synchronized boolean isRightOption(long optionId) {
		for (JSONObject q : store.questions) {
			org.json.JSONArray options = q.optJSONArray("options");
			for (int i = 0; i < options.length(); i++)
				if (options.optJSONObject(i).optLong("id") == optionId)
					return options.optJSONObject(i).optBoolean("right");
		}
		return false;
	}

	/** The next video download fails once. */
	public synchronized void failNextVideo() {
		store.videoOutage = true;
	}

	/** The version the update check publishes. */
	public synchronized void publishVersion(int versionCode) throws Exception {
		store.seed.getJSONObject("version").put("versionCode", versionCode);
	}

	/** A seeded or registered account, by user name or phone. */
	public synchronized JSONObject account(String login) {
		return store.userByLogin(login);
	}
}
