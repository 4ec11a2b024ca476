/*
 * Capture metadata for one photo: aperture, duration, exposure, ISO, flash, focal length, creation
 * time, original size, position, and camera maker and model. Most values are stored as double, int
 * or long, while exposure time, ISO and image size stay as strings. Flash is the only field with a
 * second, parsing setter.
 */
package com.solsator.sdk.model;

import android.text.TextUtils;

public class ExtraInfo {
	private double apertureValue;
	private double duration;
	/**
	 * Kept as a string exactly as received; no parsing is done.
	 */
	private String exposureTime;
	
	private String isoSpeedRatings;
	
	/**
	 * Set either as a long or through the string overload, which parses it.
	 */
	private long flash;
	
	/**
	 * 焦距
	 */
	private double focalLength;
	
	/**
	 * 日期/时间,时间戳
	 */
	private int gmtCreate;
	
	/**
	 * 原图宽度
	 */
	private String imageWidth;
	
	/**
	 * 原图高度
	 */
	private String imageHeight;
	
	/**
	 * Defaults to 0.0 until set, which cannot be told apart from a real zero coordinate.
	 */
	private double latitude;
	
	private double longitude;
	
	/**
	 * 相机制造商
	 */
	private String make;
	
	/**
	 * 相机型号
	 */
	private String model;
	
	public ExtraInfo() {
		
	}

	public double getApertureValue() {
		return apertureValue;
	}

	public double getDuration() {
		return duration;
	}

	public String getExposureTime() {
		return exposureTime;
	}

	public long getFlash() {
		return flash;
	}

	public double getFocalLength() {
		return focalLength;
	}

	public int getGmtCreate() {
		return gmtCreate;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public String getIsoSpeedRatings() {
		return isoSpeedRatings;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	public void setApertureValue(double apertureValue) {
		this.apertureValue = apertureValue;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setExposureTime(String exposureTime) {
		this.exposureTime = exposureTime;
	}

	public void setFlash(long flash) {
		this.flash = flash;
	}

	/**
	 * An empty or null string gives 0, and anything else goes through Long.valueOf, so "16" gives
	 * 16. Text such as "on" throws NumberFormatException.
	 */
	public void setFlash(String flash) {
		this.flash = TextUtils.isEmpty(flash) ? 0 :  Long.valueOf(flash);
	}

	public void setFocalLength(double focalLength) {
		this.focalLength = focalLength;
	}

	/**
	 * An int holds at most 2147483647, so a millisecond timestamp of the present day would not fit
	 * here.
	 */
	public void setGmtCreate(int gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Stored as text, so callers must parse it before doing arithmetic.
	 */
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * 
	 * @param isoSpeedRatings 感光度
	 */
	public void setIsoSpeedRatings(String isoSpeedRatings) {
		this.isoSpeedRatings = isoSpeedRatings;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
