/*
 * Holds a promotion's display settings: text, image and page addresses, two display flags, and a
 * second title and content pair whose names carry a wx prefix. All fields are plain properties
 * with no checks, so the strings stay null and both flags stay false until set.
 */
package com.solsator.sdk.model;

public class PromotionConf {

	private String content;
	private String iconUrl;
	private String pageUrl;
	private String picUrl;
	/**
	 * show and showPopup are independent; nothing here ties one to the other, so showPopup can be
	 * true while show is false.
	 */
	private boolean show;
	private boolean showPopup;
	private String title;
	private String wxContent;
	private String wxTitle;

	public String getContent() {
		return content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getWxContent() {
		return wxContent;
	}

	public String getWxTitle() {
		return wxTitle;
	}

	public boolean isShow() {
		return show;
	}

	public boolean isShowPopup() {
		return showPopup;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWxContent(String wxContent) {
		this.wxContent = wxContent;
	}

	public void setWxTitle(String wxTitle) {
		this.wxTitle = wxTitle;
	}

}
