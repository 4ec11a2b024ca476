/*
 * Business callback for one queued task whose response result is a Boolean. Success deletes the
 * task from TaskStore, a CANT_NOT_FIND_STORE_INDEX failure also deletes it, and any other failure
 * marks it STATUS_FAILURE.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.provider.model.Task;

import java.lang.ref.WeakReference;

final class ResponseCallback implements BaseApi.BusinessCallback {

	/**
	 * Held weakly so the callback does not keep the Context alive; a collected Context turns both
	 * handlers into no-ops.
	 */
	private WeakReference<Context> contextRef;
	private int taskId;

	public ResponseCallback(Context context, int taskId) {
		this.contextRef = new WeakReference<Context>(context);
		this.taskId = taskId;
	}

	@Override
	public void onSuccess(BusinessResponse state, Object result,
	        String apiName) {
		// The result must be a Boolean or null, or the cast throws ClassCastException before the
		// task is settled.
		handleSuccess(state, (Boolean)result, apiName);
	}

	@Override
	public void onFailure(BusinessResponse error, Object result,
	        String tag) {
		handleFailure(error, (Boolean)result, tag);
	}

	public void handleFailure(BusinessResponse error, Boolean result,
	        String tag) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		if (error.getResultCode().equals("CANT_NOT_FIND_STORE_INDEX")) {
		    TaskStore.deleteTaskById(context, taskId);
		    return;
        }
		TaskStore.setTaskStatus(context, taskId, Task.STATUS_FAILURE);
	}

	public void handleSuccess(BusinessResponse state, Boolean result, String tag) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		TaskStore.deleteTaskById(context, taskId);
	}
}
