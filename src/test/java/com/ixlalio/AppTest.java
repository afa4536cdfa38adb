package com.ixlalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.util.AsyncHttpClientUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Base of the app's tests: the stand-in server runs in this JVM and the app is pointed at it before
 * HttpUrl is first loaded; each test starts from the seed data with a new HTTP client.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StandIn server = StandIn.start();

	@Before
	public void freshState() throws Exception {
		onScreen = null;
		frame = null;
		server.reset();
		AsyncHttpClientUtil.DestroyAsyncHttpclient();
		// FileProvider keeps each authority's roots for the process; every test has new folders.
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** The screen last started, whose views are drawn while waiting, as the display would. */
	protected static Activity onScreen;
	private static android.graphics.Canvas frame;

	/** Draws the screen in front once, which is what runs its view animations. */
	private static void drawFrame() {
		if (onScreen == null || onScreen.isFinishing())
			return;
		View root = onScreen.getWindow().getDecorView();
		if (frame == null)
			frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		root.draw(frame);
	}

	/** Runs the main looper and lets the network threads work until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			drawFrame();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets queued work and answers already on their way settle for a while. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitUntil("settling", () -> System.currentTimeMillis() >= end);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		onScreen = controller.get();
		return controller;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("nothing listens to " + a.getResources().getResourceEntryName(id),
				v.hasOnClickListeners() || v instanceof android.widget.CompoundButton);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the given one started last, or null. */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the activity starts the target screen (null: another app's), and returns that intent. */
	protected static Intent waitForStart(Activity a, Class<?> target) {
		Intent[] found = new Intent[1];
		waitUntil("start of " + (target == null ? "another app" : target.getSimpleName()), () -> {
			for (Intent i = next(a); i != null && found[0] == null; i = next(a)) {
				if (target == null ? i.getComponent() == null
						: i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()))
					found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Logs in through the login screen, as a user would. */
	protected static void logIn(String user, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etLogin_UserName, user);
		type(login, R.id.etLogin_Password, password);
		click(login, R.id.btnLogin);
		waitUntil("login", login::isFinishing);
	}

	/** Logs in as the seeded student and opens the home screen once its header is filled. */
	protected static ActivityController<MainActivity> homeAs(String user) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		logIn(user, "abc123");
		ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		ListView types = main.get().findViewById(R.id.plvType);
		waitUntil("home filled", () -> !text(main.get(), R.id.tvUserName).equals("未登录")
				&& types.getAdapter() != null && types.getAdapter().getCount() > 0);
		return main;
	}

	/** The home screen once the profile check has told it the profile is complete. */
	protected static MainActivity completeHome() {
		MainActivity main = homeAs("student01").get();
		waitUntil("profile complete", () -> RuntimeEnvironment.getApplication().getSharedPreferences("USER",
				android.content.Context.MODE_PRIVATE).getBoolean("Perfect_Information", false));
		return main;
	}

	/** The list's own adapter, without the pull-to-refresh header and footer, or null. */
	protected static android.widget.ListAdapter adapter(android.widget.AbsListView list) {
		android.widget.ListAdapter a = (android.widget.ListAdapter) list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row count the list shows, 0 before it has an adapter. */
	protected static int rows(android.widget.AbsListView list) {
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/**
	 * Answers the question on screen (options in lvOption, confirmed by tvNextQuestion): right
	 * picks every right option, wrong picks the first wrong one.
	 */
	protected static void answer(Activity screen, boolean right) {
		android.widget.AbsListView options = screen.findViewById(R.id.lvOption);
		waitUntil("options on screen", () -> rows(options) > 0 && options.getChildCount() >= rows(options));
		List<Integer> picks = new ArrayList<Integer>();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			boolean isRight = server.isRightOption(((com.ixlalio.bean.Option) options.getAdapter().getItem(i)).getId());
			if (right ? isRight : !isRight && picks.isEmpty())
				picks.add(i);
		}
		for (int i : picks)
			shadowOf(options).performItemClick(i);
		click(screen, R.id.tvNextQuestion);
	}

	/** Every text a visible TextView under the view shows, in layout order. */
	protected static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty())
				into.add(t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), into);
		}
	}
}
