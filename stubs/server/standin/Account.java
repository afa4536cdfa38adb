/*
 * Backend stand-in: sign-in (a plain CAS stand-in: it checks a stored account's password and
 * opens the session), logout, registration and password recovery with SMS codes (the gateway
 * stand-in only keeps each code), and the user's own profile.
 */
package standin;

import java.util.Random;

import org.json.JSONObject;

/**
 * Adds the account routes to the shared Http: sign-in by password, logout under three paths,
 * registration and password recovery checked against six-digit codes kept in the store's smsCodes,
 * and reading or editing the signed-in user's profile, photo and school. A user is a JSONObject in
 * the store, and a session keeps it in session.user, so logout clears it and the online counts
 * gather distinct ids across sessions. Registering needs a register token first put into the
 * session, then a code sent to the phone; success removes both.
 */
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

	/** Registration and password recovery: the SMS gateway stand-in keeps each code it "sends". */
	static void registration(final StandIn s) {
		s.http.open("/e-base/common/sendsms/appSend", r -> {
			String phone = r.param("phoneNumber", "");
			if (!phone.matches("\\d{11}"))
				return fail("手机号格式错误");
			if (s.store.userByLogin(phone) != null)
				return fail("该手机号已注册");
			s.store.smsCodes.put(phone, newCode());
			return ok("验证码已发送");
		});
		s.http.open("/e-base/common/register/yungu/regiester", r -> {
			String token = java.util.UUID.randomUUID().toString();
			r.session.values.put("registerToken", token);
			return new JSONObject().put("registerToken", token);
		});
		s.http.open("/e-base/common/register/yungu/regiesterForApp", r -> {
			String phone = r.param("phoneNo", ""), name = r.param("userName", "");
			JSONObject result;
			if (!r.param("registerToken", "").equals(r.session.values.get("registerToken")))
				result = fail("注册信息已失效，请重新注册");
			else if (!r.param("checkCode", "").equals(s.store.smsCodes.get(phone)))
				result = fail("验证码错误");
			else if (s.store.userByLogin(phone) != null || s.store.userByLogin(name) != null)
				result = fail("用户名或手机号已注册");
			else {
				s.store.users.add(new JSONObject().put("id", s.store.newId()).put("User_Name", name).put("phone", phone)
						.put("password", r.param("userPass")).put("Name", name).put("real_name", "").put("Sex", "男")
						.put("Email", "").put("Description", "").put("schoolName", "").put("student_no", "")
						.put("org_name", JSONObject.NULL).put("label", "新手上路").put("gold", 0).put("totalLevel", 1)
						.put("cur_exp", 0).put("total_exp", 100).put("Photo", "/upload/photo/new.png")
						.put("birthday", "").put("winNum", 0).put("tiedNum", 0).put("failNum", 0));
				s.store.smsCodes.remove(phone);
				r.session.values.remove("registerToken");
				result = ok("注册成功");
			}
			return new JSONObject().put("result", result);
		});
		s.http.open("/e-base/common/sendsms/sendForgetCodeForApp", r -> {
			String phone = r.param("phone_no", "");
			if (s.store.userByLogin(phone) == null)
				return fail("该手机号未注册");
			s.store.smsCodes.put(phone, newCode());
			return ok("验证码已发送");
		});
		s.http.open("/e-base/common/appforget/repass", r -> {
			String phone = r.param("phone_no", "");
			JSONObject u = s.store.userByLogin(phone);
			if (u == null || !r.param("checkCode", "").equals(s.store.smsCodes.get(phone)))
				return fail("验证码错误");
			u.put("password", r.param("userpass"));
			s.store.smsCodes.remove(phone);
			return ok("密码修改成功");
		});
	}

	/** Editing the own profile: base fields, portal fields, photo and school. */
	static void profile(final StandIn s) {
		Http.Route edit = r -> {
			JSONObject u = r.user();
			int changed = 0;
			for (String k : new String[] { "Name", "Sex", "Email", "Description", "real_name", "student_no", "org_name" }) {
				if (r.params.containsKey(k)) {
					u.put(k, r.params.get(k));
					changed++;
				}
			}
			return changed > 0 ? ok("保存成功") : fail("没有可保存的内容");
		};
		s.http.user("/user/user/editBase", edit);
		s.http.user("/e-base/app/profile/editBase", edit);
		s.http.user("/user/user/editPhoto", r -> {
			byte[] photo = r.files.get("file");
			if (photo == null || photo.length == 0)
				return fail("请选择图片");
			String path = "/upload/photo/" + r.user().getLong("id") + "-" + s.store.newId() + ".png";
			s.store.uploads.put(path, photo);
			r.user().put("Photo", path);
			return ok("头像上传成功").put("data", path);
		});
		s.http.user("/user/school", r -> new JSONObject().put("data", s.store.seed.getJSONArray("schools")));
		s.http.userPrefix("/user/school/set/", r -> {
			org.json.JSONArray schools = s.store.seed.getJSONArray("schools");
			for (int i = 0; i < schools.length(); i++) {
				if (String.valueOf(schools.getJSONObject(i).getLong("id")).equals(r.tail)) {
					r.user().put("schoolName", schools.getJSONObject(i).getString("name"));
					return ok("学校设置成功");
				}
			}
			return fail("没有该学校");
		});
		s.http.open("/user/feedBack/save", r -> {
			if (r.param("content", "").trim().isEmpty())
				return fail("反馈内容不能为空");
			s.store.feedback.add(new JSONObject().put("content", r.param("content")).put("contact", r.param("contactInformation", ""))
					.put("user", r.user() == null ? JSONObject.NULL : r.user().get("id")).put("time", Store.now()));
			return ok("感谢您的反馈");
		});
	}

	static String newCode() {
		return String.format("%06d", new Random().nextInt(1000000));
	}
}
