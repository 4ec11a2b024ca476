/*
 * Request bean pairing a payType string with data of any type; data is held as Object, so readers
 * must cast it.
 */
package com.solsator.sdk.model.vip;

public class VipOrderRequest {
	private String payType;
	private Object data;

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
