/*
 * Handles the answer to an upload's sign request. On success it copies the signed Authorization
 * and Date into the default header map and starts the upload with them. On failure it aborts or
 * fails the task, recording or clearing the task key in VipFailCache.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;

import java.util.Map;

/**
 * 上传签名请求的回调
 * 
 */
class SignCallback implements BaseApi.BusinessCallback {

	private UploadTask uploadTask;

	public SignCallback(UploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	public void handleFailure(BusinessResponse errorResponse, JSONObject data,
			String apiName) {
		Log.e("UploadSign",
				"onFailure, sign err: "
						+ (errorResponse != null ? errorResponse.toString()
								: ""));
		String errCode = errorResponse != null ? errorResponse.getResultCode()
				: "";
		// Only this result code aborts the task and records its key; any other failure, including
		// a null response, clears the key and reports an ordinary failure.
		if (TextUtils.equals(errCode, "VIP_CHECK_FAILED")) {
			VipFailCache.addFailedKey(uploadTask.key);
			uploadTask.onAbort();
		} else {
			VipFailCache.removeFailedKey(uploadTask.key);
			uploadTask.onFailure();
		}
	}

	@Override
	public void onFailure(BusinessResponse errorResponse, Object data,
			String apiName) {
		handleFailure(errorResponse, (JSONObject) data,
				apiName);
	}

	public void handleSuccess(BusinessResponse response, JSONObject data,
			String apiName) {
		try {
			// A missing field or wrong type throws into the catch, which reports failure instead
			// of uploading.
			JSONObject obj = data.getJSONObject("headers");
			String auth = obj.getString("Authorization");
			String contentType = obj.getString("Content-Type");
			String date = obj.getString("Date");
			Map<String, String> headers = SolsatorSdk.getDefaultHeaders();
			headers.put("Authorization", auth);
			headers.put("Date", date);
			uploadTask.executeRequest(headers, contentType);
		} catch (Exception e) {
			Log.e("UploadSign", "onSuccess json exception");
			uploadTask.onFailure();
		}
		// Runs after both the upload start and the failure path.
		VipFailCache.removeFailedKey(uploadTask.key);
	}

	@Override
	public void onSuccess(BusinessResponse response, Object data, String apiName) {
		handleSuccess(response, (JSONObject) data,
				apiName);
	}

}
