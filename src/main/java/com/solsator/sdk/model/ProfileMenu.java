/*
 * Groups profile menu entries into three lists of IMenu, each with a plain getter and setter.
 * Every list is null until its setter is called, and the getters return the stored lists
 * themselves.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

public class ProfileMenu {

	private ArrayList<IMenu> block_1;
	private ArrayList<IMenu> block_2;
	private ArrayList<IMenu> block_top;

	public ArrayList<IMenu> getBlock_1() {
		return block_1;
	}

	public ArrayList<IMenu> getBlock_2() {
		return block_2;
	}

	public ArrayList<IMenu> getBlock_top() {
		return block_top;
	}

	public void setBlock_1(ArrayList<IMenu> block_1) {
		this.block_1 = block_1;
	}

	public void setBlock_2(ArrayList<IMenu> block_2) {
		this.block_2 = block_2;
	}

	public void setBlock_top(ArrayList<IMenu> block_top) {
		this.block_top = block_top;
	}

}
