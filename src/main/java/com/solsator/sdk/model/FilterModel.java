/*
 * Holds one filter's settings as plain fields whose getters and setters store values without
 * checks. The name field carries JSON text keyed by language tag. Each of the three language
 * getters parses it afresh and reads one key, so a value set through setName is seen by the next
 * lookup.
 */
package com.solsator.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FilterModel {
	
	/**
	 * Flag value that callers can compare with getIsSupportRealRender(); this class never compares
	 * them itself.
	 */
	public static final int IS_SUPPORT_REAL_RENDER = 1;
	
	private String filterId;
	private String imageName;
	private int isSupportRealRender;
	private String maskColor;
	/**
	 * Raw JSON text that getName returns as is; e.g. {"en":"Warm"} makes getFilterNameEn return
	 * "Warm" and getFilterNameHk return null.
	 */
	private String name;
	private int orderNum;
	
	private FilterParamsModel params;
	
	public String getFilterId() {
		return filterId;
	}
	
	/**
	 * 中文简体
	 */
	public String getFilterNameCh(){
		
		if (name != null) {
			try {
				// Parses name again on every call. A null name gives "". Unparseable text is
				// printed and gives "". A missing key gives null, not "".
				JSONObject json = JSON.parseObject(name);
				return json.getString("zh-Hans");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
	
	/**
	 * 英文
	 */
	public String getFilterNameEn(){
		if (name != null) {
			try {
				// Same handling as the Simplified Chinese getter, reading the "en" key instead.
				JSONObject json = JSON.parseObject(name);
				return json.getString("en");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
	
	/**
	 * 中文繁体
	 */
	public String getFilterNameHk(){
		if (name != null) {
			try {
				// Same handling again, reading the "zh-Hant" key.
				JSONObject json = JSON.parseObject(name);
				return json.getString("zh-Hant");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		
		return "";
	}
	
	public String getImageName() {
		return imageName;
	}

	public int getIsSupportRealRender() {
		return isSupportRealRender;
	}

	public String getMaskColor() {
		return maskColor;
	}

	public String getName() {
		return name;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public FilterParamsModel getParams() {
		return params;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setIsSupportRealRender(int isSupportRealRender) {
		this.isSupportRealRender = isSupportRealRender;
	}

	public void setMaskColor(String maskColor) {
		this.maskColor = maskColor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setParams(FilterParamsModel params) {
		this.params = params;
	}
}
