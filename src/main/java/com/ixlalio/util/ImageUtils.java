package com.ixlalio.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageUtils {

	/**
	 * Loads url into the view; the view keeps what it shows until the image arrives, and keeps it
	 * when loading fails.
	 */
	public static void displayImg(ImageView imageView, Context context, String url, ImageLoader imageLoader) {
		displayImg(imageView, context, url, imageLoader, 0);
	}

	/**
	 * Shows defaultImg while url loads and when it fails.
	 */
	public static void displayImg(ImageView imageView, Context context, String url, ImageLoader imageLoader,
			int defaultImg) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImg, defaultImg);
		imageLoader.get(url, listener);
	}
}
