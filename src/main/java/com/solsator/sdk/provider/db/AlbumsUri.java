/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the albums table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 相册数据表uri
 */
public final class AlbumsUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/albums");

}
