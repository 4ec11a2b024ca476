/*
 * Holds the fields shared by push messages: description, md5 and volume strings, a confirm and a
 * cancel pair of text and link, and flags for menu clicks, pop-ups and sharing. Sharing is stored
 * as an int and read as a boolean through isNeedShare(). No field is checked when it is set.
 */
package com.solsator.sdk.model;

/**
 * 推送公共字段
 *
 */
public class PushInfo {
	private String desc;
	private boolean isMenuClick;
	private String md5;
	private int share;// 是否需要分享
	private String volume;
	/** 操作链接地址 */
	private String cancelLink;
	/**
	 * Each text and link is set on its own; nothing keeps a text paired with its link.
	 */
	private String cancelText;
	private String confirmLink;
	private String confirmText;

	private boolean needPopUp;

	public String getCancelLink() {
		return cancelLink;
	}

	public String getCancelText() {
		return cancelText;
	}

	public String getConfirmLink() {
		return confirmLink;
	}

	public String getConfirmText() {
		return confirmText;
	}

	public String getDesc() {
		return desc;
	}

	public String getMd5() {
		return md5;
	}

	public String getVolume() {
		return volume;
	}

	public boolean isMenuClick() {
		return isMenuClick;
	}

	/**
	 * 是否需要弹出
	 * 
	 */
	public boolean isNeedPopUp() {
		return needPopUp;
	}

	/**
	 * True only when share equals 1; any other value, including 0 and 2, reads as false.
	 */
	public boolean isNeedShare() {
		return 1 == share;
	}

	public void setCancelLink(String cancelLink) {
		this.cancelLink = cancelLink;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setConfirmLink(String confirmLink) {
		this.confirmLink = confirmLink;
	}

	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIsMenuClick(boolean isMenuClick) {
		this.isMenuClick = isMenuClick;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setNeedPopUp(boolean needPopUp) {
		this.needPopUp = needPopUp;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

}
