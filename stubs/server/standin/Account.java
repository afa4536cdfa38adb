/*
 * Backend stand-in: sign-in (a plain CAS stand-in: it checks a stored account's password and
 * opens the session), logout, registration and password recovery with SMS codes (the gateway
 * stand-in only keeps each code), and the user's own profile.
 */
package standin;

import java.util.Random;

import org.json.JSONObject;

class Account {
	static final String[] PROFILE = { "Name", "Sex", "Email", "Description", "User_Name", "totalLevel", "schoolName",
			"student_no", "real_name", "org_name", "label", "gold" };

	static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("success", true).put("msg", msg);
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("success", false).put("msg", msg);
	}

	static void routes(final StandIn s) {
		s.http.open("/cas/login", r -> {
			JSONObject u = s.store.userByLogin(r.param("username", ""));
			if (u == null || !u.getString("password").equals(r.param("password", "")))
				return fail("用户名或密码错误");
			r.session.user = u;
			return ok("登录成功");
		});
		Http.Route logout = r -> {
			r.session.user = null;
			return ok("已退出");
		};
		s.http.open("/cas/logout", logout);
		s.http.open("/common/logout.erun", logout);
		s.http.open("/e-base/common/logout", logout);

		s.http.user("/user/user/findUserInfo", r -> {
			JSONObject u = r.user();
			JSONObject view = new JSONObject().put("id", u.getLong("id")).put("Photo", u.getString("Photo"));
			for (String k : PROFILE)
				view.put(k, u.get(k));
			return new JSONObject().put("success", true).put("msg", "").put("user", view);
		});
		s.http.user("/user/user/findUserInfoIfComplete", r -> {
			JSONObject u = r.user();
			boolean complete = true;
			for (String k : new String[] { "real_name", "Sex", "schoolName", "student_no", "org_name" })
				complete &= !u.optString(k).isEmpty() && !u.isNull(k);
			return new JSONObject().put("success", complete);
		});
		s.http.open("/user/user/Onlines", r -> {
			java.util.Set<Object> online = new java.util.HashSet<Object>();
			for (Http.Session session : s.http.sessions.values())
				if (session.user != null)
					online.add(session.user.get("id"));
			return new JSONObject().put("data", online.size());
		});
		s.http.open("/user/user/practiceOnlines", r -> {
			java.util.Set<Object> practising = new java.util.HashSet<Object>();
			for (Http.Session session : s.http.sessions.values())
				if (session.user != null && session.values.containsKey("practice"))
					practising.add(session.user.get("id"));
			return new JSONObject().put("data", practising.size());
		});
	}

	static String newCode() {
		return String.format("%06d", new Random().nextInt(1000000));
	}
}
