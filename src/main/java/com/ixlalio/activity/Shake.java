/*
 * Shake screen driven by the accelerometer, which it listens to only while resumed. A reading
 * above 17 on any axis starts one sequence: vibrate and slide the top and bottom halves apart,
 * then after 500 ms vibrate again and play the shake sound, then after another 500 ms slide the
 * halves back. When that return animation ends, it opens Matching with typeId 5 and finishes.
 * isShake blocks a second sequence from starting while one is running.
 */
package com.ixlalio.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlalio.R;
import com.ixlalio.util.CommonFunction;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Shake extends FinalActivity implements SensorEventListener {

	@ViewInject(id = R.id.shake_top_layout)
	private LinearLayout topLayout;

	@ViewInject(id = R.id.shake_bottom_layout)
	private LinearLayout bottomLayout;

	@ViewInject(id = R.id.shake_top_line)
	private ImageView topLineIv;

	@ViewInject(id = R.id.shake_bottom_line)
	private ImageView bottomLineIv;

	@ViewInject(id = R.id.imgShake_Loading)
	private ImageView imgShake;

	@ViewInject(id = R.id.llShake_Prompt)
	private LinearLayout llShake;

	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;

	/**
	 * Set when a sequence starts and cleared on the UI thread just before the halves slide back;
	 * while it is true, sensor readings are ignored.
	 */
	private boolean isShake = false;
	private SoundPool soundPool;
	/**
	 * Sound id returned by load, played in the second step of the sequence.
	 */
	int sourceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);

		CommonFunction.setActionBar(getActionBar());

		getActionBar().setTitle("摇一摇");

		// The divider lines stay hidden until a shake starts, and are hidden again when the return
		// animation ends.
		topLineIv.setVisibility(View.GONE);
		bottomLineIv.setVisibility(View.GONE);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Up to 10 simultaneous streams on the system audio stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sourceid = soundPool.load(this, R.raw.shake, 1);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering in onResume keeps the accelerometer active only while
		// the screen is in the foreground; the two calls must stay paired.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();

		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// 17 is compared per axis, so a phone at rest, reading about 9.8 from gravity on one
			// axis, never passes. Example: values {2, 18.5, 9} passes on the y axis.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17) && !isShake) {
				isShake = true;
				// The worker thread only sleeps; every vibrator, view and sound call is posted
				// back with runOnUiThread. Timeline: split at about 0 ms, vibrate and sound at
				// about 500 ms, closing at about 1000 ms.
				new Thread() {
					public void run() {
						try {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									vibrator.vibrate(300);

									topLineIv.setVisibility(View.VISIBLE);
									bottomLineIv.setVisibility(View.VISIBLE);

									startAnimation(false);
								}
							});
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									vibrator.vibrate(300);
									soundPool
											.play(sourceid, 1, 1, 0, 0, 1);
								}
							});

							Thread.sleep(500);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Cleared on the UI thread just as the closing animation
									// starts.
									isShake = false;
									startAnimation(true);

								}
							});

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					};
				}.start();

			}

		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * With isBack false, the top half moves from 0 up to -0.5 of its own height and the bottom
	 * half from 0 down to +0.5; true reverses both. Each runs 200 ms, and fillAfter holds the end
	 * position.
	 */
	private void startAnimation(boolean isBack) {
		float fromYValueTop = 0f;
		float toYValueTop = 0f;
		float fromYValueBottom = 0f;
		float toYValueBottom = 0f;

		if (isBack) {
			fromYValueTop = -0.5f;
			toYValueTop = 0f;
			fromYValueBottom = 0.5f;
			toYValueBottom = 0f;
		} else {
			fromYValueTop = 0f;
			toYValueTop = -0.5f;
			fromYValueBottom = 0f;
			toYValueBottom = 0.5f;
		}

		TranslateAnimation topAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValueTop,
				TranslateAnimation.RELATIVE_TO_SELF, toYValueTop);
		topAnim.setDuration(200);
		topAnim.setFillAfter(true);

		TranslateAnimation bottomAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValueBottom,
				TranslateAnimation.RELATIVE_TO_SELF, toYValueBottom);
		bottomAnim.setDuration(200);
		bottomAnim.setFillAfter(true);

		// Only the bottom half of the return animation gets a listener; both halves start together
		// with the same 200 ms duration, so its end marks the end of the sequence.
		if (isBack) {
			bottomAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topLineIv.setVisibility(View.GONE);
					bottomLineIv.setVisibility(View.GONE);

					Intent intent = new Intent(Shake.this, Matching.class);
					// Put as a long (5L), so the receiver has to read it as a long extra; an int
					// read would get the default value.
					intent.putExtra("typeId", 5L);
					startActivity(intent);
					finish();
				}
			});
		}

		bottomLayout.startAnimation(bottomAnim);
		topLayout.startAnimation(topAnim);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void startRotateAnimation() {
		llShake.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		imgShake.setAnimation(operatingAnim);
	};
}
