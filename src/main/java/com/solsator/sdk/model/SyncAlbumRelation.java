/*
 * Adds only an int status to AlbumRelation; it is 0 until set.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.AlbumRelation;

/**
 * 云端同步下来的相册关系, status为1表示新增, 其它表示删除
 */
public class SyncAlbumRelation extends AlbumRelation {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
