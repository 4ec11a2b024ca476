/*
 * Content Uri for the task_queue table, exposed under two field names that hold one Uri object.
 */
package com.solsator.sdk.provider.db;

import android.net.Uri;

/**
 * 任务队列表
 */
public class TaskQueueUri {
	public static final Uri contentUri = Uri.parse("content://me.velvofen/task_queue");
	public static final Uri CONTENT_URI = contentUri;

}
