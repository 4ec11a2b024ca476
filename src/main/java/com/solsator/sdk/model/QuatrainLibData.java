/*
 * Groups poem entries under one tag: the tag id and name, an order number, and the list of
 * QuatrainInfo entries. The list is stored and returned as given, so it is null until set and is
 * shared with the caller.
 */
package com.solsator.sdk.model;

import java.util.List;

/**
 * 诗词库数据
 */
public class QuatrainLibData {

	private int orderNum;
	private int tagId;
	private String tagName;
	private List<QuatrainInfo> captionListV3;

	public List<QuatrainInfo> getCaptionListV3() {
		return captionListV3;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setCaptionListV3(List<QuatrainInfo> captionListV3) {
		this.captionListV3 = captionListV3;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
