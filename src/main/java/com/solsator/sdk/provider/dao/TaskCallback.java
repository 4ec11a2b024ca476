/*
 * Settles one sync task in TaskStore from a boolean result, then calls a hook with the task's
 * cloud keys that subclasses override. Success deletes the task and calls onTaskSucceeded, which
 * by default passes the keys to TaskFactory.markTaskRetry. Failure marks the task STATUS_FAILURE
 * and calls onTaskFailed, which does nothing by default. A failure with result code ALBUM_NO_EXIT
 * is handled separately, and other failures go to the base class.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.provider.model.Task;

import java.lang.ref.WeakReference;

class TaskCallback extends BaseApi.ResultCallback {

	private WeakReference<Context> contextRef;
	private int taskId;
	private String cloudKey;

	public TaskCallback(Context context, int taskId, String cloudKeys) {
		this.contextRef = new WeakReference<Context>(context);
		this.taskId = taskId;
		this.cloudKey = cloudKeys;
	}
	
	
	// 同步成功、任务删除后调用
	protected void onTaskSucceeded(Context context, String cloudKeys) {
		TaskFactory.markTaskRetry(context, cloudKeys);
	}

	// 同步失败、任务标记为失败后调用
	protected void onTaskFailed(Context context, String cloudKeys) {
	}

	public void handleFailure(BusinessResponse error, Boolean result, String tag) {
		Log.e("BusinessBizBoolean", "response=" + error + ", mTask=" + taskId);
		String resultCode = error.getResultCode();
		// ALBUM_NO_EXIT marks the keys failed and then drops the task; the log line above runs
		// even when the Context is gone.
		if (resultCode != null && "ALBUM_NO_EXIT".equals(resultCode)) {
			Context context = contextRef.get();
			if (context == null) {
				return;
			}
			Log.e("BusinessBizBoolean", "delete task with ALBUM_NO_EXIT");
			TaskFactory.markTaskFailed(context, cloudKey);
			TaskStore.deleteTaskById(context, taskId);
		} else {
			super.onFailure(error, result, tag);
		}

	}

	public void handleResult(boolean isSuccess, Boolean result) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// The task row is deleted or flagged before the hook runs, so overrides see a task that is
		// already settled.
		if (isSuccess) {
			TaskStore.deleteTaskById(context, taskId);
			onTaskSucceeded(context, cloudKey);
		} else {
			TaskStore.setTaskStatus(context, taskId, Task.STATUS_FAILURE);
			onTaskFailed(context, cloudKey);
		}
	}

	@Override
	public void onResult(boolean isSuccess, Object result) {
		handleResult(isSuccess, (Boolean) result);
	}

	@Override
	public void onFailure(BusinessResponse error, Object result, String tag) {
		handleFailure(error, (Boolean) result, tag);
	}
}
