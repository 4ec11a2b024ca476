/*
 * Plain record of a coupon definition: flags, text, type codes, effect and expire times, an id and
 * a reward amount. Coupon reads its name, description, times and reward from here, scaling the
 * reward down by 100.
 */
package com.solsator.sdk.model;

public class CouponProduct {
	/**
	 * canAdd, couponType and rewardType are raw ints passed through unchanged; no meaning is fixed
	 * for their values here.
	 */
	private int canAdd;
	private String couponDesc;
	private String couponName;
	private int couponType;
	/**
	 * Returned unchanged by Coupon.getEffectTime; Coupon returns 0 instead when it has no product.
	 */
	private int effectTime;
	private int expireTime; //过期时间
	private int id;
	/**
	 * Coupon.getRewardNum divides this by 100, so a stored 1000 is reported as 10.0.
	 */
	private int rewardNum; //面值
	private int rewardType;
	
	public int getCanAdd() {
		return canAdd;
	}
	public String getCouponDesc() {
		return couponDesc;
	}
	public String getCouponName() {
		return couponName;
	}
	public int getCouponType() {
		return couponType;
	}
	public int getEffectTime() {
		return effectTime;
	}
	public int getExpireTime() {
		return expireTime;
	}
	public int getId() {
		return id;
	}
	public int getRewardNum() {
		return rewardNum;
	}
	public int getRewardType() {
		return rewardType;
	}
	public void setCanAdd(int canAdd) {
		this.canAdd = canAdd;
	}
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public void setEffectTime(int effectTime) {
		this.effectTime = effectTime;
	}
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRewardNum(int rewardNum) {
		this.rewardNum = rewardNum;
	}
	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}
}
