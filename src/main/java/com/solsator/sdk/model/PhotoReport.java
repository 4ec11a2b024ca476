/*
 * Holds a photo report's price and size data as plain properties. The three fee fields are stored
 * as integers in hundredths, and their getters divide by 100f, so setTotalPrice(1250) reads back
 * as 12.5f from getTotalPrice().
 */
package com.solsator.sdk.model;

/**
 * 摄影报告
 */
public class PhotoReport {

	/**
	 * The fee setters take hundredths while the fee getters return float units, so a value read
	 * from a getter must be multiplied by 100 before it is passed back to a setter.
	 */
	private int totalPrice;
	private int originalFee;
	private int discountFee;
	private int inch;
	private String inchName;
	private int photoCount;

	public float getDiscountFee() {
		return discountFee / 100f;
	}

	public int getInch() {
		return inch;
	}

	public String getInchName() {
		return inchName;
	}

	public float getOriginalFee() {
		return originalFee / 100f;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public float getTotalPrice() {
		return totalPrice / 100f;
	}

	public void setDiscountFee(int discountFee) {
		this.discountFee = discountFee;
	}

	public void setInch(int inch) {
		this.inch = inch;
	}

	public void setInchName(String inchName) {
		this.inchName = inchName;
	}

	public void setOriginalFee(int originalFee) {
		this.originalFee = originalFee;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

}
