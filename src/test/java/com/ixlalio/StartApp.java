/*
 * Drives the app once from a cold start to the filled home screen and records each screen as its
 * visible texts plus a PNG under target/. The home screen first sends the user to login. The test
 * fills the login form as the seeded student and hands the login result back to the paused home
 * screen. It then waits for the header to show the user's name before capturing again. Native
 * graphics and a fixed 360x640 dp xhdpi screen give the pictures real pixels and a known size.
 */
package com.ixlalio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp` runs the stand-in server on 127.0.0.1, points the app
 * at it, launches MainActivity, prints what each screen shows and writes screenshots under
 * target/. Not one of the tests (its name keeps it out of `mvn test`).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		System.out.println("stand-in server: " + System.getProperty("HttpUrl.SystemIP"));
		// Built here instead of through launch(), so onScreen stays null and the waits below draw
		// no frames of their own.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		Intent toLogin = waitForStart(main.get(), LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		show("login", login);

		type(login, R.id.etLogin_UserName, "student01");
		type(login, R.id.etLogin_Password, "abc123");
		click(login, R.id.btnLogin);
		waitUntil("login", login::isFinishing);
		// The result is delivered between pause and resume, as when login closes and the home
		// screen comes back to the front; the wait below expects the header to fill after resume.
		main.pause();
		shadowOf(main.get()).receiveResult(toLogin, Activity.RESULT_OK, null);
		main.resume();
		waitUntil("home", () -> text(main.get(), R.id.tvUserName).equals("王小明"));
		settle(500);
		show("home", main.get());
	}

	private static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " shows: " + visibleTexts(root));
		// Sized from the laid-out decor view, which setup has already measured; a zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
