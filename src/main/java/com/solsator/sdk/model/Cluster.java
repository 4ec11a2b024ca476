/*
 * Record of a geohash cell with public center coordinates, a photo count and cloudKey, plus a
 * private list of photos.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public class Cluster {
	public String geoHash;
	public double lat;
	public double lon;
	public int photoNums;
	public String cloudKey;
	private ArrayList<Photo> photoArrayList;
	
	public Cluster(String hash, double lat, double lon, int photoNums, String cloudKey) {
		this.geoHash = hash;
		this.lat = lat;
		this.lon = lon;
		this.photoNums = photoNums;
		this.cloudKey = cloudKey;
		this.photoArrayList = new ArrayList<Photo>();
	}
	
	public void addPhoto(Photo photo){
		// The count starts from the constructor value, so a Cluster built with 5 that then gets
		// two photos reports 7 while its list holds 2.
		this.photoNums++;
		this.photoArrayList.add(photo);
	}
	
	public void clear(){
		// After clear, getPhoto and addPhoto throw NullPointerException and getPhotoArrayList
		// returns null.
		photoArrayList = null;
	}
	
	public Photo getPhoto(){
		if (photoArrayList.size() > 0) {
			return photoArrayList.get(0);
		}
		
		return null;
	}
	
	public ArrayList<Photo> getPhotoArrayList(){
		return photoArrayList;
	}
}
