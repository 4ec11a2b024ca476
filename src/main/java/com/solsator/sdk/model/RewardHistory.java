/*
 * Pairs a list of Reward entries with a Space value; the Space starts as a new instance, while the
 * list stays null until set.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

/**
 * 奖励历史记录
 */
public class RewardHistory {

	private ArrayList<Reward> list;
	private Space userSpace = new Space();

	public ArrayList<Reward> getList() {
		return list;
	}

	public Space getUserSpace() {
		return userSpace;
	}

	public void setList(ArrayList<Reward> list) {
		this.list = list;
	}

	public void setUserSpace(Space userSpace) {
		this.userSpace = userSpace;
	}

}
