/*
 * Mutable pair of strings, a cloud key and a text, with plain getters and setters.
 */
package com.solsator.sdk.model;

public class ShareParams {
	private String cloudKey;
	private String text;
	public String getCloudKey() {
		return cloudKey;
	}
	public String getText() {
		return text;
	}
	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}
	public void setText(String text) {
		this.text = text;
	}
}
