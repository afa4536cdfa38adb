/*
 * Robolectric tests of the push channel that BackstageService opens. With the service created and
 * a user logged in, the server pushes a friend application sent from another session, two
 * achievements and a level-up, each shown as a dialog. Another test checks that the channel closes
 * with the service and stays closed. A static helper acts as a second device, posting forms over
 * HttpURLConnection and carrying its session cookie from call to call.
 */
package com.ixlalio.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.practice.Opponent;
import com.ixlalio.service.BackstageService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

	/** Another user's device: logs in and posts, keeping its session cookie. */
	static String post(String cookie, String path, String form) throws Exception {
		// The server's base URL comes from the HttpUrl.SystemIP system property, with the path
		// appended.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("HttpUrl.SystemIP") + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the response sends the request, and HttpURLConnection throws an IOException on
		// an error status, so a rejected post stops the test.
		c.getInputStream().close();
		String set = c.getHeaderField("Set-Cookie");
		// Only the name=value part of a new Set-Cookie is kept; without one, the cookie passed in
		// is returned, so a login's result can be fed to later posts.
		return set == null ? cookie : set.split(";")[0];
	}

	/** The name on the achievement dialog once one shows. */
	static String shownAchievement() {
		// The achievement dialog is told apart from other dialogs by its tvAD_Name view.
		waitUntil("achievement pushed", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tvAD_Name) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAD_Name)).getText().toString();
	}

	@Test
	public void friendApplicationAchievementAndLevelUpArePushed() throws Exception {
		// A fresh start runs the service before anyone has logged in; its channel follows the login.
		org.robolectric.android.controller.ServiceController<BackstageService> service = Robolectric.buildService(BackstageService.class).create();
		MainActivity main = homeAs("student03").get();
		// Logging in starts BackstageService from the main screen.
		assertEquals(BackstageService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		org.json.JSONObject system = new org.json.JSONObject().put("code", "system");
		// A push to user 3 succeeds only once the channel is open, so retrying it waits for the
		// connection.
		waitUntil("push channel", () -> server.sockets.push(3, system));

		// The second student logs in from her own session and applies to user 3, which reaches the
		// app as an application dialog.
		String other = post(null, "/cas/login", "username=student02&password=abc123");
		post(other, "/user/friend/applyFriend/3", "");
		waitUntil("application pushed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog application = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好友申请", shadowOf(application).getTitle().toString());
		// Agreeing in the dialog adds the friend and finishes the friend achievement, whose dialog
		// is pushed next.
		application.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("已添加为好友");
		assertEquals("广交朋友", shownAchievement());
		ShadowDialog.getLatestDialog().dismiss();

		click(main, R.id.imgMore);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Signing in finishes the sign-in achievement, pushed the same way.
		more.getContentView().findViewById(R.id.tvHome_Sign).performClick();
		assertEquals("签到达人", shownAchievement());

		Opponent me = new Opponent(5, 3), rival = new Opponent(5, 1);
		waitUntil("match over", () -> me.got("end") && rival.got("end"));
		// Once both match clients see end, the result brings the level-up dialog announcing level
		// 6.
		waitUntil("level up pushed", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.tvUpgrade) != null;
		});
		assertEquals("恭喜你升到6级了！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvUpgrade)).getText().toString());
		me.close();
		rival.close();
		// Its channel would otherwise reconnect as this user during the next test.
		service.destroy();
	}

	@Test
	public void theChannelClosesWithTheService() throws Exception {
		homeAs("student03");
		org.robolectric.android.controller.ServiceController<BackstageService> service = Robolectric.buildService(BackstageService.class).create();
		org.json.JSONObject system = new org.json.JSONObject().put("code", "system");
		waitUntil("push channel", () -> server.sockets.push(3, system));
		service.destroy();
		// After destroy, pushes fail once the channel has closed; settle then waits 3.5 seconds to
		// check that it does not come back.
		waitUntil("channel closed", () -> !server.sockets.push(3, system));
		settle(3500);
		org.junit.Assert.assertFalse(server.sockets.push(3, system));
	}
}
