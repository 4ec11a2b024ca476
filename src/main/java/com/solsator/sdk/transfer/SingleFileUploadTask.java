/*
 * Uploads one file with a PUT request signed for its path, and reports progress through a
 * ProgressTracker sized to the file. The upload counts as done only when the server's ETag matches
 * the file's local MD5.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.UploadRequest;
import com.solsator.sdk.model.Sign;
import com.solsator.sdk.util.Md5Utils;

import java.io.File;
import java.util.Map;

import org.apache.http.entity.FileEntity;

/**
 * 单文件上传
 * 
 * 
 */
class SingleFileUploadTask extends UploadTask implements UploadRequest.UploadCallback {

	private ProgressTracker progressTracker = new ProgressTracker();

	public SingleFileUploadTask(UploadClient uploadClient, String contentType,
			String fileSha1, File file, UploadClient.UploadListener listener) {
		super(uploadClient, contentType, file, fileSha1, listener);
		// The tracker total is the file length at construction time.
		progressTracker.start(this.file.length());
	}

	private boolean verifyETag(String eTagHeader) {
		if (TextUtils.isEmpty(eTagHeader)) {
			return false;
		}
		try {
			String localEtag = Md5Utils.md5HexOfFile(file);
			localEtag = UploadUtils.normalizeEtag(localEtag);
			// Both sides are normalized before comparing; an empty header or any exception while
			// hashing gives false.
			return UploadUtils.normalizeEtag(eTagHeader).equals(localEtag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onFailure() {
		notifyFailure();
	}

	@Override
	public void onProgress(long transferred, long totalSize) {
		progressTracker.update(transferred);
		reportProgress(progressTracker.getPercent(), progressTracker.getSpeed());
	}

	@Override
	public void onError(VolleyError error) {
		error.printStackTrace();
		Log.e("UploadSingle", "onErrorResponse，error=" + error.toString());
		notifyFailure();
	}

	@Override
	public void onSuccess(String response, Map<String, String> headers) {
		// Null headers or a missing ETag fail verification, so the upload is reported as failed
		// even if the request itself succeeded.
		String eTag = headers != null ? headers.get("ETag") : null;
		if (verifyETag(eTag)) {
			notifySuccess();
		} else {
			Log.e("UploadSingle", "onResponse："
					+ "本地文件eTag和服务器返回eTag验证不一致，服务器返回eTag=" + eTag);
			notifyFailure();
		}
	}

	@Override
	public void executeRequest(Map<String, String> headers, String contentType) {
		// The entity gets no content type of its own; the signed content type is applied through
		// setEntity.
		FileEntity entity = new FileEntity(file, (String) null);
		UploadRequest request = new UploadRequest(getUrl(), headers, this);
		request.setTag("OSSCLIENT_TAG");
		request.setEntity(contentType, entity);
		SolsatorSdk.getRequestQueue().add(request);
		// Reports the starting progress as soon as the request is queued, before any onProgress
		// callback.
		reportProgress(progressTracker.getPercent(), progressTracker.getSpeed());
	}

	@Override
	protected Sign buildSign() {
		Sign sign = Sign.newPutSign(contentType);
		sign.setResource(getPath());
		return sign;
	}

}
