/*
 * Task callback that, after the base class marks the task failed, also passes the cloud keys to
 * TaskFactory.markTaskBlocked; success keeps the base behavior.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;

final class DeleteTaskCallback extends TaskCallback {

	public DeleteTaskCallback(Context context, int taskId, String cloudKeys) {
		super(context, taskId, cloudKeys);
	}
	@Override
	protected void onTaskFailed(Context context, String cloudKeys) {
		TaskFactory.markTaskBlocked(context, cloudKeys);
	}
}
