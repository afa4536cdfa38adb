/*
 * Draws a radar: four evenly spaced rings, a 40-degree filled sector and the portrait in the
 * centre. The spin Runnable is posted when the view is attached and removed when it is detached.
 * Each run turns the sector and invalidates, so onDraw repaints it at the new angle.
 */
package com.ixlalio.customview.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描：同心圆、旋转的扫描线，中心是自己的头像
 */
public class RadarView extends View {
	private static final int FRAME_MS = 40;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap portrait;
	private float angle;
	private final Runnable spin = new Runnable() {
		public void run() {
			// At 3 degrees every 40 ms the sector makes one turn in 4.8 seconds; the modulo keeps
			// angle between 0 and 360.
			angle = (angle + 3) % 360;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(0x8800BCD4);
		circlePaint.setStrokeWidth(2);
		scanPaint.setColor(0x5500BCD4);
	}

	public void setPortraitIcon(Bitmap bitmap) {
		this.portrait = bitmap;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(spin, FRAME_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(spin);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Using the smaller half side keeps the outer ring inside the view. For example, 400 by
		// 300 gives radius 150, with rings at 37.5, 75, 112.5 and 150.
		float radius = Math.min(cx, cy);
		for (int i = 1; i <= 4; i++) {
			canvas.drawCircle(cx, cy, radius * i / 4, circlePaint);
		}
		canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, angle, 40, true, scanPaint);
		if (portrait != null) {
			int r = (int) (radius / 4);
			canvas.drawBitmap(portrait, null, new Rect((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r), null);
		}
	}
}
