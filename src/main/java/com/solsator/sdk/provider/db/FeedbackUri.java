/*
 * Content Uri whose path VelvoFenProvider's UriMatcher maps to the feedback table.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 反馈表
 */
public final class FeedbackUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/feedback");

}
