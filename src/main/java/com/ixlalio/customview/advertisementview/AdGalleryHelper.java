package com.ixlalio.customview.advertisementview;

/**
 * 广告轮播的回调
 */
public class AdGalleryHelper {

	/**
	 * Called with the index of the ad now shown, counted from 0 in the list given to init.
	 */
	public interface OnGallerySwitchListener {
		void onGallerySwitch(int index);
	}
}
