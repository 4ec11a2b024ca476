/*
 * Holds one entry of a file list reply: the type attribute, size, a name normalized by setName, a
 * creation time and two URLs. FileListHandler fills it and appends text when a value arrives in
 * pieces.
 */
package com.b.xml;

import android.annotation.SuppressLint;

/**
 * The annotation silences the Android lint warning for toLowerCase without a locale.
 */
@SuppressLint("DefaultLocale")
public class FileEntry {
	private int  type;
	private long size = 0;
	private String name = null;
	private String createTime = null;
	private String imgUrl = null;
	private String thumbUrl = null;
	
	/**
	 * The int field is returned boxed as Integer.
	 */
	public Integer getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	// drops the dots before the last part and lower-cases the extension
	public void setName(String name) {
		// "IMG.001.JPG" splits into three parts and becomes "IMG001.jpg"; "a." drops its trailing
		// empty part and becomes "a"; a name without dots is kept. A null name throws
		// NullPointerException.
		String[] chars = name.split("\\.");
		String result = "";
		for(int i=0; i<chars.length; i++) { 
			if (i != chars.length -1 || chars.length == 1) { 
				result = result + chars[i]; 
			} else { 
				result = result + "." + chars[i].toLowerCase();    
			}
		}
		this.name = result;
	}
	
	public long getSize() {
		return size;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getName() {
		return name;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public String getCreateTime() {
		return createTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	
}
