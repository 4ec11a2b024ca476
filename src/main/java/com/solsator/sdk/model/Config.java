/*
 * Holds server-supplied settings, some as plain strings and some as maps from language key to
 * string. Each map getter returns null for a null map and otherwise looks up the key chosen by
 * getKey: zh when CoordinateValidator.isChinaMainland is true, en otherwise. The is... methods
 * turn a stored string into a boolean that is true only for "1".
 */
package com.solsator.sdk.model;

import android.text.TextUtils;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.HashMap;

public class Config {
	
	/**
	 * Compared with enablePhotoPrint in isEnablePhotoPrint; any other value, null included, means
	 * off.
	 */
	public static final String PHOTO_PRINT_OPEN = "1"; //照片打印已开启
	
	/**
	 * Keys looked up in every language map. They are not final, so assigning them elsewhere
	 * changes every lookup.
	 */
	public static String KEY_ZH = "zh";
	public static String KEY_EN = "en";
	
	private String enablePhotoPrint;
	private String velvofenWebsite;
	private String domainWhiteList;
	
	private String totalSpace;
	private String perSpace;
	private HashMap<String, String> sdcardUrl;
	private String monkey;
	private String timemachine;
	private String androidSdcard;
	private HashMap<String, String> forgetpassword;
	private HashMap<String, String> indexAd;
	private HashMap<String, String> promotionUrl;
	private HashMap<String, String> shareDomain;
	
	/**
	 * Evaluated on each map lookup, so a change in what isChinaMainland returns shows on the next
	 * call without rebuilding Config.
	 */
	private String getKey() {
		String result = Config.KEY_EN;
		if (CoordinateValidator.isChinaMainland()) {//中国大陆
			result = Config.KEY_ZH; 
		}
		
		return result;
	}
	public String getVelvofenWebsite() {
		return velvofenWebsite;
	}
	public String getDomainWhiteList() {
		return domainWhiteList;
	}
	
	public String getEnablePhotoPrint() {
		return enablePhotoPrint;
	}
	public String getForgetpassword() {
		if (forgetpassword == null) {
			return null;
		}
		
		// There is no fallback to the other language: a map holding only zh returns null whenever
		// en is chosen.
		return forgetpassword.get(getKey());
	}
	public String getIndexAd() {
		if (indexAd == null) {
			return null;
		}
		
		return indexAd.get(getKey());
	}
	public String getMonkey() {
		return monkey;
	}
	public String getPerSpace() {
		return perSpace;
	}
	public String getPromotionUrl() {
		if (promotionUrl == null) {
			return null;
		}
		
		return promotionUrl.get(getKey());
	}
	public String getSdcardUrl(){
		if (sdcardUrl == null) {
			return null;
		}
		
		return sdcardUrl.get(getKey());
	}
	
	public String getShareDomain() {
		if (shareDomain == null) {
			return null;
		}
		
		return shareDomain.get(getKey());
	}
	
	public String getTimemachine() {
		return timemachine;
	}
	
	public String getTotalSpace() {
		return totalSpace;
	}
	
	/**
	 * TextUtils.equals handles null, so an unset field gives false instead of throwing.
	 */
	public boolean isEnablePhotoPrint(){
		return TextUtils.equals(PHOTO_PRINT_OPEN, this.enablePhotoPrint);
	}
	
	public boolean isShowMonkey() {
		// Only the exact string "1" gives true; "0", "", "true" and null all give false.
		return TextUtils.equals("1", monkey);
	}
	
	/**
	 * @return true显示,反之亦然
	 */
	public boolean isShowSdcard(){
		// androidSdcard has no plain getter. setShowSdcard writes it, and this reads it with the
		// same "1" rule.
		return TextUtils.equals("1", androidSdcard);
	}
	
	public void setVelvofenWebsite(String velvofenWebsite) {
		this.velvofenWebsite = velvofenWebsite;
	}
	
	public void setDomainWhiteList(String domainWhiteList) {
		this.domainWhiteList = domainWhiteList;
	}
	
	public void setEnablePhotoPrint(String enablePhotoPrint) {
		this.enablePhotoPrint = enablePhotoPrint;
	}
	
	public void setForgetpassword(HashMap<String, String> forgetpassword) {
		this.forgetpassword = forgetpassword;
	}
	
	public void setIndexAd(HashMap<String, String> indexAd) {
		this.indexAd = indexAd;
	}
	
	public void setMonkey(String monkey) {
		this.monkey = monkey;
	}
	
	public void setPerSpace(String perSpace) {
		this.perSpace = perSpace;
	}
	
	public void setPromotionUrl(HashMap<String, String> promotionUrl) {
		this.promotionUrl = promotionUrl;
	}
	
	public void setSdcardUrl(HashMap<String, String> sdcardUrl) {
		this.sdcardUrl = sdcardUrl;
	}
	
	public void setShareDomain(HashMap<String, String> shareDomain) {
		this.shareDomain = shareDomain;
	}
	
	/**
	 * 
	 * @param androidSdcard 1 显示 0 关闭
	 */
	public void setShowSdcard(String androidSdcard){
		this.androidSdcard = androidSdcard;
	}
	
	public void setTimemachine(String timemachine) {
		this.timemachine = timemachine;
	}
	public void setTotalSpace(String totalSpace) {
		this.totalSpace = totalSpace;
	}
}
