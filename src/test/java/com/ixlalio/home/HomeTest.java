/*
 * Exercises the home screen: its category list and ad banner, a pull-to-refresh that asks for the
 * categories again, and tapping a category. It checks that the update dialog appears only when the
 * server publishes a newer version. It also covers the path taken when the category list comes
 * back empty. server.requests counts hits on a path, and the tests wait on those counts to see a
 * reload happen.
 */
package com.ixlalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.ChildType;
import com.ixlalio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	@Test
	public void homeListsCategoriesAndAdsRefreshesAndOpensACategory() {
		MainActivity main = homeAs("student01").get();
		ListView types = main.findViewById(R.id.plvType);
		assertEquals("安全生产", text(main, R.id.tvNavigationTitle));
		LinearLayout dots = main.findViewById(R.id.linear_PicIndexs);
		// Three dots in the index row mean the banner received three ads.
		waitUntil("ad banner", () -> dots.getChildCount() == 3);

		// before holds the category requests so far, and the refresh must add exactly one.
		int before = server.requests("/user/classify/0");
		PullToRefreshScrollView psv = main.findViewById(R.id.psv);
		((MainActivity) main).onRefresh(psv);
		waitUntil("reload", () -> server.requests("/user/classify/0") == before + 1);
		waitUntil("list again", () -> types.getAdapter().getCount() == 3);

		// Tapping category row 1 starts ChildType with childId 2 and switches the title to that
		// category.
		shadowOf(types).performItemClick(1);
		Intent child = waitForStart(main, ChildType.class);
		assertEquals(2L, child.getLongExtra("childId", 0));
		assertEquals("消防知识", text(main, R.id.tvNavigationTitle));
	}

	@Test
	public void updateDialogShowsOnlyForANewerVersion() throws Exception {
		homeAs("student01");
		settle(300);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// With no newer version published, any dialog shown after startup must not be the update
		// one; no dialog at all also passes.
		assertTrue(shown == null || !"发现新版本".equals(shadowOf(shown).getTitle().toString()));

		// Publishing version 2 and launching home again brings up the update dialog. Its message
		// is trimmed before it is compared.
		server.publishVersion(2);
		launchHome();
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("修复已知问题，提升稳定性",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
	}

	@Test
	public void withoutCategoriesTheExamTapLoadsThemAgain() throws Exception {
		// Every path under /user/classify/ answers success with an empty data array, so home ends
		// up with no categories.
		server.http.openPrefix("/user/classify/", r -> new org.json.JSONObject().put("success", true).put("msg", "")
				.put("data", new org.json.JSONArray()));
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		logIn("student01", "abc123");
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		// The wait needs the saved profile flag and exactly one category request before the exam
		// entry is tapped.
		waitUntil("profile complete and no categories", () -> main.getSharedPreferences("USER", 0)
				.getBoolean("Perfect_Information", false) && server.requests("/user/classify/0") == 1);
		settle(100);
		// Tapping exam without categories shows the reload toast instead of opening anything.
		click(main, R.id.tvHome_Exam);
		assertEquals("正在重新为您加载分类，请稍后再试", toast());

		com.ixlalio.activity.All_Applications apps = start(com.ixlalio.activity.All_Applications.class,
				new Intent().putExtra("typeName", "安全生产"));
		android.widget.GridView all = apps.findViewById(R.id.gvMyApp);
		// Opening all applications is expected to raise the category request count to three.
		waitUntil("categories asked again", () -> server.requests("/user/classify/0") == 3);
		settle(100);
		int exam = 0;
		// The exam tile is found by name because this test does not fix its position in the grid.
		while (!((com.ixlalio.bean.MyAppBean) all.getAdapter().getItem(exam)).getName().equals("考试"))
			exam++;
		// Clearing toasts keeps the earlier identical toast from satisfying the next assertion.
		org.robolectric.shadows.ShadowToast.reset();
		shadowOf(all).performItemClick(exam);
		assertEquals("正在重新为您加载分类，请稍后再试", toast());
	}

	private static void launchHome() {
		launch(MainActivity.class, new Intent());
	}
}
