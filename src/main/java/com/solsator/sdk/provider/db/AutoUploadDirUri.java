/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the table_autouploaddir table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 自动上传文件夹表
 */
public final class AutoUploadDirUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/table_autouploaddir");

}
