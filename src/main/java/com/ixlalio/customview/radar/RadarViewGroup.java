/*
 * Places radar points. setDatas turns each Info into a tagged ImageView with a random angle and
 * keeps any untagged child, such as the scan view. onMeasure and onLayout tell the two kinds apart
 * by the Info tag. Untagged children fill the whole group. Each point gets a square one sixth of
 * the shorter side, centred at distance/10 of the radius along its angle. A click reports the
 * SparseArray key of its Info, not its index.
 */
package com.ixlalio.customview.radar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlalio.util.CommonFunction;

import java.util.Random;

/**
 * 雷达上的点：每个Info一个头像，离中心的距离按其distance(0到10)，方向随机；点击时回调其序号
 */
public class RadarViewGroup extends ViewGroup {

	public interface IRadarClickListener {
		void onRadarItemClick(int position);
	}

	private final Random random = new Random();
	private float[] angles = new float[0];
	private IRadarClickListener iRadarClickListener;

	public RadarViewGroup(Context context) {
		super(context);
	}

	public RadarViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setiRadarClickListener(IRadarClickListener listener) {
		this.iRadarClickListener = listener;
	}

	/**
	 * Replaces the points; the views that are not points (the scan circle) stay.
	 */
	public void setDatas(SparseArray<Info> datas) {
		// The loop walks backwards because removing a child shifts the indices of the children
		// after it.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() instanceof Info)
				removeViewAt(i);
		}
		// Angles are chosen once per setDatas, so points keep their place across later layouts;
		// they are read back in the order the points were added.
		angles = new float[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			final Info info = datas.valueAt(i);
			final int position = datas.keyAt(i);
			angles[i] = random.nextFloat() * 360;
			ImageView point = new ImageView(getContext());
			point.setTag(info);
			if (info.getBitmap() != null) {
				point.setImageBitmap(info.getBitmap());
			} else {
				point.setImageBitmap(CommonFunction.toRoundBitmap(
						BitmapFactory.decodeResource(getResources(), info.getPortraitId())));
			}
			point.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iRadarClickListener != null)
						iRadarClickListener.onRadarItemClick(position);
				}
			});
			addView(point);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored, so the group always takes the full size it is offered.
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		int pointSize = Math.min(width, height) / 6;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof Info) {
				int spec = MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY);
				child.measure(spec, spec);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int radius = Math.min(cx, cy);
		int p = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getTag() instanceof Info)) {
				child.layout(0, 0, r - l, b - t);
				continue;
			}
			Info info = (Info) child.getTag();
			double d = radius * Math.min(Math.max(info.getDistance(), 0), 10) / 10.0;
			// p counts only point children, which matches the order the angles were filled:
			// addView appended the points after any untagged children that were kept.
			double a = Math.toRadians(angles[p++]);
			// Example: 600 by 600 gives radius 300. Distance 5 at 90 degrees puts the point centre
			// at (300, 450), below the centre because y grows downwards, and its 100-pixel square
			// spans 250 to 350 across.
			int x = cx + (int) (d * Math.cos(a)), y = cy + (int) (d * Math.sin(a));
			int half = child.getMeasuredWidth() / 2;
			child.layout(x - half, y - half, x + half, y + half);
		}
	}
}
