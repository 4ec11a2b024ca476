/*
 * Mutable holder for a banner's image (as a URL or an int resource id), a title and two target
 * URLs, one Android-specific. Accessors read and write their fields directly.
 */
package com.solsator.sdk.model;

public class Banner {
	private String imageURL;
	
	private String targetURL;
	
	/**
	 * Stays 0 until setImageResId is called.
	 */
	private int imageResId;
	
	private String title;
	
	private String androidTargetURL;
	
	public Banner(){
		
	}

	public String getAndroidTargetURL() {
		return androidTargetURL;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getTargetURL() {
		return targetURL;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * The only setter here that returns the instance, so this one call can be chained; the others
	 * return void.
	 */
	public Banner setAndroidTargetURL(String androidTargetURL) {
		this.androidTargetURL = androidTargetURL;
		return this;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
}
