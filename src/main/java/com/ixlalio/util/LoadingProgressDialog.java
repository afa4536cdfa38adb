/*
 * Builds a modal loading dialog entirely in code: a vertically centred column with the given image
 * above the given message, using the app's dialog style. Touches outside do not close it. The
 * image is animated only after the dialog is on screen, and only when it is a frame-animation
 * drawable; any other drawable is shown still.
 */
package com.ixlalio.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalio.R;

/**
 * 加载对话框：动画图片与提示文字
 */
public class LoadingProgressDialog extends Dialog {
	private ImageView imgLoading;

	public LoadingProgressDialog(Context context, String msg, int drawableRes) {
		super(context, R.style.CumstomDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		imgLoading = new ImageView(context);
		imgLoading.setImageResource(drawableRes);
		TextView tvMsg = new TextView(context);
		tvMsg.setText(msg);
		layout.addView(imgLoading);
		layout.addView(tvMsg);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// Started after super.show(), once the window is up; a drawable that is not an
		// AnimationDrawable is left as it is.
		Drawable drawable = imgLoading.getDrawable();
		if (drawable instanceof AnimationDrawable)
			((AnimationDrawable) drawable).start();
	}
}
