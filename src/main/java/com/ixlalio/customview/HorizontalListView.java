/*
 * Shows an adapter's items side by side and scrolls them horizontally. setAdapter and every data
 * change call reset, which drops all children, builds one fresh view per item and requests a
 * layout. onMeasure gives each child its natural width and the view's height. onLayout places the
 * children left to right, shifted by scrollX, and records the content width. The gesture detector
 * moves scrollX on drags and turns a tap into an item click.
 */
package com.ixlalio.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：条目从左到右排列，左右拖动滚动，点击条目回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollX;
	private int contentWidth;
	private final GestureDetector gestureDetector;
	/**
	 * Any data change rebuilds every child and returns the scroll to the start.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector report the scroll and tap that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and moves the content left.
				scrollTo((int) (scrollX + distanceX));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child edges are already shifted by the scroll, so the tap's x needs no
					// adjustment. The child index is the adapter position because children are
					// added in adapter order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from resetting this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		scrollX = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView means nothing is recycled, so every item's view is built,
				// including those off screen.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// Adding with preventRequestLayout set avoids a layout request per child; the
				// single requestLayout below covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// A child's left edge is shifted by the scroll, so adding scrollX gives its offset in the
		// content.
		if (position >= 0 && position < getChildCount())
			scrollTo(getChildAt(position).getLeft() + scrollX);
	}

	private void scrollTo(int x) {
		// contentWidth comes from the last layout. With content 900 wide in a 300 view, scrollX
		// stays between 0 and 600. When the content is narrower than the view, the upper bound is
		// negative and max keeps scrollX at 0.
		scrollX = Math.max(0, Math.min(x, contentWidth - getWidth()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// An unspecified width lets each child take its natural width. The height is exact
			// when the view has one, so children fill it.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x ends at the content width minus scrollX; for example, children 200 and 300 wide with
		// scrollX 100 leave x at 400, and adding 100 gives 500.
		contentWidth = x + scrollX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector handles drags and taps first, and the base class gets the event only when
		// the detector does not consume it.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
