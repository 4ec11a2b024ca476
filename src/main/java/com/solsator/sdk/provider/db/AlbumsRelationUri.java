/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the albums_relation table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 相册与图片关系表uri
 */
public final class AlbumsRelationUri{
	public static final Uri contentUri = Uri.parse("content://me.velvofen/albums_relation");

}
