/*
 * Bean for one payment option: a string id plus the int values image, title and subtitle, each 0
 * until set.
 */
package com.solsator.sdk.model;

/**
 * 支付方式菜单项, image/title/subtitle为资源id
 */
public class PayMenu {
	private String id;
	private int image;
	private int title;
	private int subtitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public void setSubtitle(int subtitle) {
		this.subtitle = subtitle;
	}
}
