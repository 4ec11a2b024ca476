/*
 * Describes a queued unit of work made of an action code, a weight, a status and a JSON parameter
 * object. A task is built either from stored values, with all five fields given, or fresh, which
 * starts it as STATUS_NORMAL.
 */
package com.solsator.sdk.provider.model;

import com.alibaba.fastjson.JSONObject;

public class Task {

	/**
	 * Weights are mutable statics, unlike the final action codes, and their numbers do not match
	 * the actions: WEIGHT_DELETE is 3 while ACTION_DELETE is 1, so the two sets must not be
	 * swapped.
	 */
	public static int WEIGHT_FAV = 2;
	public static int WEIGHT_GET_CITY_NAME = 1;
	public static int WEIGHT_DELETE = 3;
	public static int WEIGHT_DOWNLOAD = 6;
	public static int WEIGHT_HIDE = 4;
	public static int WEIGHT_ALBUM = 5;
	public static int WEIGHT_FILTER = 0;
	public static final int ACTION_FAV = 0;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_GET_CITY_NAME = 2;
	public static final int ACTION_DOWNLOAD = 3;
	public static final int ACTION_FILTER = 4;
	public static final int ACTION_HIDE = 5;
	public static final int ACTION_ALBUM_ADD = 6;
	public static final int ACTION_ALBUM_DELETE = 7;
	public static final int ACTION_ALBUM_UPDATE = 8;
	public static final int ACTION_ALBUM_RELATION_ADD = 9;
	public static final int ACTION_ALBUM_RELATION_DELETE = 10;

	/*
	 * status values of a Task
	 */
	public static final int STATUS_NORMAL = 0; // the task is create.
	public static final int STATUS_FAILURE = 1; // the task execute failure.
	public static final int STATUS_FINISH = 2; // then task execute finish.

	private int taskId;
	private int action;
	private int weight = 0;
	private int status;
	private JSONObject parameter;

	public Task(int taskId, int action,
			int weight, int status, JSONObject parameter) {
		super();
		this.taskId = taskId;
		this.action = action;
		this.parameter = parameter;
		this.status = status;
		this.weight = weight;
	}

	/**
	 * Leaves taskId at 0; there is no setter, so a task built this way reports id 0 for its whole
	 * life.
	 */
	public Task(int action, int weight, JSONObject parameter) {
		super();
		this.action = action;
		this.parameter = parameter;
		this.status = Task.STATUS_NORMAL;
		this.weight = weight;
	}

	public int getAction() {
		return action;
	}

	public JSONObject getParameter() {
		return parameter;
	}

	public int getStatus() {
		return this.status;
	}

	public int getTaskId() {
		return this.taskId;
	}

	public int getWeight() {
		return this.weight;
	}

	@Override
	public String toString() {
		// Uses %d for the four ints, so every field except parameter prints as a raw number.
		return String
				.format("taskId=%d, action=%d, weight=%d, status=%d, parameter=%s",
						taskId, action, weight, status, parameter.toString());
	}
}
