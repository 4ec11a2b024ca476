/*
 * Content Uri for the sdcardDownload table, exposed under two field names that hold one Uri
 * object.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

public final class SdcardDownloadUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/sdcardDownload");
	public static final Uri CONTENT_URI = contentUri;
}
