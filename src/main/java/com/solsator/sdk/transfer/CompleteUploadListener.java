/*
 * Handles the response to the request that completes a multipart upload. It passes the ETag found
 * in the body to the task's onEtag, or calls onFailure on a request error.
 */
package com.solsator.sdk.transfer;

import android.util.Log;

import com.android.volley.VolleyError;
import com.solsator.sdk.http.UploadRequest;

import java.util.Map;

class CompleteUploadListener
  implements UploadRequest.UploadCallback
{
  private UploadTask task;
  
  public CompleteUploadListener(UploadTask task)
  {
    this.task = task;
  }
  
  @Override
  public void onError(VolleyError error)
  {
    error.printStackTrace();
    Log.e("ClientUploadComplete", "onErrorResponse, Complete error=" + error.toString());
    this.task.onFailure();
  }
  
  @Override
  public void onProgress(long current, long total) {}
  
  @Override
  public void onSuccess(String response, Map<String, String> headers)
  {
    // Example: "<ETag>\"abc\"</ETag>" splits into ["<", ">\"abc\"</", ">"], and cutting one
    // leading and two trailing characters from the middle piece gives "\"abc\"", with its quotes
    // still on.
    String[] parts = response.split("ETag");
    int length = parts[1].length();
    String etag = parts[1].substring(1, length - 2);
    this.task.onEtag(etag);
  }
}
