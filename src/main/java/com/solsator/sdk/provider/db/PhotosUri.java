/*
 * Content Uri for the photos table, exposed under two field names that hold one Uri object.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 照片表
 */
public final class PhotosUri{
	public static final Uri contentUri = Uri.parse("content://me.velvofen/photos");
	public static final Uri CONTENT_URI = contentUri;

}
