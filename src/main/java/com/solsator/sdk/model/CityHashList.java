/*
 * Wraps a fastjson object keyed by city hash, each value an object holding a cityName field.
 */
package com.solsator.sdk.model;

import com.alibaba.fastjson.JSONObject;

public class CityHashList {
	private JSONObject cityHashList;
	
	public CityHashList() {
		
	}
	
	public CityHashList(JSONObject cityHashList) {
		this.cityHashList = cityHashList;
	}
	
	/**
	 * Returns null when no map was given, the hash is absent or cityName is missing.
	 */
	public String getCityName(String cityHash){
		if (cityHashList == null) {
			return null;
		}
		
		JSONObject cityJSON = (JSONObject)cityHashList.get(cityHash);
		if (cityJSON == null ) {
			return null;
		}
		
		return (String) cityJSON.get("cityName");
	}
}
