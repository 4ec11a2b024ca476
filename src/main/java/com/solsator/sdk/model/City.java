/*
 * Groups photos under one city hash with its coordinates, a thumbnail and three name fields.
 * Photos enter through addPhoto or addPhotos, which append to the list and raise photoNum
 * together, and getPhoto returns the first one added. Each name starts as the shared placeholder
 * UNKNOWN_CITY_NAME until a setter replaces it.
 */
package com.solsator.sdk.model;

import com.solsator.AppResources;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public class City {
	/**
	 * Read once when the class loads, so SolsatorSdk.appContext must be set before City is first
	 * used; a later language change is not picked up.
	 */
	public final static String UNKNOWN_CITY_NAME = SolsatorSdk.appContext.getString(AppResources.StringIds.city_loading);
	
	private String cityHash;
	private double lat;
	private double lon;
	/**
	 * All three names start as the placeholder, so an unnamed city shows that text rather than
	 * null.
	 */
	private String cityName = UNKNOWN_CITY_NAME;
	private String cnName = UNKNOWN_CITY_NAME;
	private String enName = UNKNOWN_CITY_NAME;
	
	private int photoNum = 0;
	private String thumb;
	private ArrayList<Photo> photoArrayList; //此城市拍摄的所有照片
	
	/**
	 * Leaves cityHash and thumb null and lat/lon at 0.0; only the list is created.
	 */
	public City(){
		photoArrayList = new ArrayList<Photo>();
	}
	
	public City(String hash, double lat, double lon, String thumb) {
		this.cityHash = hash;
		this.lat = lat;
		this.lon = lon;
		this.thumb = thumb;
		photoArrayList = new ArrayList<Photo>();
	}
	
	public void addPhoto(Photo photo){
		photoArrayList.add(photo);
		// photoNum moves only here or through setPhotoNum, which overwrites it without touching
		// the list.
		photoNum++;
	}
	
	/**
	 * Calls addPhoto once per element, so a list of three raises photoNum by three; a null list
	 * throws NullPointerException.
	 */
	public void addPhotos(ArrayList<Photo> list){
		for (Photo photo : list) {
			addPhoto(photo);
		}
	}

	public String getCityHash() {
		return cityHash;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public String getCnName() {
		return cnName;
	}
	
	public String getEnName() {
		return enName;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
	
	/**
	 * Returns the earliest added photo, or null when none were added.
	 */
	public Photo getPhoto(){
		if (photoArrayList.size() > 0) {
			return photoArrayList.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the live list, not a copy; adding through it does not change photoNum.
	 */
	public ArrayList<Photo> getPhotoArrayList(){
		return photoArrayList;
	}
	
	public int getPhotoNum() {
		return photoNum;
	}

	public String getThumb() {
		return thumb;
	}
	
	public void setCityHash(String cityHash) {
		this.cityHash = cityHash;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	
	public void setEnName(String enName) {
		this.enName = enName;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}
	
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
