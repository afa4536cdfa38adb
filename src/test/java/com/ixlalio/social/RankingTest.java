/*
 * Robolectric tests of the ranking screen. The first test switches between level, gold and win
 * rankings and opens a profile from a row's photo. The second covers paging, an empty ranking and
 * the reload after the session expires. It wraps the ranking route, whose path tail holds the
 * ranking type and page as type-page, to record requests and fake their pages.
 */
package com.ixlalio.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.OthersInfo;
import com.ixlalio.activity.Ranking;
import com.ixlalio.bean.Rank;

import org.junit.Test;

public class RankingTest extends AppTest {

	@Test
	public void rankingsByLevelGoldAndWinsOpenAProfile() {
		homeAs("student01");
		Ranking ranking = start(Ranking.class);
		ListView list = ((PullToRefreshListView) ranking.findViewById(R.id.plvRanking)).getRefreshableView();
		// Ranked by level, the top row shows LV.8 and No.1.
		waitUntil("by level", () -> rows(list) == 4 && ((Rank) adapter(list).getItem(0)).getName().equals("张老师"));
		View first = adapter(list).getView(0, null, list);
		assertEquals("LV.8", ((android.widget.TextView) first.findViewById(R.id.tvRankItem_Right)).getText().toString());
		assertEquals("No.1", ((android.widget.TextView) first.findViewById(R.id.tvRankItem_Ranking)).getText().toString());

		click(ranking, R.id.rbRankByGold);
		// Gold gives the same order as level here; the rows now show gold.
		waitUntil("by gold", () -> rows(list) == 4 && ((android.widget.TextView) adapter(list).getView(1, null, list)
				.findViewById(R.id.tvRankItem_Right)).getText().toString().equals("金币：300"));
		assertEquals("李华", ((Rank) adapter(list).getItem(1)).getName());
		click(ranking, R.id.rbRankByWinNum);
		// Ranked by wins, the third row is the first student, and its photo opens profile id 1.
		waitUntil("by wins", () -> rows(list) == 4 && ((Rank) adapter(list).getItem(2)).getName().equals("小明"));

		adapter(list).getView(2, null, list).findViewById(R.id.imgRankPhoto).performClick();
		assertEquals(1L, waitForStart(ranking, OthersInfo.class).getLongExtra("id", 0));
	}

	@Test
	public void anEmptyRankingEmptiesTheListAndALoginAgainReloadsTheFirstPage() throws Exception {
		String path = "/user/ranking/";
		standin.Http.Route ranks = server.http.route(path);
		java.util.List<String> asked = new java.util.ArrayList<String>();
		// Each request's tail is recorded. Type 3 gets an empty list, and any other request is
		// served as page 1 of its type, so page 2 repeats the 4 rows to make 8.
		server.http.userPrefix(path, r -> {
			asked.add(r.tail);
			if (r.tail.startsWith("3-"))
				return new org.json.JSONObject().put("data", new org.json.JSONObject().put("list", new org.json.JSONArray()));
			r.tail = r.tail.split("-")[0] + "-1";
			return ranks.handle(r);
		});
		homeAs("student01");
		Ranking ranking = start(Ranking.class);
		PullToRefreshListView plv = ranking.findViewById(R.id.plvRanking);
		ListView list = plv.getRefreshableView();
		waitUntil("page 1", () -> rows(list) == 4);
		ranking.onPullUpToRefresh(plv);
		waitUntil("page 2", () -> rows(list) == 8);
		server.expireSessions("student01");
		// With the sessions expired, this pull-up sends the app to the login screen.
		ranking.onPullUpToRefresh(plv);
		Intent toLogin = waitForStart(ranking, com.ixlalio.activity.LoginActivity.class);
		logIn("student01", "abc123");
		shadowOf(ranking).receiveResult(toLogin, android.app.Activity.RESULT_OK, null);
		waitUntil("reloaded", () -> asked.size() == 3);
		// Delivering RESULT_OK as the login's result makes the screen reload. The third recorded
		// request is 1-1, after 1-1 and 1-2, so the reload starts again at page 1 and does not go
		// on to page 3.
		assertEquals("1-1", asked.get(2));

		// Wins use type 3, which gets the empty list: a no-data toast, and only header and footer
		// rows are left.
		click(ranking, R.id.rbRankByWinNum);
		waitForToast(ranking.getString(R.string.NoData));
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}
}
