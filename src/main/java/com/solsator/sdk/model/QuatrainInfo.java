/*
 * Holds one poem entry as a caption text, its integer id and an integer tag, all plain properties
 * with no checks.
 */
package com.solsator.sdk.model;

/**
 * 诗词信息
 */
public class QuatrainInfo {

	private String caption;
	private int captionId;
	private int tag;

	public String getCaption() {
		return caption;
	}

	public int getCaptionId() {
		return captionId;
	}

	public int getTag() {
		return tag;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCaptionId(int captionId) {
		this.captionId = captionId;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
