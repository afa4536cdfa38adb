/*
 * Backend stand-in: the home screen's data (categories, ads, the published version) and the
 * daily sign-in, plus the images every screen loads.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class Home {
	static void routes(final StandIn s) {
		// Children of a category: /user/classify/<parent id>, the top level for 0 or nothing.
		s.http.openPrefix("/user/classify/", r -> {
			long parent = r.tail.isEmpty() ? 0 : Long.parseLong(r.tail);
			JSONArray data = new JSONArray();
			for (JSONObject c : s.store.children(parent))
				data.put(type(s.store, c));
			return new JSONObject().put("success", true).put("msg", "").put("data", data);
		});
		s.http.open("/common/focus/5", r -> new JSONObject().put("success", true).put("msg", "")
				.put("data", s.store.seed.getJSONArray("ads")));
		s.http.open("/common/update", r -> new JSONObject().put("data", s.store.seed.getJSONObject("version")));

		s.http.user("/user/usersign/ifSignIn/", r -> new JSONObject().put("success", signedToday(r.user())));
		s.http.user("/user/usersign/", r -> {
			JSONObject u = r.user();
			if (signedToday(u))
				return Account.fail("今日已签到");
			JSONArray signs = u.optJSONArray("signs");
			if (signs == null)
				u.put("signs", signs = new JSONArray());
			signs.put(Store.now());
			s.store.checkAchievements(s, u);
			return Account.ok("签到成功，已连续签到" + streaks(signs)[signs.length() - 1] + "天");
		});
		s.http.user("/user/usersign/mySignList", r -> {
			JSONArray signs = r.user().optJSONArray("signs");
			int[] streaks = signs == null ? new int[0] : streaks(signs);
			java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
			for (int i = 0; i < streaks.length; i++)
				rows.add(new JSONObject().put("id", i + 1).put("sign_count", String.valueOf(streaks[i]))
						.put("sign_time", signs.getString(i)));
			// Newest first, a page at a time, as the practice records.
			JSONArray data = new JSONArray();
			for (JSONObject row : Practice.page(rows, (int) r.longParam("pageNumber", 1)))
				data.put(row);
			return new JSONObject().put("data", data);
		});

		// Pictures: an uploaded one as it was posted; the seed's are a solid square whose colour
		// comes from the path.
		s.http.openPrefix("/upload/", r -> {
			byte[] uploaded = s.store.uploads.get(r.path);
			if (uploaded != null)
				return new Http.Media(uploaded, "image/png");
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((r.path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new Http.Media(out.toByteArray(), "image/png");
		});
	}

	/** A category as the lists read it; questionNum counts the questions below it too. */
	static JSONObject type(Store store, JSONObject c) throws Exception {
		long id = c.getLong("id");
		return new JSONObject().put("id", id).put("name", c.getString("name")).put("img", c.getString("img"))
				.put("hasChild", !store.children(id).isEmpty()).put("checkChild", c.optBoolean("checkChild"))
				.put("questionNum", store.questionsOf(id).size()).put("type", c.opt("type") == null ? JSONObject.NULL : c.get("type"));
	}

	static boolean signedToday(JSONObject u) throws Exception {
		JSONArray signs = u.optJSONArray("signs");
		return signs != null && signs.length() > 0 && signs.getString(signs.length() - 1).startsWith(Store.today());
	}

	/** For each sign, the days signed in a row up to and including it. */
	static int[] streaks(JSONArray signs) throws Exception {
		int[] streaks = new int[signs.length()];
		java.time.LocalDate previous = null;
		for (int i = 0; i < signs.length(); i++) {
			java.time.LocalDate day = java.time.LocalDate.parse(signs.getString(i).substring(0, 10));
			streaks[i] = previous != null && day.equals(previous.plusDays(1)) ? streaks[i - 1] + 1 : 1;
			previous = day;
		}
		return streaks;
	}
}
