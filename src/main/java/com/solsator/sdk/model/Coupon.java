/*
 * One issued coupon that stores its own code, owner, ids and use time and reads its name,
 * description, times and reward from an attached CouponProduct. Each delegating getter checks for
 * a missing product first and returns "" or 0 instead of throwing.
 */
package com.solsator.sdk.model;

public class Coupon {
	private String code;
	/**
	 * Kept separately from couponProduct; setCouponProduct does not update this id, and setting
	 * the id does not load a product.
	 */
	private int couponProductId;
	private CouponProduct couponProduct;
	private int id;
	private String uid;
	private int uidType;
	private int usedTime;
	
	public String getCode() {
		return code;
	}
	
	public String getCouponDesc() {
		if (couponProduct == null) {
			return "";
		}
		
		return couponProduct.getCouponDesc();
	}
	
	public String getCouponName(){
		if (couponProduct == null) {
			return "";
		}
		
		return couponProduct.getCouponName();
	}
	
	public CouponProduct getCouponProduct() {
		return couponProduct;
	}
	
	public int getCouponProductId() {
		return couponProductId;
	}
	
	public int getEffectTime(){
		if (couponProduct == null) {
			return 0;
		}
		
		return couponProduct.getEffectTime();
	}
	
	public int getExpireTime() {
		if (couponProduct == null) {
			return 0;
		}
		
		return couponProduct.getExpireTime();
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * rewardNum is an int scaled by 100 and is divided as a float, so 250 gives 2.5 and 5 gives
	 * 0.05. A missing product gives 0.
	 */
	public float getRewardNum(){
		if (couponProduct == null) {
			return 0;
		}
		
		return ((float)couponProduct.getRewardNum()) / 100;
	}
	
	public String getUid() {
		return uid;
	}
	
	public int getUidType() {
		return uidType;
	}
	public int getUsedTime() {
		return usedTime;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	public void setCouponProduct(CouponProduct couponProduct) {
		this.couponProduct = couponProduct;
	}
	public void setCouponProductId(int couponProductId) {
		this.couponProductId = couponProductId;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUidType(int uidType) {
		this.uidType = uidType;
	}
	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}
	
}
