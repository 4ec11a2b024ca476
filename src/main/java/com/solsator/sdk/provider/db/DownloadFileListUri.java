/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the DownloadFileList table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 下载列表表
 */
final public class DownloadFileListUri extends BaseUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/DownloadFileList");

}
