/*
 * Extends Photo with one int status field, 0 until set.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.Photo;

/**
 * 云端同步下来的照片, status为1表示正常, 其它表示已删除
 */
public class SyncPhoto extends Photo {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
