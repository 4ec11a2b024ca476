/*
 * Uploads one file as a resumable multipart upload in three stages: an init request that obtains
 * an upload id, one PUT per part, and a complete request listing each part's ETag. Every step
 * re-enters start. buildSign and executeRequest read the same flags in the same order, so the
 * request that is signed is the one that gets sent. After each part the response ETag is checked
 * against the part's MD5 and the part is saved. A later task can then resume from the saved parts,
 * and successful completion deletes them.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.UploadRequest;
import com.solsator.sdk.model.Sign;
import com.solsator.sdk.provider.dao.MultiUploadDao;
import com.solsator.sdk.provider.model.MultiUpload;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Md5Utils;

import java.io.File;
import java.util.Map;

class MultipartUploadTask
  extends UploadTask
  implements UploadRequest.UploadCallback
{
  /**
   * Set once the last part is accepted; from then on start sends the complete request instead of
   * another part.
   */
  private boolean allPartsUploaded = false;
  /**
   * Bytes of the part in flight, kept until its response so the ETag can be verified.
   */
  private byte[] partData = null;
  /**
   * 1-based number of the part being sent. After the last part it stays on that part, so
   * buildCompleteBody lists parts 1 through it.
   */
  private int partNumber = 1;
  private SparseArray<MultiUpload> parts;
  private ProgressTracker progress;
  /**
   * Counts retries over the whole upload, not per part.
   */
  private int retryCount = 0;
  /**
   * Bytes confirmed before the current part, which is also the file offset the next part is read
   * from.
   */
  private long uploadedBytes = 0L;
  private String uploadId = null;
  
  public MultipartUploadTask(UploadClient uploadClient, String key, String contentType, File file, UploadClient.UploadListener listener, SparseArray<MultiUpload> parts)
  {
    super(uploadClient, key, file, contentType, listener);
    this.parts = parts;
    restoreState();
    this.progress = new ProgressTracker();
    this.progress.init(this.file.length(), this.uploadedBytes);
  }
  
  private byte[] buildCompleteBody()
  {
    StringBuilder builder = new StringBuilder("<CompleteMultipartUpload>");
    int i = 1;
    while (i <= this.partNumber)
    {
      builder.append("\n");
      builder.append("<Part>");
      builder.append("\n");
      builder.append("<PartNumber>").append(i).append("</PartNumber>");
      builder.append("\n");
      builder.append("<ETag>").append(this.parts.get(i).mETag).append("</ETag>");
      builder.append("\n");
      builder.append("</Part>");
      i += 1;
    }
    builder.append("\n");
    builder.append("</CompleteMultipartUpload>");
    return builder.toString().getBytes();
  }
  
  private UploadRequest buildCompleteRequest(Map<String, String> headers)
  {
    String url = getUrl() + "?uploadId=" + this.uploadId;
    CompleteUploadListener completeListener = new CompleteUploadListener(this);
    UploadRequest request = new UploadRequest(1, url, headers, completeListener);
    // Volley policy for the complete request: 7000 ms initial timeout, 2 retries, backoff
    // multiplier 2.0.
    request.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
    request.setBytes(this.contentType, buildCompleteBody());
    return request;
  }
  
  private UploadRequest buildInitRequest(Map<String, String> headers)
  {
    String url = getUrl() + "?uploads";
    headers.put("Content-Type", this.contentType);
    return new UploadRequest(1, url, headers, new UploadIdListener(this));
  }
  
  private UploadRequest buildPartRequest(Map<String, String> headers)
  {
    int partSize = UploadUtils.getPartSize();
    // -1 means no network type is known, so the upload fails at once without a retry.
    if (partSize == -1)
    {
      Log.e("ClientUploadMulti", "requestUpload, NO_NETWORK");
      notifyFailure();
      return null;
    }
    // Parts grow so that the remaining data fits into at most 2000 parts in total
    long evenSize = (this.file.length() - this.uploadedBytes) / (2000 - this.parts.size());
    // Example: 20,000,000,000 bytes left with no parts stored gives 10,000,000 per part, above the
    // 5,242,880 minimum, so the larger size is used.
    int size = evenSize > partSize ? (int)evenSize : partSize;
    this.partData = FileUtils2.readFileRange(this.file, this.uploadedBytes, size);
    if (this.partData == null)
    {
      Log.e("ClientUploadMulti", "requestUpload, read err");
      notifyFailure();
      return null;
    }
    UploadRequest request = new UploadRequest(getUrl() + "?partNumber=" + this.partNumber + "&uploadId=" + this.uploadId, headers, this);
    request.setBytes(this.contentType, this.partData);
    return request;
  }
  
  private String buildPartUrl()
  {
    return getPath() + "?partNumber=" + this.partNumber + "&uploadId=" + this.uploadId;
  }
  
  // Resumes from parts stored by an earlier attempt
  private void restoreState()
  {
    if (this.parts.size() > 0)
    {
      int count = this.parts.size();
      int i = 0;
      while (i < count)
      {
        MultiUpload part = this.parts.valueAt(i);
        // Example: stored parts 1 and 2 of 5,242,880 bytes each give uploadedBytes 10,485,760 and,
        // after the loop, partNumber 3.
        this.uploadedBytes += (long)part.mSize;
        if (this.partNumber < part.mPartNumber) {
          this.partNumber = part.mPartNumber;
        }
        i += 1;
      }
      this.uploadId = this.parts.valueAt(0).mUpLoadId;
      this.partNumber += 1;
    }
  }
  
  // Compares the server's ETag with the MD5 of the part just sent
  private boolean verifyEtag(String etag)
  {
    if (TextUtils.isEmpty(etag)) {
      return false;
    }
    try
    {
      String localEtag = Md5Utils.md5HexOfBytes(this.partData);
      // Both sides drop quotes and are upper-cased, so a header "\"ab12\"" matches a local "ab12".
      // Any exception while hashing counts as a mismatch.
      localEtag = UploadUtils.normalizeEtag(localEtag);
      if (UploadUtils.normalizeEtag(etag).equals(localEtag)) {
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  @Override
  protected Sign buildSign()
  {
    Sign sign;
    String resource;
    // Completion is checked first, because the upload id is still set after the last part.
    if (this.allPartsUploaded)
    {
      sign = Sign.newPostSign(this.contentType);
      resource = getPath() + "?uploadId=" + this.uploadId;
    }
    else if (this.uploadId != null)
    {
      sign = Sign.newPutSign(this.contentType);
      resource = buildPartUrl();
    }
    else
    {
      sign = Sign.newPostSign(this.contentType);
      resource = getPath() + "?uploads";
    }
    sign.setResource(resource);
    return sign;
  }
  
  @Override
  protected void executeRequest(Map<String, String> headers, String signature)
  {
    if (this.canceled) {
      return;
    }
    UploadRequest request;
    if (this.allPartsUploaded) {
      request = buildCompleteRequest(headers);
    } else if (this.uploadId == null) {
      request = buildInitRequest(headers);
    } else {
      request = buildPartRequest(headers);
    }
    // buildPartRequest has already reported the failure before returning null.
    if (request == null)
    {
      Log.e("ClientUploadMulti", "request产生失败，请开发检查错误");
      return;
    }
    request.setTag("OSSCLIENT_TAG");
    SolsatorSdk.getRequestQueue().add(request);
  }
  
  @Override
  protected void onEtag(String etag)
  {
    // Saved parts are removed once the server confirms completion, so a later upload under this
    // key starts fresh.
    MultiUploadDao.deleteByCloudKey(SolsatorSdk.appContext, this.key);
    if (this.listener != null) {
      // Cuts the first and last characters, the quotes that CompleteUploadListener leaves around
      // the value.
      this.listener.onSuccess(this.key, etag.substring(1, etag.length() - 1));
    }
  }
  
  @Override
  protected void onFailure()
  {
    if (this.canceled) {
      return;
    }
    Log.e("ClientUploadMulti", "onFailure happen, try times=" + this.retryCount);
    // A retry re-runs start from the current state. uploadedBytes and partNumber still point at
    // the failed part, so only that part, or the init or complete request, is sent again. The
    // tracker is reset to the confirmed bytes.
    if (this.retryCount < 3)
    {
      this.retryCount += 1;
      this.progress.init(this.file.length(), this.uploadedBytes);
      start();
      return;
    }
    notifyFailure();
  }
  
  @Override
  public void onProgress(long current, long total)
  {
    // current counts bytes of this part only, so the confirmed offset is added to get the position
    // in the whole file.
    this.progress.update(this.uploadedBytes + current);
    reportProgress(this.progress.getPercent(), this.progress.getSpeed());
  }
  
  @Override
  public void onError(VolleyError error)
  {
    error.printStackTrace();
    Log.e("ClientUploadMulti", "onErrorResponse, 块传输出错, err=" + error.toString());
    onFailure();
  }
  
  @Override
  protected void onUploadId(String uploadId)
  {
    if (!this.canceled)
    {
      this.uploadId = uploadId;
      start();
    }
  }
  
  @Override
  public void onSuccess(String response, Map<String, String> headers)
  {
    if (this.canceled) {
      return;
    }
    String etag;
    if (headers == null) {
      etag = null;
    } else {
      etag = headers.get("ETag");
    }
    // A missing ETag header counts as a mismatch and goes through the retry path.
    if (!verifyEtag(etag))
    {
      Log.e("ClientUploadMulti", "onResponse, 服务端返回块eTag和本地eTag不等。 eTag err. response=" + response + ", headers=" + (headers == null ? "" : headers.toString()));
      onFailure();
      return;
    }
    long uploaded = this.uploadedBytes + this.partData.length;
    MultiUpload part = new MultiUpload(this.uploadId, this.key, etag, this.partNumber, this.partData.length);
    this.partData = null;
    this.parts.put(this.partNumber, part);
    // Only parts before the last are saved and advance the counters. If saving fails the upload
    // stops without a retry. The last part stays in memory, and partNumber stays on it for the
    // complete request.
    if (uploaded < this.file.length())
    {
      if (!MultiUploadDao.insertUpload(SolsatorSdk.appContext, part))
      {
        Log.e("ClientUploadMulti", "onResponse, 块插入数据库失败");
        notifyFailure();
        return;
      }
      this.uploadedBytes = uploaded;
      this.partNumber += 1;
    }
    else
    {
      this.allPartsUploaded = true;
    }
    start();
  }
}
