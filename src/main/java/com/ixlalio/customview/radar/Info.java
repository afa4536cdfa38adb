/*
 * Plain holder for one radar point. RadarViewGroup shows the bitmap when it is set, otherwise
 * decodes portraitId and rounds it, and clamps distance into 0 to 10 when placing the point.
 */
package com.ixlalio.customview.radar;

import android.graphics.Bitmap;

/**
 * 雷达上的一个点：头像(图片或图片资源)与到中心的距离(0到10)
 */
public class Info {
	private Bitmap bitmap;
	private int portraitId;
	private double distance;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getPortraitId() {
		return portraitId;
	}

	public void setPortraitId(int portraitId) {
		this.portraitId = portraitId;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
