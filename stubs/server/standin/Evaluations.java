/*
 * Backend stand-in: the four evaluations. Each keeps the user's answers and builds its report from
 * them: character (five steps, the strongest of four types), ability (six steps, a score per
 * step), happiness (yes answers counted) and DISC (the four styles counted).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the routes of four evaluations, reading questions from the store's seed and keeping answers
 * and results on the user JSONObject. Character and ability answers are saved per step as strings
 * of a type digit followed by a score; when finish is true the character report picks the type
 * with the highest total, ties going to the lower type, and the ability report sums each step's
 * scores. The happiness result counts answers equal to "1" against all seeded questions, reaching
 * the top of three levels at two thirds and the middle at one third. DISC answers go into a
 * history record, each option id holding its question as id / 10 and its style as id % 10, and the
 * report counts the styles.
 */
class Evaluations {
	static final String[] TYPES = { "支配型", "表达型", "耐心型", "精确型" };
	static final String[] ANIMALS = { "老虎", "孔雀", "考拉", "猫头鹰" };
	static final String[] GOOD = { "果断、有魄力，善于抓住机会", "热情、善于沟通，能带动团队", "稳重、可靠，善于合作", "严谨、细致，善于计划" };
	static final String[] BAD = { "有时急躁，容易忽视他人意见", "有时不够专注，计划性不足", "有时过于保守，行动偏慢", "有时过于追求完美，决策偏慢" };
	static final String[] DISC = { "D", "I", "S", "C" };
	static final String[] DISC_NAMES = { "支配型(D)", "影响型(I)", "稳健型(S)", "谨慎型(C)" };

	static void routes(final StandIn s) {
		s.http.user("/common/appgetdata!xgQuestionList.erun", r -> steps(s, "character", (int) r.longParam("step", 1)));
		s.http.user("/test/xg!save.erun", r -> {
			// step is the step after the one answered; finish comes with the last.
			JSONObject u = r.user();
			save(u, "character", (int) r.longParam("step", 2) - 1, r);
			if (Boolean.parseBoolean(r.param("finish", "false")))
				u.put("characterResult", characterResult(u));
			return Account.ok("");
		});
		s.http.user("/test/xg!result.erun", r -> {
			JSONObject result = r.user().optJSONObject("characterResult");
			return result == null ? Account.fail("您还没有完成创业性格测评")
					: new JSONObject().put("success", true).put("msg", "").put("result", result);
		});
		s.http.user("/common/appgetdata!nlQuestionList.erun", r -> {
			JSONObject done = r.user().optJSONObject("abilityAnswers");
			int next = 1;
			while (done != null && done.has(String.valueOf(next)) && next < 6)
				next++;
			return steps(s, "ability", (int) r.longParam("step", next));
		});
		s.http.user("/test/nl!save.erun", r -> {
			JSONObject u = r.user();
			save(u, "ability", (int) r.longParam("step", 1), r);
			if (Boolean.parseBoolean(r.param("finish", "false")))
				u.put("abilityResult", abilityResult(s, u));
			return Account.ok("");
		});
		s.http.user("/test/nl!result.erun", r -> {
			String result = r.user().optString("abilityResult", null);
			return result == null ? Account.fail("").put("result", "您还没有完成创业能力测评")
					: new JSONObject().put("success", true).put("msg", "").put("result", result);
		});
		s.http.user("/user/evaluation/saveEvaluation", r -> {
			int type = (int) r.longParam("type", 1);
			String result = r.param("evaluationResult", "");
			if (result.isEmpty())
				return Account.fail("测评结果为空");
			r.user().put(type == 1 ? "savedCharacter" : "savedAbility", result);
			JSONObject reply = Account.ok("测评结果已保存");
			if (type == 2)
				reply.put("data", "<html><body><h3>创业能力测评报告</h3>" + result + "</body></html>");
			return reply;
		});

		s.http.user("/main/appgetdata!hldQuestion.erun", r -> new JSONObject().put("success", true).put("msg", "请根据实际情况作答")
				.put("result", s.store.seed.getJSONArray("hld")));
		s.http.user("/test/hld!result.erun", r -> {
			int total = 0, yes = 0;
			JSONArray groups = s.store.seed.getJSONArray("hld");
			for (int i = 0; i < groups.length(); i++)
				total += groups.getJSONObject(i).getJSONArray("questionList").length();
			for (int i = 0; i < total; i++)
				yes += "1".equals(r.params.get("q_" + i)) ? 1 : 0;
			String level = yes * 3 >= total * 2 ? "很高" : yes * 3 >= total ? "中等" : "偏低";
			r.user().put("hldResult", "<html><body><h3>幸福圆梦测评报告</h3><p>您的幸福指数：" + yes + "/" + total
					+ "</p><p>幸福感" + level + "。</p></body></html>");
			return Account.ok("提交成功");
		});
		s.http.user("/test/hld!seeResult.erun", r -> {
			String result = r.user().optString("hldResult", null);
			return result == null ? Account.fail("您还没有完成幸福圆梦测评")
					: new JSONObject().put("success", true).put("msg", "").put("result", result);
		});

		s.http.user("/user/evaluation/DIsc", r -> {
			JSONArray questions = s.store.seed.getJSONArray("disc");
			JSONObject test = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			if (test == null)
				test = s.store.newHistory(r.user(), "disc");
			long current = r.longParam("questionId", 0);
			int index = 0;
			for (int i = 0; i < questions.length(); i++)
				if (questions.getJSONObject(i).getLong("id") == current)
					index = Math.min(i + 1, questions.length() - 1);
			JSONObject q = questions.getJSONObject(index);
			JSONArray answers = new JSONArray();
			JSONArray options = q.getJSONArray("options");
			for (int i = 0; i < options.length(); i++)
				answers.put(new JSONObject().put("id", q.getLong("id") * 10 + i).put("answer", options.getString(i))
						.put("question_id", q.getLong("id")));
			return new JSONObject().put("data", new JSONObject().put("evaluationQuestion", new JSONObject().put("question", q.getString("question")))
					.put("pkHistoryId", test.getLong("id")).put("totalQuestionNum", questions.length()).put("evaluationAnswers", answers));
		});
		s.http.user("/user/evaluation/answerEvaluation", r -> {
			JSONObject test = s.store.history(r.longParam("pkHistoryId", 0), r.user());
			if (test == null)
				return new JSONObject().put("success", false);
			long optionId = r.longParam("optionId", 0);
			// Option i of a question stands for style DISC[i].
			test.getJSONArray("answers").put(new JSONObject().put("questionId", optionId / 10).put("style", (int) (optionId % 10)));
			r.user().put("lastDisc", test.getLong("id"));
			return new JSONObject().put("success", true);
		});
		s.http.user("/user/evaluation", r -> discReport(s.store.history(r.longParam("pkHistoryId", 0), r.user())));
		s.http.user("/user/evaluation/seeEvaluationResult",
				r -> discReport(s.store.history(r.user().optLong("lastDisc", 0), r.user())));
	}

	/** A step of questions: {step, stepName, questionList:[{id, context, type, cpExamOptions}]}. */
	static JSONObject steps(StandIn s, String evaluation, int step) throws Exception {
		JSONArray steps = s.store.seed.getJSONArray(evaluation);
		if (step < 1 || step > steps.length())
			return Account.fail("没有该步骤");
		JSONObject st = steps.getJSONObject(step - 1);
		return new JSONObject().put("success", true).put("msg", "")
				.put("result", new JSONObject().put("step", step).put("stepName", st.getString("stepName"))
						.put("questionList", st.getJSONArray("questionList")));
	}

	/** Keeps a step's answers q_1..q_n, each the question's type followed by the option's value. */
	static void save(JSONObject u, String evaluation, int step, Http.Req r) throws Exception {
		JSONObject all = u.optJSONObject(evaluation + "Answers");
		if (all == null)
			u.put(evaluation + "Answers", all = new JSONObject());
		JSONArray answers = new JSONArray();
		for (int i = 1; r.params.containsKey("q_" + i); i++)
			answers.put(r.params.get("q_" + i));
		all.put(String.valueOf(step), answers);
	}

	static int[] totals(JSONObject u, String evaluation, int kinds) throws Exception {
		int[] totals = new int[kinds + 1];
		JSONObject all = u.getJSONObject(evaluation + "Answers");
		for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
			JSONArray answers = all.getJSONArray(it.next());
			for (int i = 0; i < answers.length(); i++) {
				String a = answers.getString(i);
				int type = a.charAt(0) - '0';
				if (type >= 1 && type <= kinds)
					totals[type] += Integer.parseInt(a.substring(1));
			}
		}
		return totals;
	}

	static JSONObject characterResult(JSONObject u) throws Exception {
		int[] totals = totals(u, "character", 4);
		int top = 1;
		JSONArray scores = new JSONArray();
		for (int t = 1; t <= 4; t++) {
			if (totals[t] > totals[top])
				top = t;
			scores.put(new JSONObject().put("imgUrl", "/upload/xg/" + t + ".png").put("title", TYPES[t - 1])
					.put("desc", "得分：" + totals[t]));
		}
		return new JSONObject().put("goodIdea", "<p>" + GOOD[top - 1] + "</p>").put("badIdea", "<p>" + BAD[top - 1] + "</p>")
				.put("aps", new JSONArray().put(ANIMALS[top - 1]).put("<p>您的创业性格属于" + TYPES[top - 1] + "（" + ANIMALS[top - 1] + "）。</p>"))
				.put("scorevoList", scores);
	}

	static String abilityResult(StandIn s, JSONObject u) throws Exception {
		JSONArray steps = s.store.seed.getJSONArray("ability");
		JSONObject all = u.getJSONObject("abilityAnswers");
		StringBuilder sb = new StringBuilder("<table>");
		int sum = 0;
		for (int i = 0; i < steps.length(); i++) {
			int score = 0;
			JSONArray answers = all.optJSONArray(String.valueOf(i + 1));
			for (int j = 0; answers != null && j < answers.length(); j++)
				score += Integer.parseInt(answers.getString(j).substring(1));
			sum += score;
			sb.append("<tr><td>").append(steps.getJSONObject(i).getString("stepName")).append("</td><td>").append(score).append("</td></tr>");
		}
		return sb.append("</table><p>总分：").append(sum).append("</p>").toString();
	}

	static JSONObject discReport(JSONObject test) throws Exception {
		if (test == null || test.getJSONArray("answers").length() == 0)
			return Account.fail("您还没有完成DISC测评");
		int[] counts = new int[4];
		JSONArray answers = test.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			counts[answers.getJSONObject(i).getInt("style")]++;
		int top = 0;
		StringBuilder sb = new StringBuilder("<html><body><h3>DISC行为模拟测评报告</h3><ul>");
		for (int i = 0; i < 4; i++) {
			if (counts[i] > counts[top])
				top = i;
			sb.append("<li>").append(DISC_NAMES[i]).append("：").append(counts[i]).append("</li>");
		}
		sb.append("</ul><p>您的主要行为风格：").append(DISC_NAMES[top]).append("</p></body></html>");
		return new JSONObject().put("success", true).put("msg", "").put("data", sb.toString());
	}
}
