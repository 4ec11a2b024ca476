/*
 * A queued unit of work made of an action code, a weight and a JSON parameter object, mostly built
 * by static factories. The weight constants fall into bands of 0–99, 100–199 and 200–299, named
 * high, medium and low priority. Each factory picks a fixed weight inside one band. The delete and
 * favourite factories send only the cloud keys of photos in a suitable upload state. They return
 * null when there is nothing to send, as the single-photo factories do for a null photo, so
 * callers must check for null.
 */
package com.solsator.sdk.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class Task {
	
	public static int HIGH_PRIORITY_WEIGHT_MIN = 0;
	public static int HIGH_PRIORITY_WEIGHT_MAX = 99;
	public static int MEDIUM_PRIORITY_WEIGHT_MIN = 100;
	public static int MEDIUM_PRIORITY_WEIGHT_MAX = 199;
	public static int LOW_PRIORITY_WEIGHT_MIN = 200;
	public static int LOW_PRIORITY_WEIGHT_MAX = 299;
	
	/**
	 * 0 sits at the bottom of the band named high priority. City name, favourite and delete use
	 * 110, 111 and 112 in the medium band, and download uses 210 in the low band.
	 */
	public static int WEIGHT_FILTER = 0;
	
	public static int WEIGHT_GET_CITY_NAME = 110;
	public static int WEIGHT_FAV = 111;
	public static int WEIGHT_DELETE = 112;
	public static int WEIGHT_DOWNLOAD = 210;

	public static final int ACTION_FAV = 0;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_GET_CITY_NAME = 2;
	public static final int ACTION_DOWNLOAD = 3;
	public static final int ACTION_Filter = 4;

	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_FAILURE = 1;

	private int taskId;
	private int action;
	private int weight;
	private JSONObject parameter;
	
	/**
	 * This constructor leaves weight at 0, while the one below leaves taskId at 0.
	 */
	public Task(int taskId, int action, JSONObject parameter) {
		this.taskId = taskId;
		this.action = action;
		this.parameter = parameter;
	}
	
	public Task(int action, JSONObject parameter, int weight) {
		this.action = action;
		this.parameter = parameter;
		this.weight = weight;
	}
	
	public static Task deleteTask(Photo photo){
		Task task = null;
		// Any state other than not-uploaded passes, including uploading and filter, unlike the
		// list version. indexSync is unboxed here, so a null value throws. E.g. a photo in state 2
		// gives cloudKeys holding its one key.
		if (photo.getIndexSync() != Photo.INDEXSYNC_UNUPLOAD) {
			try {
				JSONObject parameterJson = new JSONObject();
				JSONArray cloudkeysArray = new JSONArray();
				cloudkeysArray.add(photo.getCloudKey());
				parameterJson.put("cloudKeys", cloudkeysArray);
				task = new Task(ACTION_DELETE, parameterJson,WEIGHT_DELETE);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			
		}
		return task;
	}
	
	public static Task deleteTask(List<Photo> photoList){
		Task task = null;
		try {
			JSONArray cloudkeysArray = new JSONArray();
			for(Photo photo : photoList){
				// Only uploaded photos count; e.g. states 1, 0, 1 give a cloudKeys array with the
				// first and third keys, and a list with none uploaded gives null.
				if (photo.getIndexSync() == Photo.INDEXSYNC_UPLOADED) {
					cloudkeysArray.add(photo.getCloudKey());
				}
			}
			if (cloudkeysArray.size() > 0) {
				JSONObject parameterJson = new JSONObject();
				parameterJson.put("cloudKeys", cloudkeysArray);
				task = new Task(ACTION_DELETE, parameterJson,WEIGHT_DELETE);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return task;
	}
	
	public static Task downloadTask(Photo photo){
		Task task = null;
		// A null photo gives null; the cloud key is stored as-is, even if null.
		if(photo != null) {
			JSONObject parameterJson = new JSONObject();
			parameterJson.put("cloudKey", photo.getCloudKey());
			task = new Task(ACTION_DOWNLOAD, parameterJson,WEIGHT_DOWNLOAD);
		}
		return task;
	}
	
	public static Task favTask(List<Photo> photoList, boolean fav){
		Task task = null;
		try {
			JSONArray cloudkeysArray = new JSONArray();
			for(Photo photo : photoList){
				// The same uploaded-only filter as the list delete, so a list with no uploaded
				// photos yields null.
				if (photo.getIndexSync() == Photo.INDEXSYNC_UPLOADED) {
					cloudkeysArray.add(photo.getCloudKey());
				}
			}
			if (cloudkeysArray.size() > 0) {
				JSONObject parameterJson = new JSONObject();
				parameterJson.put("cloudKeys", cloudkeysArray);
				// The wanted favourite state travels as a JSON boolean next to the keys.
				parameterJson.put("isFav", Boolean.valueOf(fav));
				task = new Task(ACTION_FAV, parameterJson,WEIGHT_FAV);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return task;
	}
	
	public static Task filterTask(Photo photo){
		Task task = null;
		if(photo != null) {
			JSONObject parameterJson = new JSONObject();
			parameterJson.put("cloudKey", photo.getCloudKey());
			// Weight 0 is the lowest value of all the weight constants.
			task = new Task(ACTION_Filter, parameterJson, WEIGHT_FILTER);
		}
		return task;
	}
	
	public static Task getCityNameTask(){
		Task task = null;
		try {
			JSONObject parameterJson = new JSONObject();
			// The parameter object stays empty, so the action code alone describes this request.
			task = new Task(ACTION_GET_CITY_NAME, parameterJson,WEIGHT_GET_CITY_NAME);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return task;
	}
	
	public int getAction() {
		return action;
	}

	public JSONObject getParameter() {
		return parameter;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getWeight() {
		return weight;
	}
	
}
