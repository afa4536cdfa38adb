/*
 * Shows a fixed array of drawable resource ids, one ImageView per item, with no layout file.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 性格类型图片adapter：每项一张图片资源
 */
public class Character_Iamge_Adapter extends BaseAdapter {
	Context context;
	int[] images;

	public Character_Iamge_Adapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id boxed as an Integer.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Setup runs only for a new view. A recycled one keeps its bounds setting and padding and
		// just gets the new image.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			// 4 dp converted to pixels: at density 2.0 the padding is 8 px on each side.
			int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
			imageView.setPadding(padding, padding, padding, padding);
		}
		imageView.setImageResource(images[position]);
		return imageView;
	}
}
