/*
 * Result holder carrying an Integer registration flag, a public key and exponent as strings, a
 * token and a User record, each reached through plain getters and setters.
 */
package com.solsator.sdk.model;

public class ConfigValidationCodeResult {
	/**
	 * Integer rather than int, so an absent value stays null; unboxing a null getIsReg into an int
	 * throws NullPointerException.
	 */
	private Integer isReg;
	private String publicKey;
	private String exponent;
	private String token;
	private User userInfo;
	
	public String getExponent() {
		return exponent;
	}
	public Integer getIsReg() {
		return isReg;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public String getToken() {
		return token;
	}
	public User getUserInfo() {
		return userInfo;
	}
	public void setExponent(String exponent) {
		this.exponent = exponent;
	}
	public void setIsReg(Integer isReg) {
		this.isReg = isReg;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	
	
}
