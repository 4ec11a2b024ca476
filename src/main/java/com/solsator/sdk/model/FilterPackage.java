/*
 * Describes a package of filters, either filled field by field or built from a FilterGroup. The
 * FilterGroup constructor copies most of the group's fields and picks the icon value by whether
 * the group is built in. It wraps each of the group's FilterInfo entries in a Filter, so the
 * package ends with a non-null list in the group's order. Fields the constructor does not copy
 * keep their defaults.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.filter.FilterGroup;
import com.solsator.sdk.filter.FilterInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterPackage {
	private int attribute;
	private boolean banner;
	private String describe;
	/**
	 * Holds whatever list was passed in; setFilters and getFilters share the same reference, so
	 * changes to the returned list change the package.
	 */
	private List<Filter> filters;
	private int gmtCreate;
	private int gmtModified;

	private boolean intern;
	private String maskColor;
	private String name;
	private int orderNum;
	private String packageId;
	private String previewUrl;
	private String versionId;
	private String packageUrl;
	private int status;
	private String iconUrl;
	private String middleUrl;
	// 下载进度，默认-1
	private int downloadProgress = -1;


	/**
	 * Leaves every field at its default, so filters stays null and downloadProgress stays -1 until
	 * set.
	 */
	public FilterPackage() {

	}

	/**
	 * Does not set attribute, banner, gmtCreate, gmtModified or status, which stay 0 or false, and
	 * leaves downloadProgress at -1.
	 */
	public FilterPackage(FilterGroup grpFilter) {
		setIntern(grpFilter.isIntern());
		setPackageId(grpFilter.getPackageId());
		setPreviewUrl(grpFilter.getPreviewUrl());
		setMiddleUrl(grpFilter.getMiddleUrl());
		setVersionId(grpFilter.getVersionId());
		setPackageUrl(grpFilter.getPackageUrl());
		setDescribe(grpFilter.getDescribe());
		// 内置滤镜包用图标资源id，否则用图标地址
		setIconUrl(String.valueOf(grpFilter.isIntern() ? grpFilter.getSortOrder() : grpFilter
				.getExtraPath()));
		setOrderNum(grpFilter.getOrderNum());
		setName(grpFilter.getName());
		setMaskColor(grpFilter.getMaskColor());
		// A null filter list from the group gives an empty list rather than null; otherwise each
		// FilterInfo becomes one Filter in the same order, e.g. three entries give three Filters.
		List<Filter> filters = new ArrayList<Filter>();
		if (null != grpFilter.getFilters()) {
			for (FilterInfo filterInfo : grpFilter.getFilters()) {
				filters.add(new Filter(filterInfo));
			}
		}
		setFilters(filters);
	}

	public int getAttribute() {
		return attribute;
	}

	public String getDescribe() {
		return describe;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public List<Filter> getFilters() {
		return filters;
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

	public String getMaskColor() {
		return maskColor;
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

	public String getPackageUrl() {
		return packageUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public int getStatus() {
		return status;
	}

	public String getVersionId() {
		return versionId;
	}

	public boolean isBanner() {
		return banner;
	}

	public boolean isIntern() {
		return intern;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public void setBanner(boolean banner) {
		this.banner = banner;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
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

	public void setIntern(boolean intern) {
		this.intern = intern;
	}

	public void setMaskColor(String maskColor) {
		this.maskColor = maskColor;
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

	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
