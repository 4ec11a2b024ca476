/*
 * Creates upload clients for three storage categories and starts uploads of local files. Each
 * client fixes a base URL for requests and a path prefix for signing, and UploadTask appends the
 * cloud key to both. upload checks the file and the network, loads any parts saved for the key,
 * and picks a single-request task or a resumable multipart task. It then starts that task and
 * returns it. Errors go to the listener's onProgress as a state code, and the method returns null.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.provider.dao.MultiUploadDao;
import com.solsator.sdk.provider.model.MultiUpload;

import java.io.File;

public final class UploadClient
{
  /**
   * Shared by every task of this client to request signatures.
   */
  protected final StorageApi ossClient = new StorageApi();
  /**
   * Passed to signUpload with each task's signature request.
   */
  protected final String category;
  protected String baseUrl;
  /**
   * Bucket path used in signed resources. Unlike the path inside the base URL, it starts with '/'.
   */
  protected final String pathPrefix;
  
  private UploadClient(String category)
  {
    this.category = category;
    boolean azService = SolsatorSdk.isAzService();
    String path;
    // Base URL and signing path depend on the category and the storage service in use
    switch (category)
    {
    case "avatar": 
      this.baseUrl = azService ? "https://s3-us-west-2.amazonaws.com/public-bucket/user_avatar/"
          : "http://public-bucket.oss.example/user_avatar/";
      path = "/public-bucket/user_avatar/";
      break;
    case "monkey": 
      this.baseUrl = "http://private-bucket.oss.example/00/21/0021/monkey/";
      path = "/private-bucket/00/21/0021/monkey/";
      break;
    default: 
      this.baseUrl = azService ? "https://s3-us-west-2.amazonaws.com/media-bucket/00/21/0021/"
          : "http://media-bucket.oss.example/00/21/0021/";
      path = "/media-bucket/00/21/0021/";
      break;
    }
    this.pathPrefix = path;
    // When the property is set it replaces the host part. Example: a value ending in '/' is
    // followed by "media-bucket/00/21/0021/" for the storage category, so the base URL keeps one
    // slash between the two.
    String server = System.getProperty("velvofen.server");
    if (server != null) {
      this.baseUrl = server + path.substring(1);
    }
  }
  
  public static void cancelAll()
  {
    SolsatorSdk.getRequestQueue().cancelAll("OSSCLIENT_TAG");
  }
  
  public static UploadClient storage()
  {
    return new UploadClient("storage");
  }
  
  public static UploadClient avatar()
  {
    return new UploadClient("avatar");
  }
  
  public static UploadClient monkey()
  {
    return new UploadClient("monkey");
  }
  
  public UploadTask upload(String cloudKey, File file, UploadListener listener)
  {
    int errorCode;
    // Empty keys, missing files and empty files are rejected with code 5 before the network is
    // checked.
    if ((!TextUtils.isEmpty(cloudKey)) && (file != null) && (file.exists()) && (file.length() != 0L))
    {
      int threshold = UploadUtils.getMultipartThreshold();
      // -1 means no known network type, reported as code 4.
      if (threshold != -1)
      {
        SparseArray<MultiUpload> uploadedParts = MultiUploadDao.queryUploads(SolsatorSdk.appContext, cloudKey);
        // Small files without previously uploaded parts go up in a single request
        boolean single = (threshold >= file.length()) && (uploadedParts.size() <= 0);
        String mimeType = UploadUtils.getMimeType(file.getName());
        UploadTask task;
        if (single) {
          task = new SingleFileUploadTask(this, cloudKey, mimeType, file, listener);
        } else {
          // Saved parts force the multipart path so the upload resumes, even when the file is
          // under the threshold.
          task = new MultipartUploadTask(this, cloudKey, mimeType, file, listener, uploadedParts);
        }
        task.start();
        return task;
      }
      Log.e("ClientUpload", "upload, no network");
      errorCode = 4;
    }
    else
    {
      Log.e("ClientUpload", "upload, file not find.");
      errorCode = 5;
    }
    reportError(listener, errorCode);
    return null;
  }
  
  private void reportError(UploadListener listener, int errorCode)
  {
    if (listener != null) {
      // Errors reuse onProgress with a null key, percent -1 and speed -1, the same form as
      // UploadTask.notifyFailure.
      listener.onProgress(errorCode, null, -1, -1L);
    }
  }
  
  public interface UploadListener
  {
    void onProgress(int state, String cloudKey, int percent, long speed);
    
    void onSuccess(String cloudKey, String etag);
  }
}
