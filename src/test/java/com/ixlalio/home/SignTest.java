/*
 * Covers daily sign-in. From the home more menu the first sign succeeds and opens a confirmation
 * popup; from the all-applications grid a second sign the same day is refused. It also covers the
 * sign list screen's records and pull-down, and sign records loaded page by page after the first
 * load fails.
 */
package com.ixlalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.All_Applications;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.SignList;
import com.ixlalio.bean.SignBean;
import com.ixlalio.customview.GridviewForScrollView;

import org.junit.Test;

public class SignTest extends AppTest {

	@Test
	public void firstSignOfTheDaySucceedsAndASecondIsRefused() {
		MainActivity main = homeAs("student01").get();
		click(main, R.id.imgMore);
		// The latest popup is the menu the more button just opened.
		PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		// performClick returns true only when a click listener ran, so this proves the sign entry
		// is wired up.
		assertTrue(more.getContentView().findViewById(R.id.tvHome_Sign).performClick());
		waitForToast("签到成功，已连续签到1天");
		// A successful sign opens a second popup carrying a confirm button.
		PopupWindow signed = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(signed.isShowing());
		assertNotNull(signed.getContentView().findViewById(R.id.tvSign_Sure));

		Intent more2 = new Intent().putExtra("typeName", "安全生产");
		All_Applications apps = start(All_Applications.class, more2);
		GridviewForScrollView all = apps.findViewById(R.id.gvAllApp);
		// The first tile of the all-applications grid is sign. Tapping it again the same day
		// brings the already-signed toast.
		assertEquals("签到", ((com.ixlalio.bean.AllAppBean) all.getAdapter().getItem(0)).getName());
		shadowOf(all).performItemClick(0);
		waitForToast("今日已签到");
	}

	@Test
	public void signListShowsTheDaysSignedAndSigns() {
		homeAs("student01");
		SignList list = start(SignList.class);
		PullToRefreshListView plv = list.findViewById(R.id.plvSign);
		ListView rows = plv.getRefreshableView();
		waitUntil("records", () -> rows(rows) == 2);
		assertEquals("2025-12-02 08:30:00", ((SignBean) adapter(rows).getItem(0)).getTime());
		assertEquals("2", ((SignBean) adapter(rows).getItem(0)).getContent());
		// setRefreshing(false) puts the view into its refreshing state without scrolling. The wait
		// then shows that the screen's pull-down handling ends that state.
		plv.setRefreshing(false);
		list.onPullDownToRefresh(plv);
		waitUntil("pull-down answered", () -> !plv.isRefreshing());

		// The tvSign button signs from this screen and gives the same success toast.
		click(list, R.id.tvSign);
		waitForToast("签到成功，已连续签到1天");
	}

	@Test
	public void signRecordsLoadPageByPageAfterAFailedFirstLoad() throws Exception {
		boolean[] down = { true };
		// While down is set every request throws. Afterwards the pageNumber param chooses 10
		// records for page 1, 3 for page 2 and none beyond. For example, page 2 record 2 gets id
		// 202 and day 30 - 20 - 2 = 8.
		server.http.user("/user/usersign/mySignList", r -> {
			if (down[0])
				throw new java.io.IOException("server down");
			int page = Integer.parseInt(r.param("pageNumber"));
			org.json.JSONArray data = new org.json.JSONArray();
			for (int i = 0; i < (page == 1 ? 10 : page == 2 ? 3 : 0); i++)
				data.put(new org.json.JSONObject().put("id", page * 100 + i).put("sign_count", "1")
						.put("sign_time", "2025-11-" + (30 - page * 10 - i) + " 08:00:00"));
			return new org.json.JSONObject().put("data", data);
		});
		homeAs("student01");
		SignList list = start(SignList.class);
		PullToRefreshListView plv = list.findViewById(R.id.plvSign);
		ListView rows = plv.getRefreshableView();
		// The failed load shows nothing, so it is detected by the request count.
		waitUntil("the failed load", () -> server.requests("/user/usersign/mySignList") == 1);
		down[0] = false;
		// The three-row wait shows this pull-up asked for page 2.
		list.onPullUpToRefresh(plv);
		waitUntil("page 2", () -> rows(rows) == 3);
		// The pull-down reloads page 1 in place of the rows shown, giving 10 rows. The next
		// pull-up appends page 2 for 13.
		list.onPullDownToRefresh(plv);
		waitUntil("page 1", () -> rows(rows) == 10);
		list.onPullUpToRefresh(plv);
		waitUntil("pages 1 and 2", () -> rows(rows) == 13);
		// Index 12 is page 2 record 2, whose day 8 appears without padding.
		assertEquals("2025-11-8 08:00:00", ((SignBean) adapter(rows).getItem(12)).getTime());
	}
}
