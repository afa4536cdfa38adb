/*
 * Drives two screens under Robolectric: a hold-to-record button and a pair of demo screens.
 * Synthetic touches go straight into the record button, and the recording popup is read back. The
 * main looper is advanced with idleFor so that posted timers and delayed work run within a known
 * time. The first test checks saving, cancelling and playing a clip. The second checks that the
 * radar group gains a second child only after a delay.
 */
package com.ixlalio.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.RecordAudio;
import com.ixlalio.customview.jigsaw_verification_code.demo_activity;
import com.ixlalio.customview.radar.RadarViewGroup;
import com.ixlalio.customview.radar.test;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DeviceScreensTest extends AppTest {

	/**
	 * Builds one event at the current uptime with x fixed at 10 and dispatches it into the view's
	 * own touch handling; only the y distance between a DOWN and its UP tells a release from an
	 * upward slide.
	 */
	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void holdToRecordSlideUpToCancelAndTapToPlay() {
		RecordAudio record = start(RecordAudio.class);
		View button = record.findViewById(R.id.btnRecord);
		LinearLayout clips = record.findViewById(R.id.llRecordAudio);
		touch(button, MotionEvent.ACTION_DOWN, 100);
		assertEquals("松开保存,上滑取消", ((TextView) button).getText().toString());
		PopupWindow microphone = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(microphone.isShowing());
		// Idling 2100 ms runs every posted task due in that window, so the recording timer has
		// ticked twice and the popup reads 2.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("2", ((TextView) microphone.getContentView().findViewById(R.id.tvRecordTime)).getText().toString());
		// UP at 95 is only 5 px above the DOWN at 100, so it counts as a release and the clip is
		// kept.
		touch(button, MotionEvent.ACTION_UP, 95);
		assertEquals(1, clips.getChildCount());
		assertEquals("按住说话", ((TextView) button).getText().toString());

		touch(button, MotionEvent.ACTION_DOWN, 100);
		// UP at 20 is 80 px above the DOWN, which the screen takes as a cancel: a toast and no new
		// clip.
		touch(button, MotionEvent.ACTION_UP, 20);
		assertEquals("向上滑", toast());
		assertEquals(1, clips.getChildCount());

		TextView clip = (TextView) clips.getChildAt(0);
		assertEquals("点击播放", clip.getText().toString());
		// A clip the device can't decode plays nothing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		// No assertion follows; with no media info this click only has to complete without
		// throwing.
		clip.performClick();
		// The device plays the clip the recorder wrote, and lets the player go once it is done.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// The one-element array lets the lambda hand out the shadow of the player the click
		// creates, since lambdas capture only effectively final locals.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		clip.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		// MediaInfo(1000, 0) is a 1000 ms clip with no preparation delay, so 1100 ms is enough for
		// it to finish and for the player to reach END.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(ShadowMediaPlayer.State.END, played[0].getState());
	}

	@Test
	public void demoScreensShowTheirViewsAndTheRadarItsPointLater() {
		demo_activity demo = start(demo_activity.class);
		assertTrue(demo.findViewById(R.id.sb).isShown());
		test radar = start(test.class);
		RadarViewGroup group = radar.findViewById(R.id.radar);
		assertEquals(1, group.getChildCount());
		// After 5000 ms the radar still has one child, and after 600 ms more it has two, so the
		// point appears between 5000 and 5600 ms after start.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, group.getChildCount());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2, group.getChildCount());
	}
}
