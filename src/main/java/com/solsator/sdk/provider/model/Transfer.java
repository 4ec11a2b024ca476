/*
 * Tracks one transfer entry by cloud key: a date fixed at construction, a status code, progress
 * percent and speed that clear() resets, and a type flag marking it as a regular item or a title
 * row.
 */
package com.solsator.sdk.provider.model;

public class Transfer {

	/**
	 * Weight values are not declared in order: WEIGHT_FILTER at 40 falls between the import photo
	 * and video weights.
	 */
	public static final int WEIGHT_FIRST = 10;
	public static final int WEIGHT_NEW_1 = 15;
	public static final int WEIGHT_FORM_WORDS = 20;
	public static final int WEIGHT_PHOTO_LOADING = 25;
	public static final int WEIGHT_IMPORT_PHOTO_LOADING = 30;
	public static final int WEIGHT_VIDEO_LOADING = 50;
	public static final int WEIGHT_IMPORT_VIDEO_LOADING = 60;
	public static final int WEIGHT_UNKNOWN = 70;
	public static final int WEIGHT_FILTER = 40;

	public static final int CONTINUOUS_FAIL_TIME = 3;
	public static final int RETRY_TIME = 3;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_TITLE = 1;

	public static final int MODE_UPLOAD = 0;
	public static final int MODE_DOWNLOAD = 1;

	/**
	 * Equals the number of status codes 0 through 7; STATUS_ERROR at -1 lies outside that range.
	 */
	public static final int STATUS_SIZE = 8;
	public static final int STATUS_LOADING = 0;
	public static final int STATUS_FILTER = 1;
	public static final int STATUS_FILTER_PAUSE = 2;
	public static final int STATUS_PAUSE = 3;
	public static final int STATUS_FAIL = 4;
	public static final int STATUS_FINISH = 5;
	public static final int STATUS_DELETE = 6;
	public static final int STATUS_NO_NETOWK = 7;

	public static final int STATUS_ERROR = -1;

	public String cloudKey;
	private int percent = 0;
	/**
	 * Set once in the constructor; cloudKey and status stay mutable, and status is a public field
	 * with no setter.
	 */
	public final long date;
	public int status;
	private long speed = 0;

	/**
	 * transfer type, 0 for transfer item, 1 for title item
	 **/
	private int type = Transfer.TYPE_ITEM;

	public Transfer(String cloudKey, long date, int status) {
		this.cloudKey = cloudKey;
		this.date = date;
		this.status = status;
	}

	/**
	 * Resets only progress; status, type, cloudKey and date are left as they are.
	 */
	public void clear() {
		this.percent = 0;
		this.speed = 0;
	}

	public String getCloudKey() {
		return cloudKey;
	}

	public int getPercent() {
		return percent;
	}

	public long getSpeed() {
		return speed;
	}

	public int getType() {
		return type;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Omits speed and type.
		return "cloudKey:" + cloudKey + ", percent=" + percent + ", date="
				+ date + ", status=" + status;
	}
}
