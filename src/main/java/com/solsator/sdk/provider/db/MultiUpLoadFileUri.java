/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the MultiUpLoadFile table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 分段上传的文件表
 */
final public class MultiUpLoadFileUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/MultiUpLoadFile");

}
