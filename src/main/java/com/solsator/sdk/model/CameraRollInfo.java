/*
 * Four counters, each starting at zero: an item count and a size for the total, and the same pair
 * for the imported part. Sizes are long while counts are int, so large sizes fit beyond the int
 * range.
 */
package com.solsator.sdk.model;

public class CameraRollInfo {
	private int totalNums = 0;
	private long totalSize = 0;
	private int importNums = 0;
	private long importSize = 0;
	
	public CameraRollInfo() {
		
	}

	public int getImportNums() {
		return importNums;
	}

	public long getImportSize() {
		return importSize;
	}

	public int getTotalNums() {
		return totalNums;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setImportNums(int importNums) {
		this.importNums = importNums;
	}

	public void setImportSize(long importSize) {
		this.importSize = importSize;
	}

	public void setTotalNums(int totalNums) {
		this.totalNums = totalNums;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
