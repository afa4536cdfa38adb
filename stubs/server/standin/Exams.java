/*
 * Backend stand-in: category exams (the category's questions, 100 points shared among them, 60
 * to pass, a certificate for a pass), certificates, and the portal's online exams (lists, papers,
 * hand-in, graded results).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Exams {
	static final int TOTAL = 100, PASS = 60;

	static void routes(final StandIn s) {
		s.http.user("/user/exam/examTime", r -> new JSONObject().put("data", s.store.seed.getInt("examTime")));
		Http.Route question = r -> {
			long categoryId = r.longParam("classifyId", 0);
			JSONObject exam = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			if (exam == null) {
				List<JSONObject> pool = s.store.questionsOf(categoryId);
				if (pool.isEmpty())
					return Account.fail("暂无相关试题");
				JSONArray ids = new JSONArray();
				for (JSONObject q : pool.subList(0, Math.min(10, pool.size())))
					ids.put(q.getLong("id"));
				exam = s.store.newHistory(r.user(), "exam").put("categoryId", categoryId).put("questions", ids)
						.put("totalNum", ids.length());
			}
			JSONArray ids = exam.getJSONArray("questions");
			int curNum = (int) r.longParam("curNum", 1);
			if (curNum < 1 || curNum > ids.length())
				return Account.fail("没有该题目");
			JSONObject q = s.store.questionById(ids.getLong(curNum - 1));
			return new JSONObject().put("success", true).put("data", new JSONObject().put("type", q.getInt("type"))
					.put("question", Store.questionView(q)).put("options", Store.optionsView(q))
					.put("totalQuestionNum", ids.length()).put("pkHistoryId", exam.getLong("id"))
					.put("passingGrade", PASS).put("totalScore", TOTAL).put("curScore", Practice.score(exam)));
		};
		s.http.user("/user/exam/", question);
		s.http.user("/user/exam/getWorkrelatedinjuryTrainingQuestion", question);
		Http.Route answer = r -> {
			JSONObject exam = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			JSONObject q = s.store.questionById(r.longParam("questionId", 0));
			if (exam == null || q == null || !"exam".equals(exam.getString("kind")))
				return new JSONObject().put("success", false);
			Practice.answer(exam, q, r.param("optionId", ""), TOTAL / exam.getInt("totalNum"));
			return new JSONObject().put("success", true);
		};
		s.http.user("/user/exam/answerExam", answer);
		s.http.user("/user/exam/answerWorkrelatedinjuryTrainingExam", answer);
		s.http.user("/user/exam/resultExam", r -> {
			JSONObject exam = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			if (exam == null)
				return Account.fail("没有该考试");
			int score = Practice.score(exam), single = 0, multiple = 0;
			JSONArray answers = exam.getJSONArray("answers");
			for (int i = 0; i < answers.length(); i++) {
				if (answers.getJSONObject(i).getBoolean("right")) {
					if (s.store.questionById(answers.getJSONObject(i).getLong("questionId")).getInt("type") == 2)
						multiple++;
					else
						single++;
				}
			}
			if (score >= PASS && !exam.optBoolean("certified")) {
				exam.put("certified", true);
				s.store.certificates.add(new JSONObject().put("id", s.store.newId()).put("userId", r.user().getLong("id"))
						.put("create_time", Store.now())
						.put("spare_one", s.store.category(exam.getLong("categoryId")).getString("name") + "合格证书")
						.put("certificate", "/upload/certificate/" + exam.getLong("id") + ".png"));
			}
			String accuracy = String.format("%.2f", exam.getInt("totalNum") == 0 ? 0 : (single + multiple) * 100.0 / exam.getInt("totalNum"));
			return new JSONObject().put("data", new JSONObject().put("total_score", score).put("right_mult_num", multiple)
					.put("right_single_num", single).put("accuracy", accuracy));
		});
		s.http.user("/user/certificate/", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject c : s.store.certificates)
				if (c.getLong("userId") == r.user().getLong("id"))
					data.put(c);
			return new JSONObject().put("success", true).put("msg", "").put("data", data);
		});
		online(s);
	}

	/** The portal's online exams: questions are the bank's, option values their 1-based numbers. */
	static void online(final StandIn s) {
		s.http.open("/common/appgetdata!examList.erun", r -> {
			JSONArray result = new JSONArray();
			for (JSONObject e : page(s.store.seed.getJSONArray("onlineExams"), r)) {
				JSONObject view = new JSONObject(e.toString());
				view.remove("questions");
				view.put("allNum", e.getJSONArray("questions").length());
				result.put(view);
			}
			return new JSONObject().put("success", true).put("msg", "").put("result", result);
		});
		s.http.user("/exam/ks!appListMyExam.erun", r -> {
			JSONArray all = new JSONArray();
			for (JSONObject res : s.store.examResults)
				if (res.getLong("userId") == r.user().getLong("id")) {
					JSONObject e = onlineExam(s, res.getLong("examId"));
					all.put(new JSONObject().put("examId", e.getLong("id")).put("resultId", res.getLong("id"))
							.put("enddate", res.getLong("endDate")).put("ispwd", e.getBoolean("ispwd")).put("pwd", e.getString("pwd"))
							.put("examName", e.getString("name")).put("startdate", res.getLong("startDate"))
							.put("state", res.getDouble("score") >= e.getInt("passScore") ? 1 : 2)
							.put("isautoreexma", e.getBoolean("isautoreexma")).put("score", res.getDouble("score"))
							.put("minutes", e.getInt("minutes")).put("type", e.getInt("type")));
				}
			JSONArray result = new JSONArray();
			for (JSONObject e : page(all, r))
				result.put(e);
			return new JSONObject().put("success", true).put("msg", "").put("result", result);
		});
		s.http.user("/exam/ks!startExam.erun", r -> {
			JSONObject e = onlineExam(s, r.longParam("id", 0));
			if (e == null)
				return new JSONObject().put("success", false).put("msg", "没有该考试");
			// When the paper was served: the exam's start in its result.
			r.session.values.put("exam-" + e.getLong("id"), System.currentTimeMillis());
			JSONArray result = new JSONArray();
			JSONArray ids = e.getJSONArray("questions");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject q = s.store.questionById(ids.getLong(i));
				JSONArray options = new JSONArray();
				for (int j = 0; j < q.getJSONArray("options").length(); j++) {
					JSONObject o = q.getJSONArray("options").getJSONObject(j);
					options.put(new JSONObject().put("id", o.getLong("id")).put("text", o.getString("title")).put("value", j + 1));
				}
				result.put(new JSONObject().put("id", q.getLong("id")).put("ani", false).put("answerCode", "")
						.put("answerType", q.getInt("type") == 2 ? 2 : 1).put("context", "").put("name", q.getString("title"))
						.put("options", options));
			}
			return new JSONObject().put("success", true).put("msg", "").put("result", result);
		});
		s.http.user("/exam/ks!handInExam.erun", r -> {
			JSONObject e = onlineExam(s, r.longParam("id", 0));
			if (e == null)
				return new JSONObject().put("success", false).put("msg", "没有该考试");
			// result: ['{"qid":"12","aid":"121,123","val":"1,3"}', ...]
			JSONArray handedIn = new JSONArray(r.param("result"));
			JSONArray items = new JSONArray();
			double score = 0, each = e.getDouble("totalScore") / e.getJSONArray("questions").length();
			for (int i = 0; i < handedIn.length(); i++) {
				JSONObject a = new JSONObject(handedIn.getString(i));
				JSONObject q = s.store.questionById(Long.parseLong(a.getString("qid")));
				boolean right = q != null && Store.isRight(q, a.getString("aid"));
				score += right ? each : 0;
				items.put(new JSONObject().put("questionId", a.getString("qid")).put("val", a.getString("val")).put("right", right));
			}
			long now = System.currentTimeMillis();
			Object served = r.session.values.remove("exam-" + e.getLong("id"));
			JSONObject result = new JSONObject().put("id", s.store.newId()).put("examId", e.getLong("id"))
					.put("userId", r.user().getLong("id")).put("startDate", served == null ? now : (Long) served)
					.put("endDate", now).put("score", Math.round(score * 100) / 100.0).put("items", items);
			s.store.examResults.add(result);
			return new JSONObject().put("success", true).put("msg", "交卷成功")
					.put("result", new JSONObject().put("resultId", result.getLong("id")));
		});
		s.http.user("/exam/ks!result.erun", r -> {
			for (JSONObject res : s.store.examResults) {
				if (res.getLong("id") != r.longParam("resultId", 0) || res.getLong("userId") != r.user().getLong("id"))
					continue;
				JSONObject e = onlineExam(s, res.getLong("examId"));
				JSONArray list = new JSONArray();
				JSONArray items = res.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					JSONObject q = s.store.questionById(item.getLong("questionId"));
					JSONArray options = new JSONArray();
					StringBuilder sta = new StringBuilder();
					for (int j = 0; j < q.getJSONArray("options").length(); j++) {
						JSONObject o = q.getJSONArray("options").getJSONObject(j);
						options.put(new JSONObject().put("id", o.getLong("id")).put("text", o.getString("title")).put("value", j + 1));
						if (o.optBoolean("right"))
							sta.append(sta.length() > 0 ? "," : "").append(j + 1);
					}
					list.put(new JSONObject().put("right", item.getBoolean("right")).put("answerType", q.getInt("type") == 2 ? 2 : 1)
							.put("name", q.getString("title")).put("myAns", item.getString("val"))
							.put("score", item.getBoolean("right") ? e.getDouble("totalScore") / items.length() : 0)
							.put("staAns", sta.toString()).put("options", options));
				}
				String name = r.user().optString("real_name");
				return new JSONObject().put("success", true).put("msg", "").put("result", new JSONObject()
						.put("name", name.isEmpty() ? r.user().getString("Name") : name).put("testScore", res.getDouble("score"))
						.put("startDate", res.getLong("startDate")).put("endDate", res.getLong("endDate")).put("resultList", list));
			}
			return new JSONObject().put("success", false).put("msg", "没有该考试结果");
		});
	}

	static JSONObject onlineExam(StandIn s, long id) throws Exception {
		return s.store.seedItem("onlineExams", id);
	}

	/** The page asked for with pageSize and page.pageNo. */
	static List<JSONObject> page(JSONArray all, Http.Req r) throws Exception {
		int size = (int) r.longParam("pageSize", 10), page = (int) r.longParam("page.pageNo", 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++)
			list.add(all.getJSONObject(i));
		return list;
	}
}
