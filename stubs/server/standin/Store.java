/*
 * Backend stand-in: its state, in memory. It starts from the seed data in seed.json beside this
 * file (accounts, categories, questions, evaluations, exams, videos, manual pages) and keeps what
 * the app does to it: registrations, sessions' answers, friendships, signs and so on.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	final JSONObject seed;
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final List<JSONObject> categories = new ArrayList<JSONObject>();
	final List<JSONObject> questions = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** Practice and exam sessions, with their answers. */
	final List<JSONObject> histories = new ArrayList<JSONObject>();
	final List<JSONObject> certificates = new ArrayList<JSONObject>();
	/** Friendships {a, b, time} and applications {from, to, time}. */
	final List<JSONObject> friendships = new ArrayList<JSONObject>();
	final List<JSONObject> applications = new ArrayList<JSONObject>();
	/** Online exams handed in. */
	final List<JSONObject> examResults = new ArrayList<JSONObject>();
	/** One entry per player and match. */
	final List<JSONObject> matches = new ArrayList<JSONObject>();
	/** The next video request fails, as a broken connection would. */
	boolean videoOutage;
	/** Uploaded pictures' bytes, by the path they are served under. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Codes the SMS gateway "sent", by phone number. */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	private long nextId = 100000;

	Store(String seedPath) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		addAll(users, seed.getJSONArray("users"));
		addAll(categories, seed.getJSONArray("categories"));
		addAll(histories, seed.getJSONArray("histories"));
		addAll(matches, seed.getJSONArray("matches"));
		addAll(certificates, seed.getJSONArray("certificates"));
		addAll(friendships, seed.getJSONArray("friendships"));
		addAll(applications, seed.getJSONArray("applications"));
		JSONArray qs = seed.getJSONArray("questions");
		for (int i = 0; i < qs.length(); i++)
			questions.add(question(qs.getJSONObject(i)));
	}

	static void addAll(List<JSONObject> into, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			into.add(array.getJSONObject(i));
	}

	synchronized long newId() {
		return nextId++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Gives a seeded question its options' ids and values and its answer. Single choice: values
	 * A, B, C... and the answer is the right option's value. Multiple choice (type 2): each value
	 * is the option's id and the answer is the right ids joined by commas, in option order, which
	 * is how the app compares both ways.
	 */
	JSONObject question(JSONObject q) throws JSONException {
		JSONArray options = q.getJSONArray("options");
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			long id = q.getLong("id") * 10 + i + 1;
			o.put("id", id).put("question_id", q.getLong("id"));
			o.put("value", q.getInt("type") == 2 ? String.valueOf(id) : String.valueOf((char) ('A' + i)));
			if (o.optBoolean("right")) {
				if (answer.length() > 0)
					answer.append(',');
				answer.append(o.getString("value"));
			}
		}
		return q.put("answer", answer.toString());
	}

	/** The entry of a seed list with this id, or null. */
	JSONObject seedItem(String list, long id) throws JSONException {
		JSONArray items = seed.getJSONArray(list);
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getLong("id") == id)
				return items.getJSONObject(i);
		return null;
	}

	JSONObject user(long id) {
		for (JSONObject u : users) {
			if (u.optLong("id") == id)
				return u;
		}
		return null;
	}

	JSONObject userByLogin(String login) {
		for (JSONObject u : users) {
			if (login.equals(u.optString("User_Name")) || login.equals(u.optString("phone")))
				return u;
		}
		return null;
	}

	JSONObject category(long id) {
		for (JSONObject c : categories) {
			if (c.optLong("id") == id)
				return c;
		}
		return null;
	}

	List<JSONObject> children(long parent) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : categories) {
			if (c.optLong("parent") == parent)
				list.add(c);
		}
		return list;
	}

	/** The questions of a category and of the categories below it. */
	List<JSONObject> questionsOf(long categoryId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			if (q.optLong("child_classify_id") == categoryId && q.optBoolean("approved", true))
				list.add(q);
		}
		for (JSONObject c : children(categoryId))
			list.addAll(questionsOf(c.optLong("id")));
		return list;
	}

	JSONObject questionById(long id) {
		for (JSONObject q : questions) {
			if (q.optLong("id") == id)
				return q;
		}
		return null;
	}

	JSONObject newHistory(JSONObject user, String kind) throws JSONException {
		JSONObject h = new JSONObject().put("id", newId()).put("userId", user.getLong("id")).put("kind", kind)
				.put("insert_time", now()).put("answers", new JSONArray());
		histories.add(h);
		return h;
	}

	/** The user's session with this id, or null. */
	JSONObject history(long id, JSONObject user) {
		for (JSONObject h : histories) {
			if (h.optLong("id") == id && h.optLong("userId") == user.optLong("id"))
				return h;
		}
		return null;
	}

	List<JSONObject> historiesOf(long userId, String kind) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : histories) {
			if (h.optLong("userId") == userId && kind.equals(h.optString("kind")))
				list.add(h);
		}
		return list;
	}

	List<JSONObject> matchesOf(long userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : matches) {
			if (m.optLong("userId") == userId)
				list.add(m);
		}
		return list;
	}

	/**
	 * Keeps one player's side of a finished match: win, tie ("ping") or loss, experience (30, 15
	 * or 10), the record, and a level gained, which is pushed to the player.
	 */
	void finishMatch(StandIn s, String roomId, JSONObject user, int score, JSONObject opp, int oppScore) throws JSONException {
		String result = score > oppScore ? "win" : score < oppScore ? "fail" : "ping";
		int exp = result.equals("win") ? 30 : result.equals("ping") ? 15 : 10;
		String count = result.equals("win") ? "winNum" : result.equals("ping") ? "tiedNum" : "failNum";
		user.put(count, user.getInt(count) + 1);
		if (result.equals("win"))
			user.put("gold", user.getInt("gold") + 10);
		user.put("cur_exp", user.getInt("cur_exp") + exp);
		while (user.getInt("cur_exp") >= user.getInt("total_exp")) {
			user.put("cur_exp", user.getInt("cur_exp") - user.getInt("total_exp"));
			user.put("total_exp", user.getInt("total_exp") + 50);
			user.put("totalLevel", user.getInt("totalLevel") + 1);
			s.sockets.push(user.getLong("id"), new JSONObject().put("code", "levelup")
					.put("data", new JSONObject().put("level", user.getInt("totalLevel"))));
		}
		matches.add(new JSONObject().put("id", newId()).put("userId", user.getLong("id"))
				.put("totalLevel", opp.getInt("totalLevel")).put("score", score).put("oppScore", oppScore)
				.put("insert_time", now()).put("resule", result).put("myName", user.getString("Name"))
				.put("oppName", opp.getString("Name")).put("oppPhoto", opp.getString("Photo")).put("roomId", roomId)
				.put("oppId", opp.getLong("id")).put("exp", exp));
		checkAchievements(s, user);
	}

	/**
	 * How far the user has come in one kind of activity: signs, practice answers, match wins,
	 * matches or friends; today counts only today's. All-time wins are the profile's winNum.
	 */
	int progress(JSONObject u, String kind, boolean today) throws JSONException {
		String day = today ? today() : "";
		int n = 0;
		if (kind.equals("sign")) {
			JSONArray signs = u.optJSONArray("signs");
			for (int i = 0; signs != null && i < signs.length(); i++)
				n += signs.getString(i).startsWith(day) ? 1 : 0;
		} else if (kind.equals("practice")) {
			for (JSONObject h : historiesOf(u.getLong("id"), "practice"))
				n += h.getString("insert_time").startsWith(day) ? h.getJSONArray("answers").length() : 0;
		} else if (kind.equals("win") && !today) {
			n = u.getInt("winNum");
		} else if (kind.equals("win") || kind.equals("match")) {
			for (JSONObject m : matchesOf(u.getLong("id")))
				n += m.getString("insert_time").startsWith(day) && (kind.equals("match") || m.getString("resule").equals("win")) ? 1 : 0;
		} else if (kind.equals("friend")) {
			for (JSONObject f : friendships)
				n += (f.optLong("a") == u.getLong("id") || f.optLong("b") == u.getLong("id")) && f.getString("time").startsWith(day) ? 1 : 0;
		}
		return n;
	}

	boolean achieved(JSONObject u, long achievementId) {
		JSONArray done = u.optJSONArray("achieved");
		for (int i = 0; done != null && i < done.length(); i++)
			if (done.optLong(i) == achievementId)
				return true;
		return false;
	}

	/** Marks the achievements the user has just reached: their gold is paid and they are pushed. */
	void checkAchievements(StandIn s, JSONObject u) throws JSONException {
		JSONArray all = seed.getJSONArray("achievements");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (achieved(u, a.getLong("id")) || progress(u, a.getString("kind"), false) < a.getInt("total"))
				continue;
			JSONArray done = u.optJSONArray("achieved");
			if (done == null)
				u.put("achieved", done = new JSONArray());
			done.put(a.getLong("id"));
			u.put("gold", u.getInt("gold") + a.getInt("gold"));
			s.sockets.push(u.getLong("id"), new JSONObject().put("code", "achievement").put("data", new JSONObject()
					.put("id", a.getLong("id")).put("gold", a.getInt("gold")).put("name", a.getString("name"))
					.put("description", a.getString("description"))));
		}
	}

	/** A question as the app reads it: no seed-only fields. */
	static JSONObject questionView(JSONObject q) throws JSONException {
		JSONObject v = new JSONObject();
		for (String k : new String[] { "id", "classify_id", "child_classify_id", "contributor", "insert_time",
				"title", "type", "user_id", "answer" })
			v.put(k, q.get(k));
		if (q.has("img"))
			v.put("img", q.get("img"));
		return v;
	}

	static JSONArray optionsView(JSONObject q) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray options = q.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			out.put(new JSONObject().put("id", o.get("id")).put("title", o.get("title"))
					.put("question_id", o.get("question_id")).put("value", o.get("value")));
		}
		return out;
	}

	/** Whether the chosen option ids ("12" or "12,14") are exactly the right ones. */
	static boolean isRight(JSONObject q, String optionIds) throws JSONException {
		JSONArray options = q.getJSONArray("options");
		List<String> chosen = new ArrayList<String>();
		for (String s : optionIds.split(","))
			if (!s.trim().isEmpty())
				chosen.add(s.trim());
		int right = 0;
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			boolean picked = chosen.contains(String.valueOf(o.getLong("id")));
			if (picked != o.optBoolean("right"))
				return false;
			if (picked)
				right++;
		}
		return right == chosen.size() && right > 0;
	}

	/** The right options' ids joined by commas. */
	static String rightIds(JSONObject q) throws JSONException {
		StringBuilder sb = new StringBuilder();
		JSONArray options = q.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			if (options.getJSONObject(i).optBoolean("right"))
				sb.append(sb.length() > 0 ? "," : "").append(options.getJSONObject(i).getLong("id"));
		}
		return sb.toString();
	}
}
