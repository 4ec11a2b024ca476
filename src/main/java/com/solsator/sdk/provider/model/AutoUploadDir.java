/*
 * Mutable pair of a directory name and an int date, which stay null and 0 until set.
 */
package com.solsator.sdk.provider.model;

public class AutoUploadDir {
	private String dirName;
	private int date;

	public int getDate() {
		return date;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
}
