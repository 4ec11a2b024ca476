/*
 * Bean holding a msg string and a success flag, which stays false until setSuccess(true) is
 * called.
 */
package com.solsator.sdk.model;

public class Message {
	private String msg;
	private boolean success;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
