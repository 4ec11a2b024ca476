/*
 * Bean with three string fields, nickname, space and date; the date is kept as text, with no
 * parsing or format check.
 */
package com.solsator.sdk.model;

public class Reward {
	private String nickname;
	private String space;
	private String date;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
