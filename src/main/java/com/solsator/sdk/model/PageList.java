/*
 * Generic holder for one page of results. total is set on its own and is not derived from
 * data.size(), and data stays null until set.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

/**
 * 分页结果: 本页数据与总数
 */
public class PageList<T> {
	private ArrayList<T> data;
	private int total;

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
