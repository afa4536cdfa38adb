/*
 * Shows ads as a swiping gallery of network images, loaded through Volley into a memory
 * BitmapCache. init stores the list, builds the adapter and picks the start item. In loop mode the
 * adapter repeats the list 2000 times, so the user can swipe either way. Every position maps back
 * to a list index with position % ads.size(), and that index is what the click and switch
 * listeners receive. An optional timer Runnable posted on the view advances the selection;
 * cancelTimer or detaching removes it.
 */
package com.ixlalio.customview.advertisementview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 广告轮播：每个广告一张网络图片，按给定间隔自动切换到下一张，可循环
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	public interface OnAdItemClickListener {
		void setItemClick(int position);
	}

	private List<Advertisement> ads;
	private boolean loop;
	private long switchTime;
	private Runnable timer;
	private ImageLoader imageLoader;
	private OnAdItemClickListener adItemClickListener;
	private AdGalleryHelper.OnGallerySwitchListener switchListener;

	public AdGallery(Context context) {
		super(context);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdOnItemClickListener(OnAdItemClickListener listener) {
		this.adItemClickListener = listener;
	}

	/**
	 * @param autoSwitch 每隔 switchTime 毫秒切换一次
	 * @param loop 最后一张之后回到第一张
	 */
	public void init(List<Advertisement> ads, long switchTime, AdGalleryHelper.OnGallerySwitchListener listener,
			boolean autoSwitch, boolean loop) {
		this.ads = ads;
		this.switchTime = switchTime;
		this.switchListener = listener;
		this.loop = loop;
		// The loader and its request queue are made once per view, so calling init again reuses
		// them.
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(getContext());
			imageLoader = new ImageLoader(queue, new BitmapCache());
		}
		setAdapter(new AdAdapter());
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		// In a loop the gallery starts in the middle of a long run of repeated ads.
		setSelection(loop ? ads.size() * 1000 : 0);
		// Index 0 is reported directly because the start item is the first ad in both modes: with
		// 3 ads in a loop the start is 3000, and 3000 % 3 is 0.
		if (switchListener != null)
			switchListener.onGallerySwitch(0);
		if (autoSwitch)
			startTimer();
	}

	private void startTimer() {
		// Removing any earlier timer first keeps a second init from running two timers at once.
		cancelTimer();
		timer = new Runnable() {
			@Override
			public void run() {
				int next = getSelectedItemPosition() + 1;
				// Without loop the last item has no next, so the selection stays where it is while
				// the timer keeps reposting itself; in a loop, reaching getCount jumps back to
				// item 0.
				if (next < getCount())
					setSelection(next, true);
				else if (loop)
					setSelection(0, true);
				postDelayed(this, switchTime);
			}
		};
		postDelayed(timer, switchTime);
	}

	public void cancelTimer() {
		if (timer != null) {
			removeCallbacks(timer);
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelTimer();
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adItemClickListener != null)
			adItemClickListener.setItemClick(position % ads.size());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (switchListener != null)
			switchListener.onGallerySwitch(position % ads.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example, 5 ads give 10000 items, with the start at 5000, leaving 5000 positions
			// on each side.
			return loop ? ads.size() * 2000 : ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position % ads.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are always ImageViews made here, so the cast holds; a new one fills
			// the gallery cell and crops its image to fill it.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// The wrapped list index picks the ad whose URL is loaded; the placeholder resource is
			// passed along to ImageUtils.displayImg.
			ImageUtils.displayImg(imageView, getContext(), ads.get(position % ads.size()).getImageUrl(),
					imageLoader, R.drawable.default_horizontalimg);
			return imageView;
		}
	}
}
