/*
 * Reads the upload id from the response to a multipart init request and hands it to the task. The
 * task's onFailure is called instead when the request fails or no id can be read.
 */
package com.solsator.sdk.transfer;

import android.util.Log;

import com.android.volley.VolleyError;
import com.solsator.sdk.http.UploadRequest;

import java.util.Map;

class UploadIdListener
  implements UploadRequest.UploadCallback
{
  private UploadTask task;
  
  public UploadIdListener(UploadTask task)
  {
    this.task = task;
  }
  
  @Override
  public void onError(VolleyError error)
  {
    Log.e("ClientUploadId", "onErrorResponse, uploadId get error=" + error.toString());
    this.task.onFailure();
  }
  
  @Override
  public void onProgress(long current, long total) {}
  
  @Override
  public void onSuccess(String response, Map<String, String> headers)
  {
    // Example: "<UploadId>abc</UploadId>" splits into ["<", ">abc</", ">"], and cutting one
    // leading and two trailing characters from ">abc</" gives "abc". A piece of 3 characters or
    // fewer counts as no id.
    String[] parts = response.split("UploadId");
    int length = parts.length > 1 ? parts[1].length() : 0;
    if (length > 3)
    {
      String uploadId = parts[1].substring(1, length - 2);
      this.task.onUploadId(uploadId);
      return;
    }
    this.task.onFailure();
  }
}
