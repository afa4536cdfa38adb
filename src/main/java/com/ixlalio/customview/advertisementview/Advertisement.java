/*
 * Plain holder for one ad; AdGallery reads its image address to load the picture shown for it.
 */
package com.ixlalio.customview.advertisementview;

/**
 * 一条广告：图片地址、标题、链接与类型(2为视频)
 */
public class Advertisement {
	private String imageUrl;
	private String title;
	private String linkUrl;
	private int type;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
