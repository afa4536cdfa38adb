/*
 * Backend stand-in: the user's contributed questions (kept apart from the practice bank until
 * reviewed), the videos (served with ranges, so downloads can resume) and the manual's pages.
 */
package standin;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds routes for the user's submitted questions, the videos and the manual pages. Submissions go
 * into the store's questions marked unapproved, and only the owner's unapproved ones can be listed
 * or deleted. The video route builds each file's bytes from its seeded size and answers a Range
 * header from its start offset with 206, or 416 past the end; a set videoOutage flag fails one
 * request with 503 and is then cleared.
 */
class Content {

	static void routes(final StandIn s) {
		s.http.user("/user/question/list", r -> {
			JSONArray all = new JSONArray();
			for (JSONObject q : s.store.questions) {
				if (q.optLong("user_id") != r.user().getLong("id") || q.optBoolean("approved", true))
					continue;
				JSONObject row = new JSONObject();
				for (String k : new String[] { "id", "classify_id", "child_classify_id", "contributor", "insert_time", "title", "type" })
					row.put(k, q.get(k));
				if (q.has("img"))
					row.put("img", q.get("img"));
				all.put(row);
			}
			JSONArray page = new JSONArray();
			for (JSONObject q : Exams.page(all, r))
				page.put(q);
			return new JSONObject().put("data", page);
		});
		s.http.userPrefix("/user/question/delete/", r -> {
			final List<String> ids = Arrays.asList(r.tail.split("-"));
			final long me = r.user().getLong("id");
			boolean removed = s.store.questions.removeIf(q -> q.optLong("user_id") == me && !q.optBoolean("approved", true)
					&& ids.contains(String.valueOf(q.optLong("id"))));
			return new JSONObject().put("success", removed);
		});
		Http.Route submit = r -> {
			JSONObject u = r.user();
			String title = r.param("question.title", "").trim(), right = r.param("option1", "").trim();
			if (title.isEmpty() || right.isEmpty() || r.param("option2", "").trim().isEmpty())
				return Account.fail("请填写完整的题目与答案");
			long child = r.longParam("question.child_classify_id", 0);
			JSONObject category = s.store.category(child);
			if (category == null || category.getLong("parent") != r.longParam("question.classify_id", 0))
				return Account.fail("请选择正确的分类");
			JSONArray options = new JSONArray().put(new JSONObject().put("title", right).put("right", true));
			for (int i = 2; i <= 4; i++)
				if (!r.param("option" + i, "").trim().isEmpty())
					options.put(new JSONObject().put("title", r.param("option" + i).trim()).put("right", false));
			int type = (int) r.longParam("question.type", 0);
			JSONObject q = new JSONObject().put("id", s.store.newId()).put("classify_id", category.getLong("parent"))
					.put("child_classify_id", child).put("contributor", u.getString("Name")).put("insert_time", Store.now())
					.put("title", title).put("type", type).put("user_id", u.getLong("id")).put("difficulty", 1)
					.put("approved", false).put("options", options);
			if (type == 1) {
				if (!r.files.containsKey("imgFile"))
					return Account.fail("请选择图片");
				q.put("img", "/upload/question/" + q.getLong("id") + ".png");
				s.store.uploads.put(q.getString("img"), r.files.get("imgFile"));
			}
			s.store.questions.add(s.store.question(q));
			return Account.ok("题目提交成功,审核中");
		};
		s.http.user("/user/question/save", submit);
		s.http.user("/user/question/saveMultipart", submit);

		s.http.user("/user/video", r -> {
			JSONArray data = new JSONArray();
			JSONArray videos = s.store.seed.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++)
				data.put(new JSONObject().put("id", videos.getJSONObject(i).getLong("id")).put("name", videos.getJSONObject(i).getString("name")));
			return new JSONObject().put("data", data);
		});
		s.http.user("/user/video/getYunZhiDaoVideo", r -> {
			JSONObject v = s.store.seedItem("videos", r.longParam("id", 0));
			return v == null ? Account.fail("没有该视频")
					: new JSONObject().put("success", true).put("msg", "").put("data", "http://127.0.0.1:" + s.http.port()
							+ "/video/" + v.getString("file"));
		});
		// The video's bytes, whole or from a "bytes=n-" range.
		s.http.openPrefix("/video/", r -> {
			if (s.store.videoOutage) {
				s.store.videoOutage = false;
				Http.Media down = new Http.Media(new byte[0], "text/plain");
				down.status = 503;
				return down;
			}
			JSONArray videos = s.store.seed.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				JSONObject v = videos.getJSONObject(i);
				if (!v.getString("file").equals(r.tail))
					continue;
				byte[] all = new byte[v.getInt("size")];
				for (int b = 0; b < all.length; b++)
					all[b] = (byte) (b * 31 + i);
				String range = r.headers.get("range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
				Http.Media media = new Http.Media(Arrays.copyOfRange(all, Math.min(from, all.length), all.length), "video/mp4");
				if (range != null) {
					media.status = from >= all.length ? 416 : 206;
					media.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
				}
				return media;
			}
			Http.Media none = new Http.Media(new byte[0], "text/plain");
			none.status = 404;
			return none;
		});

		s.http.user("/user/userContent/listData", r -> {
			JSONArray data = new JSONArray();
			JSONArray pages = s.store.seed.getJSONArray("manual");
			for (int i = 0; i < pages.length(); i++)
				data.put(new JSONObject().put("id", pages.getJSONObject(i).getLong("id")).put("title", pages.getJSONObject(i).getString("title")));
			return new JSONObject().put("data", data);
		});
		s.http.openPrefix("/common/content/detail/", r -> {
			JSONObject page = s.store.seedItem("manual", Long.parseLong(r.tail));
			return page == null ? Account.fail("没有该内容") : new JSONObject().put("success", true).put("msg", "").put("data", page);
		});
	}
}
