package com.ixlalio.customview;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * From Android 7 a full-height PopupWindow shown as a drop-down covers its anchor; this one
 * keeps to the space below the anchor.
 */
public class Solve7PopupWindow extends PopupWindow {

	public Solve7PopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect visible = new Rect();
			anchor.getGlobalVisibleRect(visible);
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visible.bottom;
			if (height > 0)
				setHeight(height);
		}
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
}
