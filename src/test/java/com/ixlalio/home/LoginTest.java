/*
 * Follows a first start without a saved login. Home sends the user to LoginActivity, where a wrong
 * password keeps the login screen with an error toast. The right password finishes it with
 * RESULT_OK. Feeding that result back to home makes it load the profile, the level and three
 * categories.
 */
package com.ixlalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {

	@Test
	public void startOpensLoginAndTheRightPasswordFillsTheHome() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		// Robolectric only records started activities, so the login intent is taken from home and
		// built into its own controller.
		Intent toLogin = waitForStart(main.get(), LoginActivity.class);

		ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		LoginActivity login = loginController.get();
		type(login, R.id.etLogin_UserName, "student01");
		type(login, R.id.etLogin_Password, "wrong1");
		click(login, R.id.btnLogin);
		waitForToast("用户名或密码错误");
		// A refused login must leave the screen open for another try.
		assertFalse(login.isFinishing());

		type(login, R.id.etLogin_Password, "abc123");
		click(login, R.id.btnLogin);
		waitUntil("login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Pausing, delivering the result, then resuming follows the order an activity sees when it
		// returns from another one.
		main.pause();
		shadowOf(main.get()).receiveResult(toLogin, Activity.RESULT_OK, null);
		main.resume();
		ListView types = main.get().findViewById(R.id.plvType);
		// Both the user name and a three-row category adapter must appear; the adapter may still
		// be null at first.
		waitUntil("profile and categories", () -> text(main.get(), R.id.tvUserName).equals("王小明")
				&& types.getAdapter() != null && types.getAdapter().getCount() == 3);
		assertEquals("等级：3", text(main.get(), R.id.tvLevel));
		assertTrue(server.loggedIn("student01"));
	}
}
