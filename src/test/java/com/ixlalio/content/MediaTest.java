/*
 * Tests the video list, the download cache screen and the manual against the inherited test
 * server. The helper actions waits for the list to fill, then taps one row and returns the dialog
 * that opens. Tests pick an item from that dialog to play online, which the NO_WIFI_PLAY
 * preference gates, or to cache the video. Caching goes through DownloadService, and afterwards
 * playback uses the local file. The manual test covers the page list, one page shown in a WebView,
 * and back behaviour that takes two taps to close the screen.
 */
package com.ixlalio.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.DownloadActivity;
import com.ixlalio.activity.Manual;
import com.ixlalio.activity.VideoList;
import com.ixlalio.service.DownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MediaTest extends AppTest {

	/** Opens the actions of the list's video at position (after PlayVideo answers). */
	private static AlertDialog actions(VideoList videos, int position) {
		ListView list = videos.findViewById(R.id.lvVideo);
		waitUntil("videos", () -> rows(list) == 2);
		// Keeping the dialog that was latest before the tap lets the wait tell a new dialog from
		// one left by an earlier call; without it a second call would return the old dialog at
		// once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).performItemClick(position);
		waitUntil("video actions", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void videosPlayOnlineOnlyWhereAllowed() {
		homeAs("student01");
		VideoList videos = start(VideoList.class);
		AlertDialog actions = actions(videos, 0);
		assertEquals("安全生产宣传片", shadowOf(actions).getTitle().toString());
		// Item 0 plays online; with the preference unset the screen refuses and says the network
		// is not WIFI.
		shadowOf(actions).clickOnItem(0);
		assertEquals("当前为非WIFI网络，可在设置中允许非WIFI播放", toast());

		// apply() updates the in-memory preferences at once, so the next tap already sees the
		// permission.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putBoolean("NO_WIFI_PLAY", true).apply();
		shadowOf(actions(videos, 0)).clickOnItem(0);
		// The player dialog's view is the VideoView itself, pointed at the server's video path and
		// already playing.
		VideoView player = (VideoView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(shadowOf(player).getVideoURIString().endsWith("/video/safety.mp4"));
		assertTrue(player.isPlaying());
	}

	@Test
	public void aFailedDownloadAfterAGoodOneOffersARetryAndTheCacheIsKeptAfterLeaving() {
		homeAs("student01");
		Context app = RuntimeEnvironment.getApplication();
		// The system binds the download service for the cache screen.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// With this binder registered, a bindService call for DownloadService gets this instance's
		// binder instead of staying unresolved.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
		VideoList videos = start(VideoList.class);
		// Item 1 caches; row 1's video downloads first and must reach 下载完成 before the failing
		// download starts.
		shadowOf(actions(videos, 1)).clickOnItem(1);
		ListView first = start(DownloadActivity.class, waitForStart(videos, DownloadActivity.class)).findViewById(R.id.lvDownload);
		waitUntil("downloaded", () -> first.getChildAt(0) != null && text(first.getChildAt(0), R.id.tvProgress).equals("下载完成"));

		// The next video fetch fails, so row 0's download becomes the second cache row and ends in
		// 下载失败.
		server.failNextVideo();
		shadowOf(actions(videos, 0)).clickOnItem(1);
		Intent toCache = waitForStart(videos, DownloadActivity.class);
		assertTrue(toCache.getBooleanExtra("toDownload", false));
		// launch returns the controller, which the test needs to drive pause, stop and destroy by
		// hand later.
		ActivityController<DownloadActivity> cache = launch(DownloadActivity.class, toCache);
		ListView list = cache.get().findViewById(R.id.lvDownload);
		waitUntil("failed", () -> rows(list) == 2 && list.getChildAt(1) != null
				&& text(list.getChildAt(1), R.id.tvProgress).equals("下载失败"));
		// The retry control is shown only on the failed row.
		View retry = list.getChildAt(1).findViewById(R.id.tvReTry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		// Back while it downloads.
		cache.get().onBackPressed();
		// The screen is destroyed while the retried download runs; the success toast after this
		// shows the download outlives the screen.
		cache.pause().stop().destroy();
		waitForToast("下载成功，观看视频将自动播放本地缓存");
		File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "safety.mp4");

		// A fresh list now plays the cached file from the public Downloads directory instead of
		// the server URL.
		shadowOf(actions(start(VideoList.class), 0)).clickOnItem(0);
		VideoView player = (VideoView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("file://" + video.getPath(), shadowOf(player).getVideoURIString());
	}

	/**
	 * Reads a TextView inside a row by id; the cast fails if the id names another kind of view.
	 */
	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void manualListsItsPagesAndShowsOne() {
		homeAs("student01");
		Manual manual = start(Manual.class);
		ListView pages = manual.findViewById(R.id.lvManual);
		// Three manual pages are expected from the server.
		waitUntil("pages", () -> rows(pages) == 3);
		shadowOf(pages).performItemClick(1);
		// The page shows once the WebView is made visible; its HTML is read back from the last
		// loadDataWithBaseURL call.
		waitUntil("page", () -> manual.findViewById(R.id.wvManual).getVisibility() == View.VISIBLE);
		assertEquals("对战规则", text(manual, R.id.tvTitle));
		assertTrue(shadowOf((android.webkit.WebView) manual.findViewById(R.id.wvManual)).getLastLoadDataWithBaseURL().data
				.contains("每场对战五道题"));
		// The first return leaves the page and shows the list again without finishing; only the
		// second return, from the list, finishes the screen.
		click(manual, R.id.imgReturn);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertFalse(manual.isFinishing());
		click(manual, R.id.imgReturn);
		assertTrue(manual.isFinishing());
	}
}
