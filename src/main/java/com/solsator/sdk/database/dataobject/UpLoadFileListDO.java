/*
 * Plain holder of a cloud key, a long date and a weight string, each set and read through getters
 * and setters.
 */
package com.solsator.sdk.database.dataobject;

public class UpLoadFileListDO {
	private String cloudKey;
	/**
	 * 日期 
	 */
	private long date;
	/**
	 * The weight is kept as text rather than a number.
	 */
	private String weight;
	public String getCloudKey() {
		return cloudKey;
	}
	public long getDate() {
		return date;
	}
	public String getWeight() {
		return weight;
	}
	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	

}
