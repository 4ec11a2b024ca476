/*
 * Turns the result of a video URL request into a single onUrlReady call: the url field on success,
 * null on failure, and no call at all when no listener was given.
 */
package com.solsator.sdk.transfer;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;

class VideoUrlCallback implements BaseApi.BusinessCallback {

	private DownloadClient.UrlCallback listener;

	public VideoUrlCallback(DownloadClient.UrlCallback listener) {
		this.listener = listener;
	}

	public void handleFailure(BusinessResponse errorResponse, JSONObject data,
			String apiName) {
		Log.d("VideoUrl", "onFailure, response=" + errorResponse.toString());
		if (listener != null) {
			listener.onUrlReady(null);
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
		if (listener != null) {
			// fastjson's getString returns null when the field is absent, so the listener then
			// gets null, as on failure.
			String url = data.getString("url");
			listener.onUrlReady(url);
		}
	}

	@Override
	public void onSuccess(BusinessResponse response, Object data, String apiName) {
		handleSuccess(response, (JSONObject) data,
				apiName);
	}

}
