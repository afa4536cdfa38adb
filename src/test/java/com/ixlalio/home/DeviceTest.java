/*
 * Checks two device behaviours of the home screen. A network prompt opens when connectivity drops
 * and closes when it returns. The back key needs a second press to exit. network() sets the
 * connectivity state through Robolectric's ConnectivityManager shadow and broadcasts the change so
 * the app reacts.
 */
package com.ixlalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.ixlalio.AppTest;
import com.ixlalio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceTest extends AppTest {

	/**
	 * Wi-Fi follows the argument and mobile is always disconnected. When offline the active
	 * network is null, so a lookup of the active network finds nothing.
	 */
	private static void network(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
		// The connectivity broadcast is what makes registered receivers react. settle(50) gives
		// that work time before the caller asserts.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(50);
	}

	@Test
	public void lostNetworkPromptsAndClosesOnReconnect() {
		homeAs("student01");
		network(false);
		// The newest alert dialog must be the network prompt, and it stays showing until the
		// reconnect.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络异常", shadowOf(prompt).getTitle().toString());
		assertTrue(prompt.isShowing());
		network(true);
		assertFalse(prompt.isShowing());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity main = homeAs("student01").get();
		// Other keys, such as volume, go on to the window as usual.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The screen reacts on key release. The first back shows the press-again toast and keeps
		// the activity; the second, sent right after, finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
