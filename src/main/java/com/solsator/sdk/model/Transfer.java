/*
 * Parcelable progress record that pairs a cloud key with a percent. The Parcel constructor reads
 * cloudKey then percent, the same order writeToParcel writes them. CREATOR rebuilds each instance
 * through that constructor.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录传输进度的bean
 */
public class Transfer implements Parcelable{
	
	private String cloudKey;
	/**
	 * Stored as any int; neither the constructors nor the setter check its range.
	 */
	private int percent; 
	
	public Transfer(){
		
	}
	
	/**
	 * Must read in the order writeToParcel writes: string first, then int.
	 */
	public Transfer(Parcel in){
		this.cloudKey = in.readString();
		this.percent = in.readInt();
	}
	
	public Transfer(String cloudKey, int percent){
		this.cloudKey = cloudKey;
		this.percent = percent;
	}
	
	public String getCloudKey() {
		return cloudKey;
	}
	public int getPercent() {
		return percent;
	}
	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cloudKey);
		dest.writeInt(percent);
	}
	
	public static final Parcelable.Creator<Transfer> CREATOR = new Creator<Transfer>() {
		
		public Transfer[] newArray(int size) {
			return new Transfer[size];
		}
		
		public Transfer createFromParcel(Parcel source) {
			return new Transfer(source);
		}
		
	};

}
