/*
 * Holds one upload id, one cloud key and a sparse array of etag strings, each set and read through
 * plain getters and setters with no checks.
 */
package com.solsator.sdk.database.dataobject;

import android.util.SparseArray;

public class MultiUpLoadDO {
	
	private String mUpLoadId;
	
	private String mCouldKey;
	
	/**
	 * Keys are ints; the setter stores the caller's array reference, so later changes by the
	 * caller show here too.
	 */
	private SparseArray<String> mEtag; 
 
	public String getmCouldKey() {
		return mCouldKey;
	}

	public SparseArray<String> getmEtag() {
		return mEtag;
	}

	public String getmUpLoadId() {
		return mUpLoadId;
	}

	public void setmCouldKey(String mCouldKey) {
		this.mCouldKey = mCouldKey;
	}

	public void setmEtag(SparseArray<String> sparseArray) {
		this.mEtag = sparseArray;
	}

	public void setmUpLoadId(String mUpLoadId) {
		this.mUpLoadId = mUpLoadId;
	}

}
