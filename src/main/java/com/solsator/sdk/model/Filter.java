/*
 * Describes one filter with ids, a name, three image URLs, status, order and two int times, plus
 * extParams, a JSON string decoded on demand by getExtParam. It can be built empty and filled
 * through setters, or copied from a FilterInfo.
 */
package com.solsator.sdk.model;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.filter.FilterInfo;

public class Filter {
	private String extParams;
	private String name;
	private String filterId;
	private String packageId;
	private int status;
	private String previewUrl;
	private String middleUrl;
	private String iconUrl;
	private int gmtCreate;
	private int gmtModified;
	private int orderNum;
	
	public Filter(){
		
	}
	
	/**
	 * Copies only order, id, the three URLs and the name; extParams and packageId stay null, and
	 * status and the two times stay 0.
	 */
	public Filter(FilterInfo filterInfo){
		this.setOrderNum(filterInfo.getOrderNum());
		this.setFilterId(filterInfo.getFilterId());
		this.setPreviewUrl(filterInfo.getPreviewUrl());
		this.setMiddleUrl(filterInfo.getMiddleUrl());
		this.setIconUrl(filterInfo.getIconUrl());
		this.setName(filterInfo.getName());
	}
	
	/**
	 * Parses extParams on every call, so each call returns a new FilterExtParam and edits to it
	 * are not written back. Malformed JSON makes fastjson throw.
	 */
	public FilterExtParam getExtParam(){
		return JSON.parseObject(extParams, FilterExtParam.class);
	}

	public String getExtParams() {
		return extParams;
	}

	public String getFilterId() {
		return filterId;
	}

	public int getGmtCreate() {
		return gmtCreate;
	}

	public int getGmtModified() {
		return gmtModified;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMiddleUrl() {
		return middleUrl;
	}

	public String getName() {
		return name;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Replacing this string changes what the next getExtParam call returns.
	 */
	public void setExtParams(String extParams) {
		this.extParams = extParams;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setGmtCreate(int gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setGmtModified(int gmtModified) {
		this.gmtModified = gmtModified;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setMiddleUrl(String middleUrl) {
		this.middleUrl = middleUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
