/*
 * Backend stand-in: practice sessions (questions of a category by difficulty, answers judged
 * against the stored ones, 10 points a right answer), their results and records, match results
 * and records, and error reports on questions.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Practice {
	static final int POINTS = 10;
	static final int PAGE_SIZE = 10;

	static void routes(final StandIn s) {
		s.http.user("/user/practice", r -> {
			JSONObject u = r.user();
			long categoryId = r.longParam("type", 0);
			int difficulty = (int) r.longParam("difficulty", 1);
			List<JSONObject> pool = new ArrayList<JSONObject>();
			for (JSONObject q : s.store.questionsOf(categoryId))
				if (q.optInt("difficulty", 1) == difficulty)
					pool.add(q);
			if (pool.isEmpty())
				return Account.fail("暂无相关试题");
			JSONObject history = s.store.history(r.longParam("pkHistoryId", 0), u);
			if (history == null) {
				history = s.store.newHistory(u, "practice").put("categoryId", categoryId).put("difficulty", difficulty)
						.put("totalNum", (int) r.longParam("totalNum", 40));
			}
			int curNum = (int) r.longParam("curNum", 1);
			JSONObject q = pool.get((curNum - 1) % pool.size());
			r.session.values.put("practice", history.getLong("id"));
			return new JSONObject().put("success", true).put("data", new JSONObject().put("question", Store.questionView(q))
					.put("options", Store.optionsView(q)).put("curQuestionNum", curNum).put("pkHistoryId", history.getLong("id")));
		});
		s.http.user("/user/practice/save", r -> {
			JSONObject history = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			JSONObject q = s.store.questionById(r.longParam("questionId", 0));
			if (history == null || q == null)
				return new JSONObject().put("success", false);
			answer(history, q, r.param("optionId", ""), POINTS);
			s.store.checkAchievements(s, r.user());
			if (history.getJSONArray("answers").length() >= history.optInt("totalNum", 40))
				r.session.values.remove("practice");
			return new JSONObject().put("success", true);
		});
		s.http.user("/user/practice/result", r -> {
			JSONObject history = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			if (history == null)
				return Account.fail("没有该记录");
			JSONArray answers = history.getJSONArray("answers");
			JSONArray questions = new JSONArray();
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.getJSONObject(i);
				JSONObject q = s.store.questionById(a.getLong("questionId"));
				JSONArray options = new JSONArray();
				JSONArray qo = q.getJSONArray("options");
				for (int j = 0; j < qo.length(); j++)
					options.put(new JSONObject().put("id", qo.getJSONObject(j).get("id"))
							.put("title", qo.getJSONObject(j).get("title")).put("value", qo.getJSONObject(j).get("value")));
				questions.put(new JSONObject().put("myscore", a.getInt("score")).put("type", q.getInt("type"))
						.put("myanswer", a.getString("optionId")).put("rightanswer", Store.rightIds(q))
						.put("question", new JSONObject().put("title", q.getString("title")).put("id", q.getLong("id")))
						.put("options", options));
			}
			JSONObject pkresult = new JSONObject().put("rightAnswerNum", rightCount(history)).put("score", score(history))
					.put("totalQuestionNum", answers.length());
			return new JSONObject().put("success", true).put("msg", "")
					.put("data", new JSONObject().put("pkresult", pkresult).put("questions", questions));
		});
		s.http.user("/user/practice/userPracticeRecord", r -> records(s, r, "practice"));
		s.http.user("/user/exam/userExamRecord", r -> records(s, r, "exam"));
		s.http.userPrefix("/user/pkhistory/", r -> {
			String[] kindPage = r.tail.split("-");
			int page = Integer.parseInt(kindPage[1]);
			JSONArray list = new JSONArray();
			if (kindPage[0].equals("pk")) {
				for (JSONObject m : page(s.store.matchesOf(r.user().getLong("id")), page))
					list.put(m);
			} else {
				for (JSONObject h : page(s.store.historiesOf(r.user().getLong("id"), "practice"), page))
					list.put(new JSONObject().put("id", h.getLong("id")).put("insert_time", h.getString("insert_time"))
							.put("difficulty", h.optInt("difficulty")).put("score", score(h))
							.put("rightAnswerNum", rightCount(h)).put("totalQuestionNum", h.getJSONArray("answers").length()));
			}
			return new JSONObject().put("data", new JSONObject().put("list", list));
		});
		s.http.userPrefix("/user/result/", r -> {
			for (JSONObject m : s.store.matchesOf(r.user().getLong("id"))) {
				if (m.getString("roomId").equals(r.tail))
					return new JSONObject().put("success", true).put("msg", "").put("data", new JSONObject()
							.put("result", m.getString("resule")).put("myScore", m.getInt("score"))
							.put("oppScore", m.getInt("oppScore")).put("oppName", m.getString("oppName"))
							.put("exp", m.getInt("exp")));
			}
			return Account.fail("没有该场对战");
		});
		s.http.user("/user/question/ifQuestionErro", r -> {
			JSONObject q = s.store.questionById(r.longParam("questionId", 0));
			if (q == null)
				return new JSONObject().put("data", "没有该题目");
			q.put("reports", q.optInt("reports") + 1);
			return new JSONObject().put("data", "感谢您的纠错，我们会尽快核实");
		});
	}

	/** Judges and keeps one answer. */
	static boolean answer(JSONObject history, JSONObject q, String optionIds, int points) throws Exception {
		JSONArray answers = history.getJSONArray("answers");
		boolean right = Store.isRight(q, optionIds);
		answers.put(new JSONObject().put("questionId", q.getLong("id")).put("optionId", optionIds)
				.put("right", right).put("score", right ? points : 0));
		return right;
	}

	static int rightCount(JSONObject history) throws Exception {
		int n = 0;
		JSONArray answers = history.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			n += answers.getJSONObject(i).getBoolean("right") ? 1 : 0;
		return n;
	}

	static int score(JSONObject history) throws Exception {
		int n = 0;
		JSONArray answers = history.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			n += answers.getJSONObject(i).getInt("score");
		return n;
	}

	static JSONObject records(StandIn s, Http.Req r, String kind) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject h : page(s.store.historiesOf(r.user().getLong("id"), kind), (int) r.longParam("pageNumber", 1))) {
			int answered = h.getJSONArray("answers").length();
			double rate = answered == 0 ? 0 : Math.round(rightCount(h) * 10000.0 / answered) / 100.0;
			list.put(new JSONObject().put("id", h.getLong("id")).put("insert_time", h.getString("insert_time"))
					.put("difficulty", h.optInt("difficulty")).put("score", score(h)).put("Correctrate", rate));
		}
		return new JSONObject().put("data", new JSONObject().put("list", list));
	}

	/** Page n (from 1) of a list, newest first. */
	static List<JSONObject> page(List<JSONObject> all, int page) {
		List<JSONObject> newest = new ArrayList<JSONObject>(all);
		Collections.reverse(newest);
		int from = (page - 1) * PAGE_SIZE;
		return from >= newest.size() || from < 0 ? new ArrayList<JSONObject>()
				: newest.subList(from, Math.min(newest.size(), from + PAGE_SIZE));
	}
}
