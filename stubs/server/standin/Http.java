/*
 * Backend stand-in: the HTTP side. One com.sun.net.httpserver server on 127.0.0.1 answers every
 * endpoint the app posts to (all bases point here). Sessions are a cookie; a protected route
 * without a logged-in session answers with a body holding "gotoLogin", as the portal's login
 * page does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Http {
	/** What a route answers: a JSON object, a string, or raw bytes. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** One request: its parameters (query, form or multipart), uploaded files and session. */
	public static class Req {
		public String path;
		/** What follows a prefix route's path, e.g. "3" for /user/classify/3. */
		public String tail = "";
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public Session session;

		public String param(String name) {
			String v = params.get(name);
			if (v == null)
				throw new IllegalArgumentException("missing parameter " + name);
			return v;
		}

		public String param(String name, String fallback) {
			String v = params.get(name);
			return v == null ? fallback : v;
		}

		public long longParam(String name, long fallback) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? fallback : Long.parseLong(v);
		}

		public JSONObject user() {
			return session.user;
		}
	}

	/** A cookie session; user is null until a login. */
	public static class Session {
		public final String id = UUID.randomUUID().toString();
		public volatile JSONObject user;
		public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
	}

	private static class Entry {
		final Route route;
		final boolean prefix, auth;

		Entry(Route route, boolean prefix, boolean auth) {
			this.route = route;
			this.prefix = prefix;
			this.auth = auth;
		}
	}

	private final Map<String, Entry> routes = new ConcurrentHashMap<String, Entry>();
	final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Every path asked for, in order. */
	final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
	private final HttpServer server;
	private final Object lock;

	Http(Object lock) throws IOException {
		this.lock = lock;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** What answers this exact or prefix path now. */
	public Route route(String path) {
		return routes.get(path).route;
	}

	/** An exact path open to everyone. */
	public void open(String path, Route route) {
		routes.put(path, new Entry(route, false, false));
	}

	/** An exact path that needs a logged-in session. */
	public void user(String path, Route route) {
		routes.put(path, new Entry(route, false, true));
	}

	/** A path followed by a suffix (an id, a page), open to everyone. */
	public void openPrefix(String path, Route route) {
		routes.put(path, new Entry(route, true, false));
	}

	/** A path followed by a suffix, needing a logged-in session. */
	public void userPrefix(String path, Route route) {
		routes.put(path, new Entry(route, true, true));
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] body;
		int status = 200;
		String type = "application/json;charset=utf-8";
		try {
			Req req = new Req();
			req.path = ex.getRequestURI().getPath();
			log.add(req.path);
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet())
				req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			req.session = session(ex);
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			readBody(ex, req);
			Entry entry = routes.get(req.path);
			if (entry == null) {
				String best = null;
				for (Map.Entry<String, Entry> e : routes.entrySet()) {
					if (e.getValue().prefix && req.path.startsWith(e.getKey())
							&& (best == null || e.getKey().length() > best.length()))
						best = e.getKey();
				}
				if (best != null) {
					entry = routes.get(best);
					req.tail = URLDecoder.decode(req.path.substring(best.length()), "UTF-8");
				}
			}
			Object reply;
			if (entry == null) {
				status = 404;
				reply = new JSONObject().put("success", false).put("msg", "not found: " + req.path);
			} else if (entry.auth && req.session.user == null) {
				// What the portal's login page holds; HttpClientInterceptor looks for it.
				reply = "<html><script>gotoLogin();</script></html>";
				type = "text/html;charset=utf-8";
			} else {
				synchronized (lock) {
					reply = entry.route.handle(req);
				}
			}
			if (reply instanceof Media) {
				Media media = (Media) reply;
				type = media.type;
				body = media.bytes;
				status = media.status;
				for (Map.Entry<String, String> h : media.headers.entrySet())
					ex.getResponseHeaders().add(h.getKey(), h.getValue());
			} else {
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=utf-8";
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Bytes of another type than JSON: images, videos, parts of them. */
	public static class Media {
		final byte[] bytes;
		final String type;
		int status = 200;
		final Map<String, String> headers = new HashMap<String, String>();

		public Media(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	private Session session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("SESSION") && sessions.containsKey(kv[1]))
					return sessions.get(kv[1]);
			}
		}
		Session s = new Session();
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + s.id + "; Path=/");
		return s;
	}

	private static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void readBody(HttpExchange ex, Req req) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = req.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"", "\"");
			if (headers.contains("filename=\""))
				req.files.put(name, content);
			else
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int a = s.indexOf(from) + from.length();
		return s.substring(a, s.indexOf(to, a));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
