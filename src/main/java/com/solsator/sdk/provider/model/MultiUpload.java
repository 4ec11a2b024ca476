/*
 * Immutable value of upload id, cloud key, ETag, part number and size; the constructor takes eTag
 * before partNumber, unlike the field order.
 */
package com.solsator.sdk.provider.model;

public class MultiUpload {
	public final String mUpLoadId;
	public final String mCouldKey;
	public final int mPartNumber;
	public final int mSize;
	public final String mETag;

	public MultiUpload(final String uploadId, final String couldKey,
			final String eTag, final int partNumber, final int size) {
		mUpLoadId = uploadId;
		mCouldKey = couldKey;
		mPartNumber = partNumber;
		mSize = size;
		mETag = eTag;
	}
}
