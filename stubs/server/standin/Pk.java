/*
 * Backend stand-in: PK matches. Two players waiting on /websocket2/<type>/<user> for the same
 * type are paired; /websocketRobot/<type>/<user> pairs the player with a stand-in robot that
 * answers each question after a moment, right six times in ten. Each match has five questions of
 * the type, 20 points a right answer; when both have answered, the next question goes out, and
 * after the last one the results, experience and levels are kept.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;

class Pk {
	static final int QUESTIONS = 5;
	static final int POINTS = 20;
	static final long ROBOT_ID = -1;

	static class Player {
		final WebSocket conn;
		final JSONObject user;
		int score;
		int answered = -1;
		boolean left;

		Player(WebSocket conn, JSONObject user) {
			this.conn = conn;
			this.user = user;
		}

		void send(JSONObject message) {
			if (conn != null && conn.isOpen() && !left)
				conn.send(message.toString());
		}
	}

	static class Room {
		final String id = UUID.randomUUID().toString();
		final long typeId;
		final List<JSONObject> questions;
		final Player[] players;
		int index;

		Room(long typeId, List<JSONObject> questions, Player a, Player b) {
			this.typeId = typeId;
			this.questions = questions;
			this.players = new Player[] { a, b };
		}

		Player other(Player p) {
			return players[0] == p ? players[1] : players[0];
		}
	}

	private final StandIn s;
	private final Map<Long, Player> waiting = new HashMap<Long, Player>();
	private final Map<WebSocket, Room> rooms = new HashMap<WebSocket, Room>();
	private final Random random = new Random();
	private final ScheduledExecutorService robot = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin-robot");
		t.setDaemon(true);
		return t;
	});

	Pk(StandIn s) {
		this.s = s;
	}

	/** A player arrives: on the human socket they wait for a partner, on the robot one they play at once. */
	void open(WebSocket conn, boolean withRobot, long typeId, long userId) throws Exception {
		JSONObject user = s.store.user(userId);
		if (user == null) {
			conn.send(new JSONObject().put("code", "error").toString());
			conn.close();
			return;
		}
		Player me = new Player(conn, user);
		if (withRobot) {
			JSONObject bot = new JSONObject().put("id", ROBOT_ID).put("Name", "小机灵").put("birthday", "")
					.put("Photo", "/upload/photo/robot.png").put("Sex", "男").put("totalLevel", user.getInt("totalLevel"))
					.put("cur_exp", 0).put("total_exp", 100);
			begin(typeId, me, new Player(null, bot));
			return;
		}
		Player partner = waiting.remove(typeId);
		if (partner != null && partner.conn.isOpen() && partner.user.getLong("id") != userId)
			begin(typeId, partner, me);
		else
			waiting.put(typeId, me);
	}

	private void begin(long typeId, Player a, Player b) throws Exception {
		List<JSONObject> pool = new ArrayList<JSONObject>(s.store.questionsOf(typeId));
		if (pool.isEmpty()) {
			for (Player p : new Player[] { a, b })
				p.send(new JSONObject().put("code", "error"));
			return;
		}
		Collections.shuffle(pool, random);
		Room room = new Room(typeId, new ArrayList<JSONObject>(pool.subList(0, Math.min(QUESTIONS, pool.size()))), a, b);
		JSONArray users = new JSONArray();
		for (Player p : room.players) {
			if (p.conn != null)
				rooms.put(p.conn, room);
			users.put(new JSONObject().put("id", p.user.getLong("id")).put("Name", p.user.getString("Name"))
					.put("birthday", p.user.getString("birthday")).put("Photo", p.user.getString("Photo"))
					.put("Sex", p.user.getString("Sex")).put("level", p.user.getInt("totalLevel"))
					.put("cur_exp", p.user.getInt("cur_exp")).put("total_exp", p.user.getInt("total_exp")));
		}
		JSONObject start = question(room, "start").put("roomId", room.id).put("user", users);
		for (Player p : room.players)
			p.send(start);
		robotTurn(room);
	}

	private static JSONObject question(Room room, String code) throws Exception {
		JSONObject q = room.questions.get(room.index);
		return new JSONObject().put("code", code).put("question", Store.questionView(q)).put("options", Store.optionsView(q));
	}

	/** An answer from a player: {"roomId","questionId","optionId","userId"}; 0 is a timeout. */
	void message(WebSocket conn, String text) throws Exception {
		Room room = rooms.get(conn);
		if (room == null)
			return;
		JSONObject answer = new JSONObject(text);
		for (Player p : room.players) {
			if (p.conn == conn)
				answered(room, p, Long.parseLong(answer.getString("questionId")), answer.getString("optionId"));
		}
	}

	private void answered(Room room, Player p, long questionId, String optionIds) throws Exception {
		JSONObject q = room.questions.get(room.index);
		// One answer a question counts; a late timeout for an answered question is dropped.
		if (p.answered >= room.index || q.getLong("id") != questionId)
			return;
		p.answered = room.index;
		int points = Store.isRight(q, optionIds) ? POINTS : 0;
		p.score += points;
		p.send(new JSONObject().put("code", "score").put("score", points));
		room.other(p).send(new JSONObject().put("code", "oppscore").put("score", points));
		Player other = room.other(p);
		if (other.answered >= room.index)
			next(room);
		else if (other.left)
			answered(room, other, questionId, "0");
	}

	private void next(Room room) throws Exception {
		room.index++;
		if (room.index < room.questions.size()) {
			JSONObject next = question(room, "questions");
			for (Player p : room.players)
				p.send(next);
			robotTurn(room);
			return;
		}
		for (Player p : room.players) {
			p.send(new JSONObject().put("code", "end"));
			if (p.conn != null)
				rooms.remove(p.conn);
		}
		for (Player p : room.players) {
			if (p.user.getLong("id") != ROBOT_ID)
				s.store.finishMatch(s, room.id, p.user, p.score, room.other(p).user, room.other(p).score);
		}
	}

	/** The robot answers the current question a little later. */
	private void robotTurn(final Room room) {
		for (final Player p : room.players) {
			if (p.conn != null)
				continue;
			final int index = room.index;
			robot.schedule(() -> {
				synchronized (s) {
					try {
						if (room.index != index)
							return;
						JSONObject q = room.questions.get(index);
						String pick = random.nextInt(10) < 6 ? Store.rightIds(q)
								: String.valueOf(q.getJSONArray("options").getJSONObject(0).getLong("id") + 99);
						answered(room, p, q.getLong("id"), pick);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 300, TimeUnit.MILLISECONDS);
		}
	}

	void clear() {
		waiting.clear();
		rooms.clear();
	}

	/** A player leaves: off the waiting list, or the opponent is told and the match goes on. */
	void close(WebSocket conn) throws Exception {
		waiting.values().removeIf(p -> p.conn == conn);
		Room room = rooms.remove(conn);
		if (room == null)
			return;
		for (Player p : room.players) {
			if (p.conn == conn) {
				p.left = true;
				room.other(p).send(new JSONObject().put("code", "offline"));
				if (room.other(p).answered >= room.index)
					answered(room, p, room.questions.get(room.index).getLong("id"), "0");
			}
		}
	}
}
