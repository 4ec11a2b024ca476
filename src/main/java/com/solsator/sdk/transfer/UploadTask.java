/*
 * Base for an upload that runs as a chain of signed requests. start sends the resource and method
 * from buildSign to the client's StorageApi together with a SignCallback. Subclasses build and
 * queue each request in executeRequest from the headers and signature, and re-enter start after
 * each response. Listener updates all use onProgress: state 3 for progress, 1 for success and 4
 * for failure.
 */
package com.solsator.sdk.transfer;

import com.solsator.sdk.model.Sign;

import java.io.File;
import java.util.Map;

public abstract class UploadTask
{
  /**
   * Checked by subclasses before sending a request or acting on a response.
   */
  protected boolean canceled = false;
  protected final String contentType;
  protected final File file;
  protected final UploadClient.UploadListener listener;
  protected final UploadClient uploadClient;
  protected final String key;
  
  public UploadTask(UploadClient uploadClient, String key, File file, String contentType, UploadClient.UploadListener listener)
  {
    this.key = key;
    this.file = file;
    this.listener = listener;
    this.uploadClient = uploadClient;
    this.contentType = contentType;
  }
  
  private void dispatchProgress(int state, String cloudKey, int percent, long speed)
  {
    if (this.listener != null) {
      this.listener.onProgress(state, cloudKey, percent, speed);
    }
  }
  
  protected abstract Sign buildSign();
  
  protected abstract void executeRequest(Map<String, String> headers, String signature);
  
  protected String getPath()
  {
    // The signing path and the request URL both end with the cloud key, so both name the same
    // object.
    return this.uploadClient.pathPrefix + this.key;
  }
  
  protected String getUrl()
  {
    return this.uploadClient.baseUrl + this.key;
  }
  
  protected abstract void onFailure();
  
  /**
   * Default no-ops; a subclass overrides them when it makes the init or complete requests.
   */
  protected void onUploadId(String uploadId) {}
  
  protected void onEtag(String etag) {}
  
  protected void notifyFailure()
  {
    if (this.listener != null) {
      // Failures carry a null key and -1 values, while progress updates carry the key.
      this.listener.onProgress(4, null, -1, -1L);
    }
  }
  
  protected void notifySuccess()
  {
    dispatchProgress(1, null, 0, 0L);
  }
  
  protected void onAbort()
  {
    notifyFailure();
  }
  
  protected void reportProgress(int percent, long speed)
  {
    dispatchProgress(3, this.key, percent, speed);
  }
  
  // Requests a signature for the next request; the callback then executes it
  void start()
  {
    Sign sign = buildSign();
    this.uploadClient.ossClient.signUpload(sign.getResource(), this.contentType, sign.getMethod(), this.uploadClient.category, new SignCallback(this));
  }
}
