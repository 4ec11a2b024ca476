/*
 * Holds a reduced view of a photo album. Its seven fields can be filled one by one, all at once
 * through the seven-argument constructor, or copied from a PhotoStory. The copy constructor reads
 * each value through the PhotoStory getters when it runs, so later changes to the source story do
 * not reach this object.
 */
package com.solsator.sdk.model;

public class PhotoStorySimple {

	private String createTime;
	private String defaultLargeImage;
	private String id;
	private String title;
	private int hits;
	private String shareUrl;
	private int totalPraise;

	/**
	 * Leaves the strings null and the counts 0 for the setters to fill.
	 */
	public PhotoStorySimple() {
		super();
	}

	public PhotoStorySimple(String createTime,
			String defaultLargeImage, String id, String title, int hits,
			String shareUrl, int totalPraise) {
		super();
		this.createTime = createTime;
		this.defaultLargeImage = defaultLargeImage;
		this.id = id;
		this.title = title;
		this.hits = hits;
		this.shareUrl = shareUrl;
		this.totalPraise = totalPraise;
	}

	/**
	 * A null story throws NullPointerException on the first getter call. Fields that are not kept
	 * here, such as cloudKey and the share data list, are dropped.
	 */
	public PhotoStorySimple(PhotoStory story) {
		this.createTime = story.getCreateTime();
		this.defaultLargeImage = story.getDefaultLargeImage();
		this.id = story.getId();
		this.title = story.getTitle();
		this.hits = story.getHits();
		this.shareUrl = story.getShareUrl();
		this.totalPraise = story.getTotalPraise();
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDefaultLargeImage() {
		return defaultLargeImage;
	}

	public int getHits() {
		return hits;
	}

	public String getId() {
		return id;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalPraise() {
		return totalPraise;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDefaultLargeImage(String defaultLargeImage) {
		this.defaultLargeImage = defaultLargeImage;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPraise(int totalPraise) {
		this.totalPraise = totalPraise;
	}

}
