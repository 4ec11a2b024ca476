/*
 * Two private string fields, a name and a creation time, with no accessors or constructor.
 */
package com.solsator.sdk.model;

public class GroupInfo {
	private String name;
	private String creatTime;
}
