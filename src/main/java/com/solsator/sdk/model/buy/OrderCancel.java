/*
 * Bean holding only a msg string, null until set.
 */
package com.solsator.sdk.model.buy;

public class OrderCancel {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
