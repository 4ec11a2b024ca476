/*
 * Mutable holder for an image URL, two target URLs (one Android-specific), an operation id and a
 * show flag. Each accessor reads or writes its field directly with no checks, so unset strings
 * stay null and isShow stays false.
 */
package com.solsator.sdk.model;

public class Active {
	private String androidTargetUrl;
	private String imageUrl;
	private boolean isShow;
	private String operationId;
	private String targetUrl;
	
	public String getAndroidTargetUrl() {
		return androidTargetUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * Named getIsShow rather than isShow so that, with setIsShow, JavaBeans naming gives the
	 * property the name isShow.
	 */
	public boolean getIsShow() {
		return isShow;
	}
	public String getOperationId() {
		return operationId;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setAndroidTargetUrl(String androidTargetUrl) {
		this.androidTargetUrl = androidTargetUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
