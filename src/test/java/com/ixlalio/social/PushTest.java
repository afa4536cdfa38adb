package com.ixlalio.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("HttpUrl.SystemIP") + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		c.getInputStream().close();
		String set = c.getHeaderField("Set-Cookie");
		return set == null ? cookie : set.split(";")[0];
	}

	@Test
	public void friendApplicationAchievementAndLevelUpArePushed() throws Exception {
		MainActivity main = homeAs("student03").get();
		Intent service = shadowOf(main).getNextStartedService();
		Robolectric.buildService(BackstageService.class, service).create();
		org.json.JSONObject system = new org.json.JSONObject().put("code", "system");
		waitUntil("push channel", () -> server.sockets.push(3, system));

		String other = post(null, "/cas/login", "username=student02&password=abc123");
		post(other, "/user/friend/applyFriend/3", "");
		waitUntil("application pushed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog application = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好友申请", shadowOf(application).getTitle().toString());
		application.dismiss();

		click(main, R.id.imgMore);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.tvHome_Sign).performClick();
		waitUntil("achievement pushed", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.tvAD_Name) != null;
		});
		assertEquals("签到达人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAD_Name)).getText().toString());

		Opponent me = new Opponent(5, 3), rival = new Opponent(5, 1);
		waitUntil("match over", () -> me.got("end") && rival.got("end"));
		waitUntil("level up pushed", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.tvUpgrade) != null;
		});
		assertEquals("恭喜你升到6级了！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvUpgrade)).getText().toString());
		me.close();
		rival.close();
	}
}
