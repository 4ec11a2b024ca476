/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the UpLoadFileList table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 上传列表表
 */
final public class UpLoadFileListUri extends BaseUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/UpLoadFileList");

}
