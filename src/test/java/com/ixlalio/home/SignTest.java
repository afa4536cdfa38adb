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
		PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		assertTrue(more.getContentView().findViewById(R.id.tvHome_Sign).performClick());
		waitForToast("签到成功，已连续签到1天");
		PopupWindow signed = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(signed.isShowing());
		assertNotNull(signed.getContentView().findViewById(R.id.tvSign_Sure));

		Intent more2 = new Intent().putExtra("typeName", "安全生产");
		All_Applications apps = start(All_Applications.class, more2);
		GridviewForScrollView all = apps.findViewById(R.id.gvAllApp);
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
		plv.setRefreshing(false);
		list.onPullDownToRefresh(plv);
		waitUntil("pull-down answered", () -> !plv.isRefreshing());

		click(list, R.id.tvSign);
		waitForToast("签到成功，已连续签到1天");
	}
}
