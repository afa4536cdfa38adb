/*
 * Covers the settings area: logout, the two switches, measuring and clearing the cache, feedback,
 * and the about screen's update check. Preferences are read from the USER file the app writes.
 * Server state (request counts, sessions, stored feedback, the published version) confirms what
 * reached the server.
 */
package com.ixlalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupWindow;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.AboutUs;
import com.ixlalio.activity.Feedback;
import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.SetUp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	@Test
	public void logoutEndsTheSessionClearsCookiesAndShowsLogin() {
		ActivityController<MainActivity> main = homeAs("student01");
		// Settings are reached through the popup menu behind imgMore; the latest popup window is
		// the one this click just opened.
		click(main.get(), R.id.imgMore);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.tvHome_Setup).performClick();
		Intent toSetup = waitForStart(main.get(), SetUp.class);
		SetUp setup = start(SetUp.class, toSetup);
		assertEquals("小明", text(setup, R.id.tvSetup_Name));
		click(setup, R.id.btnExit_Login);
		// Result code 3 is set at once, before the logout requests finish; each of the three
		// logout paths is then expected exactly once.
		assertEquals(3, shadowOf(setup).getResultCode());
		waitUntil("logout requests", () -> server.requests("/cas/logout") == 1
				&& server.requests("/common/logout.erun") == 1 && server.requests("/e-base/common/logout") == 1);
		waitUntil("session ended", () -> !server.loggedIn("student01"));
		assertFalse(prefs().getBoolean("IsLogin", true));
		// A new PersistentCookieStore reads back what the app saved, so an empty store means the
		// saved cookies were removed.
		assertTrue(new com.loopj.android.http.PersistentCookieStore(setup).getCookies().isEmpty());

		// Handing result 3 back to the home screen sends it to login.
		shadowOf(main.get()).receiveResult(toSetup, 3, null);
		waitForStart(main.get(), LoginActivity.class);
	}

	@Test
	public void switchesAreKeptAndTheCacheIsMeasuredAndCleared() throws Exception {
		homeAs("student01");
		// 2 * 1024 * 1024 bytes is 2 MiB, which the settings screen shows as 2.00MB; after
		// clearing, it reads 0K and the file is gone.
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[2 * 1024 * 1024]);
		}
		SetUp setup = start(SetUp.class);
		assertEquals("2.00MB", text(setup, R.id.tvCache));
		// Each switch click writes its new state at once: music effects turn off and playing video
		// off Wi-Fi turns on, with a data-use warning.
		click(setup, R.id.sbtnOpenClose);
		assertFalse(prefs().getBoolean("Music_Effect", true));
		click(setup, R.id.sbtnWifiPlay);
		assertTrue(prefs().getBoolean("NO_WIFI_PLAY", false));
		assertEquals("非WIFI网络下播放视频，请注意您的流量", toast());

		click(setup, R.id.relative_clearcache);
		assertEquals("清除缓存成功！", toast());
		assertEquals("0K", text(setup, R.id.tvCache));
		assertFalse(junk.exists());
		// A new SetUp reads both switches back from preferences, so the changed states survive a
		// restart of the screen.
		SetUp again = start(SetUp.class);
		assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.sbtnOpenClose)).isChecked());
		assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.sbtnWifiPlay)).isChecked());
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsOne() {
		homeAs("student01");
		Feedback feedback = start(Feedback.class);
		// An empty feedback text is refused locally before anything is sent.
		click(feedback, R.id.btnCommit);
		assertEquals("请不要提交空反馈信息", toast());
		type(feedback, R.id.etFeedback_Content, "希望增加更多题目");
		type(feedback, R.id.etFeedback_Contact, "13800000001");
		click(feedback, R.id.btnCommit);
		waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加更多题目", server.feedback().get(0).optString("content"));
	}

	@Test
	public void aboutUsShowsTheVersionAndChecksForUpdates() throws Exception {
		// No login is needed for the about screen; the first check finds no newer version.
		AboutUs about = start(AboutUs.class);
		assertEquals("当前版本：1.0", text(about, R.id.tvAPP_Version));
		click(about, R.id.tvCheckUpdate);
		waitForToast("已是最新版本");
		// Once the server publishes version 2, the same check opens the new-version dialog, which
		// is waited for by its title.
		server.publishVersion(2);
		click(about, R.id.tvCheckUpdate);
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}
}
