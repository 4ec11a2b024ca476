/*
 * Result callback that settles one task by id: success deletes it from TaskStore, failure marks it
 * STATUS_FAILURE, and nothing happens once the weakly held Context is gone.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.provider.model.Task;

import java.lang.ref.WeakReference;

final class JsonTaskCallback extends BaseApi.ResultCallback<JSONObject> {
	private WeakReference<Context> contextRef;
	private int taskId;
	public JsonTaskCallback(Context context, int taskId) {
		this.contextRef = new WeakReference<Context>(context);
		this.taskId = taskId;
	}
	@Override
	public void onResult(boolean isSuccess, JSONObject result) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// No result code is checked here, so every failure leaves the task stored with the failure
		// status.
		if (isSuccess) {
			TaskStore.deleteTaskById(context, taskId);
		} else {
			TaskStore.setTaskStatus(context,taskId, Task.STATUS_FAILURE);
		}
	}
}
