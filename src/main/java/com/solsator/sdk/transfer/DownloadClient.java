/*
 * Downloads photos and videos to a local path through the shared request queue. Images come from a
 * signed URL built locally. Videos first ask the storage API for a presigned URL, and
 * DownloadUrlListener then queues the download. getVideoPlayUrl uses the same lookup with "play"
 * and hands the URL to the caller. Download requests are tagged STORAGE_DOWNLOAD, so cancelAll
 * stops them together without touching upload requests.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.FileDownloadRequest;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.provider.model.Photo;

public final class DownloadClient
{
  public static void cancelAll()
  {
    SolsatorSdk.getRequestQueue().cancelAll("STORAGE_DOWNLOAD");
  }
  
  public static void download(Photo photo, String style, String path, ResponseAdapter.ResponseCallback callback)
  {
    if (Photo.isVideo(photo))
    {
      downloadVideo(photo.getCloudKey(), photo.type, path, callback);
      return;
    }
    downloadFile(ImageUrlBuilder.buildSignedUrl(photo.getCloudKey(), style, photo.getType(), true), path, callback);
  }
  
  public static void downloadFile(String fileUrl, String path, ResponseAdapter.ResponseCallback callback)
  {
    FileDownloadRequest request = new FileDownloadRequest(fileUrl, path, new ResponseAdapter(callback));
    request.setTag("STORAGE_DOWNLOAD");
    SolsatorSdk.getRequestQueue().add(request);
  }
  
  public static void downloadVideo(String cloudKey, int type, String path, ResponseAdapter.ResponseCallback callback)
  {
    Log.e("ClientDownload", "downVideo");
    DownloadUrlListener listener = new DownloadUrlListener(path, callback);
    // The local path travels inside the listener because the download can only be queued once the
    // presigned URL arrives.
    new StorageApi().getVideoPresignedUrl(cloudKey, type, "download", new VideoUrlCallback(listener));
  }
  
  public static void getVideoPlayUrl(String cloudKey, int type, UrlCallback callback)
  {
    Log.e("ClientDownload", "getVideoPlayUrl");
    new StorageApi().getVideoPresignedUrl(cloudKey, type, "play", new VideoUrlCallback(callback));
  }
  
  public interface UrlCallback
  {
    void onUrlReady(String url);
  }
  
  // Downloads the file once its presigned URL is known
  static class DownloadUrlListener
    implements DownloadClient.UrlCallback
  {
    private ResponseAdapter.ResponseCallback callback;
    /**
     * Holds the local destination path given to downloadVideo; the remote URL arrives later in
     * onUrlReady.
     */
    private String url;
    
    public DownloadUrlListener(String url, ResponseAdapter.ResponseCallback callback)
    {
      this.url = url;
      this.callback = callback;
    }
    
    @Override
    public void onUrlReady(String downloadUrl)
    {
      // An empty or null URL is reported through onError, when a callback exists, instead of
      // queueing a request.
      if (TextUtils.isEmpty(downloadUrl))
      {
        if (this.callback != null) {
          this.callback.onError();
        }
        return;
      }
      DownloadClient.downloadFile(downloadUrl, this.url, this.callback);
    }
  }
}
