/*
 * Holds one photo album's fields as plain properties, with two int fields also read as booleans.
 * isDemo() is true only when isDemo equals 1, and isEdit() is true only when templete is greater
 * than 1. For example, templete 2 makes isEdit() return true, while 0 or 1 make it return false.
 * PhotoStorySimple copies a subset of these fields through its copy constructor.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

/**
 * 相册
 */
public class PhotoStory {

	private String cloudKey;
	private String createTime;
	private String defaultImage;
	private String defaultLargeImage;
	private int hits;
	private String id;
	/**
	 * This is a raw integer flag; isDemo() treats only the value 1 as true and any other value,
	 * including 0 and 2, as false.
	 */
	private int isDemo;
	private int lbs;
	private String shareUrl;
	private int showOrigin;
	/**
	 * Besides its own getter, this value drives isEdit(): values of 2 and up count as editable.
	 */
	private int templete;
	private String title;
	private int totalPraise;
	private int totalStorages;
	private int tpId;
	private ArrayList<MyShareData> shareDataDOList;
	private int musicId;

	public String getCloudKey() {
		return cloudKey;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDefaultImage() {
		return defaultImage;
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

	public int getLbs() {
		return lbs;
	}

	public int getMusicId() {
		return musicId;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this object;
	 * it is null until set.
	 */
	public ArrayList<MyShareData> getShareDataDOList() {
		return shareDataDOList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getShowOrigin() {
		return showOrigin;
	}

	public int getTemplete() {
		return templete;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalPraise() {
		return totalPraise;
	}

	public int getTotalStorages() {
		return totalStorages;
	}

	public int getTpId() {
		return tpId;
	}

	public boolean isDemo() {
		return 1 == isDemo;
	}

	public boolean isEdit() {
		return 1 < templete;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDefaultImage(String defaultImage) {
		this.defaultImage = defaultImage;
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

	public void setIsDemo(int isDemo) {
		this.isDemo = isDemo;
	}

	public void setLbs(int lbs) {
		this.lbs = lbs;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public void setShareDataDOList(ArrayList<MyShareData> shareDataDOList) {
		this.shareDataDOList = shareDataDOList;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShowOrigin(int showOrigin) {
		this.showOrigin = showOrigin;
	}

	public void setTemplete(int templete) {
		this.templete = templete;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPraise(int totalPraise) {
		this.totalPraise = totalPraise;
	}

	public void setTotalStorages(int totalStorages) {
		this.totalStorages = totalStorages;
	}

	public void setTpId(int tpId) {
		this.tpId = tpId;
	}

}
