/*
 * Album record with a cover string, a name and a photo count. addPhotoNums raises the count by one
 * per call.
 */
package com.solsator.sdk.model;

public class Album {
	private String cover;
	private String name;
	private int photoNums;
	
	public String getCover() {
		return cover;
	}
	public String getName() {
		return name;
	}
	public int getPhotoNums() {
		return photoNums;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhotoNums(int photoNums) {
		this.photoNums = photoNums;
	}
	/**
	 * Increments by one with no upper check.
	 */
	public void addPhotoNums() {
		this.photoNums++;
	}
}
