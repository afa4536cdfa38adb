/*
 * Robolectric tests of the achievement and task screens reached from the main screen. An
 * achievement row shows its progress, and a finished one can be used as the account's title. A
 * reload that carries a broken entry still keeps the rows. A task reward can be claimed only after
 * the task is done, and only once. Rows are built through the adapter's getView and their buttons
 * clicked directly; results are checked on toasts, row text and the test server's account record.
 */
package com.ixlalio.social;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Achievement;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.Task;
import com.ixlalio.bean.AchievementBean;
import com.ixlalio.bean.TaskBean;

import org.junit.Test;

public class AchievementTaskTest extends AppTest {

	/**
	 * Reads the text of a TextView inside a row built by the adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void achievementsShowProgressAndAFinishedOneBecomesTheTitle() {
		MainActivity main = homeAs("student01").get();
		click(main, R.id.tvAchievement);
		Achievement list = start(Achievement.class, waitForStart(main, Achievement.class));
		ListView rows = list.findViewById(R.id.lvAchievement);
		waitUntil("achievements", () -> rows(rows) == 4);
		// Row 0 is an unfinished achievement at 2 of 3, so its use button only brings the failure
		// toast.
		View sign = adapter(rows).getView(0, null, rows);
		assertEquals("进度：2/3", text(sign, R.id.tvAchievement_Item_Progress));
		assertEquals("未完成", text(sign, R.id.tvAchievement_Item_Use));
		sign.findViewById(R.id.tvAchievement_Item_Use).performClick();
		waitForToast("使用失败");

		// Row 3 is finished, so its button offers the title. After the click the bean is in use, a
		// freshly built row shows it in use, and the server account's label takes the
		// achievement's name.
		View friends = adapter(rows).getView(3, null, rows);
		assertEquals("使用称号", text(friends, R.id.tvAchievement_Item_Use));
		friends.findViewById(R.id.tvAchievement_Item_Use).performClick();
		waitUntil("in use", () -> ((AchievementBean) adapter(rows).getItem(3)).isUse());
		assertEquals("已使用", text(adapter(rows).getView(3, null, rows), R.id.tvAchievement_Item_Use));
		assertEquals("广交朋友", server.account("student01").optString("label"));
	}

	@Test
	public void aReloadWithAnUnreadableAchievementKeepsTheListShown() throws Exception {
		// The server's handler is kept so the wrapper can pass every request through to it.
		standin.Http.Route achievements = server.http.route("/user/achievements/list");
		server.http.user("/user/achievements/list", r -> {
			org.json.JSONObject reply = new org.json.JSONObject(achievements.handle(r).toString());
			// Only after the use request for achievement 4 has reached the server does the reply
			// drop gold from the third entry. The first load is therefore whole, and only the
			// reload after the click carries the unreadable entry.
			if (server.requests("/user/achievements/use/4") > 0)
				reply.getJSONArray("data").getJSONObject(2).remove("gold");
			return reply;
		});
		MainActivity main = homeAs("student01").get();
		click(main, R.id.tvAchievement);
		Achievement list = start(Achievement.class, waitForStart(main, Achievement.class));
		ListView rows = list.findViewById(R.id.lvAchievement);
		waitUntil("achievements", () -> rows(rows) == 4);
		adapter(rows).getView(3, null, rows).findViewById(R.id.tvAchievement_Item_Use).performClick();
		waitUntil("the reload", () -> server.requests("/user/achievements/list") == 2);
		// settle lets the app parse the second reply before the rows are counted; all 4 rows must
		// still be there.
		settle(300);
		assertEquals(4, rows(rows));
	}

	@Test
	public void taskGoldIsClaimedOnceTheTaskIsDone() {
		MainActivity main = homeAs("student01").get();
		Task tasks = start(Task.class);
		ListView rows = tasks.findViewById(R.id.lvTask);
		waitUntil("tasks", () -> rows(rows) == 3);
		// The first task stands at 0 of 1, so a claim is refused with the not-yet-done toast.
		View sign = adapter(rows).getView(0, null, rows);
		assertEquals("0/1", text(sign, R.id.tvTaskType));
		sign.findViewById(R.id.tvTaskSuccess).performClick();
		assertEquals("任务还未完成,请完成后再领取奖励吧！", toast());

		// Signing in from the main screen's more popup completes the first task.
		click(main, R.id.imgMore);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tvHome_Sign).performClick();
		waitForToast("签到成功，已连续签到1天");

		Task again = start(Task.class);
		ListView rows2 = again.findViewById(R.id.lvTask);
		// The wait also needs the first task's count at 1, so the rows it sees cannot be ones from
		// before the sign-in.
		waitUntil("tasks again", () -> rows(rows2) == 3 && ((TaskBean) adapter(rows2).getItem(0)).getNum() == 1);
		View done = adapter(rows2).getView(0, null, rows2);
		assertEquals("领取", text(done, R.id.tvTaskSuccess));
		// Gold is read after the sign-in, so only the claim's payout is compared.
		int gold = server.account("student01").optInt("gold");
		done.findViewById(R.id.tvTaskSuccess).performClick();
		waitForToast("领取成功，获得10金币");
		assertEquals("已领取", text(done, R.id.tvTaskSuccess));
		// The claim pays the task's 10 (the three-day achievement signing finished paid its 20 before).
		assertEquals(gold + 10, server.account("student01").optInt("gold"));
		// Scrolled away and back, the row is bound again: claimed, without the claim's underline.
		View rebound = adapter(rows2).getView(0, done, rows2);
		assertEquals("已领取", text(rebound, R.id.tvTaskSuccess));
		assertEquals(0, ((TextView) rebound.findViewById(R.id.tvTaskSuccess)).getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		// A second claim on the rebound row is refused with the already-claimed toast.
		rebound.findViewById(R.id.tvTaskSuccess).performClick();
		waitForToast("您已领取该奖励！");
	}
}
