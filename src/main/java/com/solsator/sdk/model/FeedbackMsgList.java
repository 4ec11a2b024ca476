/*
 * One batch of feedback messages together with an int lastTime. The list is stored and returned as
 * the same reference and stays null until setList is called.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.FeedbackMsg;

import java.util.ArrayList;

public class FeedbackMsgList {
	private int lastTime;
	private ArrayList<FeedbackMsg> list;
	public int getLastTime() {
		return lastTime;
	}
	public ArrayList<FeedbackMsg> getList() {
		return list;
	}
	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}
	public void setList(ArrayList<FeedbackMsg> list) {
		this.list = list;
	}
	
}
