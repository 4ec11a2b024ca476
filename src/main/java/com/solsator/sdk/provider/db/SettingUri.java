/*
 * Content Uri for the setting table, and the Uri that VelvoFenProvider's static helpers send their
 * call() requests through.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 设置相关表uri
 */
public class SettingUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/setting");
	public static final Uri CONTENT_URI = contentUri;
}
