/*
 * Mutable description of a product: id, title, a long space amount, price, description, coupon,
 * subtitle, expiry date as text, and an int payment flag. isPayed and isUnPayed interpret only
 * that flag, and every other field is passed through unchanged by its getter and setter.
 */
package com.solsator.sdk.model;

public class Product {
	
	/**
	 * The only flag value counted as paid; 0, negatives and every other number are treated as
	 * unpaid.
	 */
	private static final int PAYED = 1;
	
	private String proId;
	private String title;
	private long space;
	private String price;
	private String description;
	private String coupon;
	private String subTitle;
	private int isPayed;
	private String expiresDate;
	public String getProId() {
		return proId;
	}
	public String getTitle() {
		return title;
	}
	public long getSpace() {
		return space;
	}
	public String getPrice() {
		return price;
	}
	public String getDescription() {
		return description;
	}
	public String getCoupon() {
		return coupon;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSpace(long space) {
		this.space = space;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getExpiresDate() {
		return expiresDate;
	}
	public void setExpiresDate(String expiresDate) {
		this.expiresDate = expiresDate;
	}
	public int getIsPayed() {
		return isPayed;
	}
	public void setIsPayed(int isPayed) {
		this.isPayed = isPayed;
	}
	
	public boolean isPayed(){
		// Example: a flag of 1 gives true, while 0 or 2 give false, so isUnPayed is true for
		// those.
		return PAYED == isPayed;
	}
	
	public boolean isUnPayed(){
		return !isPayed();
	}
	
	
}
