/*
 * Activity that shows a radar screen. It sets a round portrait icon on the scan view and builds
 * one Info entry per drawable in mImgs, each with a random distance. 5.5 seconds after creation it
 * hands that data to the radar group, and it registers itself as the group's item-click listener.
 */
package com.ixlalio.customview.radar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Window;

import com.ixlalio.R;
import com.ixlalio.util.CommonFunction;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class test extends FinalActivity implements RadarViewGroup.IRadarClickListener{
	@ViewInject(id = R.id.id_scan_circle)
	private RadarView radarView;
	private SparseArray<Info> mDatas = new SparseArray<Info>();
	private int[] mImgs = new int[] { R.drawable.default_point2 };
	@ViewInject(id = R.id.radar)
	private RadarViewGroup radarViewGroup;
	Runnable runnable;
	Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radar);
		initData();
		runnable=new Runnable() {

			@Override
			public void run() {
				 radarViewGroup.setDatas(mDatas);
				
			}
		};
		// Posted to the main thread, so setDatas runs there 5500 ms later, after initData has
		// filled mDatas.
		handler.postDelayed(runnable, 5500);
		radarViewGroup.setiRadarClickListener(this);
	}

	private void initData() {
		Bitmap portraitBmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_point);
		radarView.setPortraitIcon(CommonFunction.toRoundBitmap(portraitBmp));
		for (int i = 0; i < mImgs.length; i++) {
			Info info = new Info();
			info.setPortraitId(mImgs[i]);
			// Math.round gives a long from 0 to 1000, and the integer division by 100 leaves a
			// whole number from 0 to 10; e.g. 0.4567 gives 457, then 4.
			info.setDistance(Math.round(Math.random() * 10 * 100) / 100);
			mDatas.put(i, info);
		}
		new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
			}
		}.start();
	}

	

	@Override
	public void onRadarItemClick(int position) {
	}
}
