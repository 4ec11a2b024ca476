/*
 * Extra filter options decoded from Filter's extParams: two options kept as strings and one as a
 * boolean. They can be filled through the three-argument constructor or through the setters after
 * the no-arg one.
 */
package com.solsator.sdk.model;

public class FilterExtParam {
	/**
	 * The two String options keep whatever text they were given and are not turned into booleans
	 * here.
	 */
	private String isSupportCustomFont;
	private String isSupportOrderFood;
	private boolean isSupportRealRender;
	
	/**
	 * Leaves the options at null, null and false until the setters fill them.
	 */
	public FilterExtParam() {
		
	}
	
	public FilterExtParam(String isSupportCustomFont, String isSupportOrderFood, boolean isSupportRealRender) {
		this.isSupportCustomFont = isSupportCustomFont;
		this.isSupportOrderFood = isSupportOrderFood;
		this.isSupportRealRender = isSupportRealRender;
	}
	
	public String getIsSupportCustomFont() {
		return isSupportCustomFont;
	}
	
	public String getIsSupportOrderFood() {
		return isSupportOrderFood;
	}

	/**
	 * Named isIsSupportRealRender so that, with setIsSupportRealRender, bean naming gives the
	 * property isSupportRealRender, matching the field; a plain isSupportRealRender() getter would
	 * name it supportRealRender.
	 */
	public boolean isIsSupportRealRender() {
		return isSupportRealRender;
	}

	public void setIsSupportCustomFont(String isSupportCustomFont) {
		this.isSupportCustomFont = isSupportCustomFont;
	}

	public void setIsSupportOrderFood(String isSupportOrderFood) {
		this.isSupportOrderFood = isSupportOrderFood;
	}

	public void setIsSupportRealRender(boolean isSupportRealRender) {
		this.isSupportRealRender = isSupportRealRender;
	}
}
