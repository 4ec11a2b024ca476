/*
 * Task callback whose success hook, run after the base class deletes the task, passes the cloud
 * keys to TaskFactory.markTaskFailed instead of markTaskRetry.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;

final class AddTaskCallback extends TaskCallback {
	public AddTaskCallback(Context context, int taskId, String cloudKeys) {
		super(context, taskId, cloudKeys);
	}
	@Override
	protected void onTaskSucceeded(Context context, String cloudKeys) {
		TaskFactory.markTaskFailed(context, cloudKeys);
	}
}
