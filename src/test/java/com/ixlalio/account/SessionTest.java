/*
 * Checks that an expired session sends a screen to login and that the screen loads its data once
 * login comes back. The server drops student01's session after home is reached. The practice
 * history then asks for login with a toast and shows no rows; after the login result is handed
 * back it shows ten.
 */
package com.ixlalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.PracticeHistory;

import org.junit.Test;

public class SessionTest extends AppTest {

	@Test
	public void anExpiredSessionAsksForLoginAndTheScreenReloadsAfterIt() {
		homeAs("student01");
		server.expireSessions("student01");
		PracticeHistory history = start(PracticeHistory.class, new Intent().putExtra("typeId", 1));
		Intent toLogin = waitForStart(history, LoginActivity.class);
		assertEquals("登录已超时,请重新登录", toast());
		assertFalse(toLogin.getBooleanExtra("WelcomeToLogin", true));
		GridView grid = ((PullToRefreshGridView) history.findViewById(R.id.plvPractice)).getRefreshableView();
		assertEquals(0, rows(grid));

		// Only the password is typed; the login screen started from the history's intent logs in
		// without the user name being entered again.
		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.etLogin_Password, "abc123");
		click(login, R.id.btnLogin);
		waitUntil("login", login::isFinishing);
		shadowOf(history).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitUntil("reloaded", () -> rows(grid) == 10);
	}
}
