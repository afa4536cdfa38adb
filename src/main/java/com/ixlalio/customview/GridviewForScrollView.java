/*
 * Measures the grid with a very large at-most height, so it takes the full height of all its rows
 * and does not scroll on its own.
 */
package com.ixlalio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在ScrollView中的GridView：显示全部条目，不自行滚动
 */
public class GridviewForScrollView extends GridView {

	public GridviewForScrollView(Context context) {
		super(context);
	}

	public GridviewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by two keeps the size inside the bits a MeasureSpec has for size, because its
		// top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
