/*
 * Bean pairing a cloudKey string with an image width and height; both ints stay 0 until set, and
 * no setter checks its value.
 */
package com.solsator.sdk.model;

public class ImageSize {
	private String cloudKey;
	private int imageWidth;
	private int imageHeight;

	public String getCloudKey() {
		return cloudKey;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
