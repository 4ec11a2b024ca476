/*
 * Holder for a target URL, a service status code, a stop-service time, a refundable flag, an
 * activity id and display content. Every accessor reads or writes its field with no checks.
 */
package com.solsator.sdk.model;

/**
 * 带出信息Bean
 */

public class ExportBean {
	private String targetUrl;
	
	/**
	 * An int status code whose values are not constrained here; it defaults to 0 until set.
	 */
	private int serviceStatus;
	
	/**
	 * A long, unlike the int times in other models of this package; its unit is not fixed here.
	 */
	private long stopServiceTime;
	
	private boolean refundableVip;//是否可退款
	
	private String activeId;//活动ID
	
	private String showContent;//展示内容
	
	public String getActiveId() {
		return activeId;
	}

	public int getServiceStatus() {
		return serviceStatus;
	}

	public String getShowContent() {
		return showContent;
	}

	public long getStopServiceTime() {
		return stopServiceTime;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public boolean isRefundableVip() {
		return refundableVip;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public void setRefundableVip(boolean refundableVip) {
		this.refundableVip = refundableVip;
	}

	public void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}

	public void setStopServiceTime(long stopServiceTime) {
		this.stopServiceTime = stopServiceTime;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
