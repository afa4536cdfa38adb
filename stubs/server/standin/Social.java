/*
 * Backend stand-in: other users' profiles, friends and friend applications, rankings,
 * achievements (progress read off the state, finishing one pays its gold and is pushed) and
 * daily tasks (their gold claimed once a day).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Social {

	static void routes(final StandIn s) {
		s.http.userPrefix("/user/user/findUserInfo/", r -> {
			JSONObject u = s.store.user(Long.parseLong(r.tail));
			if (u == null)
				return Account.fail("没有该用户");
			JSONObject view = new JSONObject();
			for (String k : new String[] { "Photo", "Name", "totalLevel", "label", "gold", "winNum", "tiedNum", "failNum" })
				view.put(k, u.get(k));
			return new JSONObject().put("success", true).put("msg", "").put("user", view);
		});
		s.http.userPrefix("/user/friend/list/", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : s.store.friendships)
				if (f.getLong("a") == me || f.getLong("b") == me)
					rows.add(row(s.store.user(f.getLong(f.getLong("a") == me ? "b" : "a")), f.getLong("id"), f.getString("time")));
			return friendRows(rows, r.tail);
		});
		s.http.userPrefix("/user/friend/applyList/", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : s.store.applications)
				if (a.getLong("to") == r.user().getLong("id"))
					rows.add(row(s.store.user(a.getLong("from")), a.getLong("id"), a.getString("time")));
			return friendRows(rows, r.tail);
		});
		s.http.userPrefix("/user/friend/deleteFriend/", r -> {
			long me = r.user().getLong("id"), other = Long.parseLong(r.tail);
			boolean removed = s.store.friendships.removeIf(f -> pair(f, me, other));
			return new JSONObject().put("success", removed);
		});
		s.http.userPrefix("/user/friend/applyFriend/", r -> {
			long me = r.user().getLong("id"), other = Long.parseLong(r.tail);
			if (me == other || s.store.user(other) == null)
				return Account.fail("不能添加该用户");
			if (areFriends(s.store, me, other))
				return Account.fail("你们已经是好友了");
			for (JSONObject a : s.store.applications)
				if (a.getLong("from") == me && a.getLong("to") == other)
					return Account.fail("已发送过申请，请等待对方同意");
			s.store.applications.add(new JSONObject().put("id", s.store.newId()).put("from", me).put("to", other).put("time", Store.now()));
			s.sockets.push(other, new JSONObject().put("code", "agreeFriend").put("data", new JSONObject().put("userId", me)));
			return Account.ok("申请已发送");
		});
		// /user/friend/agreeFriend/<applicant id>-<1 agree, 0 refuse>
		s.http.userPrefix("/user/friend/agreeFriend/", r -> {
			String[] idAgree = r.tail.split("-");
			long me = r.user().getLong("id"), from = Long.parseLong(idAgree[0]);
			boolean found = s.store.applications.removeIf(a -> a.optLong("from") == from && a.optLong("to") == me);
			if (!found)
				return Account.fail("没有该申请");
			if (!"1".equals(idAgree[1]))
				return Account.ok("已拒绝");
			s.store.friendships.add(new JSONObject().put("id", s.store.newId()).put("a", me).put("b", from).put("time", Store.now()));
			s.store.checkAchievements(s, r.user());
			s.store.checkAchievements(s, s.store.user(from));
			return Account.ok("已添加为好友");
		});
		s.http.openPrefix("/user/friend/isMyFriend/", r -> new JSONObject().put("data",
				r.user() != null && areFriends(s.store, r.user().getLong("id"), Long.parseLong(r.tail))));
		s.http.user("/user/friend/findFriend", r -> {
			String name = r.param("name", "").trim();
			JSONArray data = new JSONArray();
			for (JSONObject u : s.store.users) {
				if (name.isEmpty() || u.getLong("id") == r.user().getLong("id")
						|| !(u.getString("Name").contains(name) || u.getString("User_Name").contains(name)))
					continue;
				data.put(row(u, u.getLong("id"), "").put("gold", u.getInt("gold")));
			}
			return new JSONObject().put("data", data);
		});
		// /user/ranking/<1 level, 2 gold, 3 wins>-<page>
		s.http.userPrefix("/user/ranking/", r -> {
			String[] typePage = r.tail.split("-");
			final String key = typePage[0].equals("1") ? "totalLevel" : typePage[0].equals("2") ? "gold" : "winNum";
			List<JSONObject> sorted = new ArrayList<JSONObject>(s.store.users);
			Collections.sort(sorted, Comparator.comparingInt((JSONObject u) -> u.optInt(key)).reversed());
			JSONArray list = new JSONArray();
			int page = Integer.parseInt(typePage[1]);
			for (JSONObject u : sorted.subList(Math.min(sorted.size(), (page - 1) * Practice.PAGE_SIZE),
					Math.min(sorted.size(), page * Practice.PAGE_SIZE)))
				list.put(new JSONObject().put("userId", u.getLong("id")).put("gold", u.getInt("gold"))
						.put("total_level", u.getInt("totalLevel")).put("Name", u.getString("Name"))
						.put("Photo", u.getString("Photo")).put("Sex", u.getString("Sex")).put("win_num", u.getInt("winNum")));
			return new JSONObject().put("data", new JSONObject().put("list", list));
		});

		s.http.user("/user/achievements/list", r -> {
			JSONObject u = r.user();
			JSONArray data = new JSONArray();
			JSONArray all = s.store.seed.getJSONArray("achievements");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				int total = a.getInt("total");
				data.put(new JSONObject().put("id", a.getLong("id")).put("name", a.getString("name"))
						.put("description", a.getString("description")).put("gold", a.getInt("gold")).put("total", total)
						.put("complateRate", Math.min(total, s.store.progress(u, a.getString("kind"), false)))
						.put("isfinish", s.store.achieved(u, a.getLong("id"))).put("use", a.getLong("id") == u.optLong("usedAchievement")));
			}
			return new JSONObject().put("data", data);
		});
		s.http.userPrefix("/user/achievements/use/", r -> {
			long id = Long.parseLong(r.tail);
			JSONObject u = r.user();
			if (!s.store.achieved(u, id))
				return new JSONObject().put("success", false);
			JSONArray all = s.store.seed.getJSONArray("achievements");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("id") == id)
					u.put("label", all.getJSONObject(i).getString("name"));
			u.put("usedAchievement", id);
			return new JSONObject().put("success", true);
		});
		s.http.user("/user/task/list", r -> {
			JSONArray data = new JSONArray();
			JSONArray tasks = s.store.seed.getJSONArray("tasks");
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject t = tasks.getJSONObject(i);
				data.put(new JSONObject().put("id", t.getLong("id")).put("name", t.getString("name")).put("coin", t.getInt("coin"))
						.put("totalnum", t.getInt("totalnum"))
						.put("num", Math.min(t.getInt("totalnum"), s.store.progress(r.user(), t.getString("kind"), true)))
						.put("receive", claimedToday(r.user(), t.getLong("id"))));
			}
			return new JSONObject().put("data", data);
		});
		s.http.userPrefix("/user/task/receiveGold/", r -> {
			JSONObject u = r.user();
			JSONArray tasks = s.store.seed.getJSONArray("tasks");
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject t = tasks.getJSONObject(i);
				if (!String.valueOf(t.getLong("id")).equals(r.tail))
					continue;
				if (s.store.progress(u, t.getString("kind"), true) < t.getInt("totalnum"))
					return Account.fail("任务还未完成,请完成后再领取奖励吧！");
				if (claimedToday(u, t.getLong("id")))
					return Account.fail("您已领取该奖励！");
				JSONObject claimed = u.optJSONObject("claimed");
				if (claimed == null)
					u.put("claimed", claimed = new JSONObject());
				claimed.put(r.tail, Store.today());
				u.put("gold", u.getInt("gold") + t.getInt("coin"));
				return Account.ok("领取成功，获得" + t.getInt("coin") + "金币");
			}
			return Account.fail("没有该任务");
		});
	}

	static boolean claimedToday(JSONObject u, long taskId) {
		JSONObject claimed = u.optJSONObject("claimed");
		return claimed != null && Store.today().equals(claimed.optString(String.valueOf(taskId)));
	}

	static boolean pair(JSONObject f, long a, long b) {
		return f.optLong("a") == a && f.optLong("b") == b || f.optLong("a") == b && f.optLong("b") == a;
	}

	static boolean areFriends(Store store, long a, long b) {
		for (JSONObject f : store.friendships)
			if (pair(f, a, b))
				return true;
		return false;
	}

	static JSONObject row(JSONObject u, long id, String since) throws Exception {
		return new JSONObject().put("id", id).put("userId", u.getLong("id")).put("insertTime", since)
				.put("userName", u.getString("Name")).put("sex", u.getString("Sex")).put("Photo", u.getString("Photo"))
				.put("totalLevel", u.getInt("totalLevel")).put("label", u.getString("label"));
	}

	/** A page of the friend lists' rows. */
	static JSONObject friendRows(List<JSONObject> rows, String page) throws Exception {
		int p = Integer.parseInt(page);
		return new JSONObject().put("data", new JSONObject().put("list", new JSONArray(rows.subList(
				Math.min(rows.size(), (p - 1) * Practice.PAGE_SIZE), Math.min(rows.size(), p * Practice.PAGE_SIZE)))));
	}
}
