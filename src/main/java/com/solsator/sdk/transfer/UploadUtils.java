/*
 * Picks transfer sizes from the current network type and MIME types from file names. In
 * UploadClient the multipart threshold decides whether a file goes up in one request. The part
 * size is the smallest part MultipartUploadTask sends, and normalizeEtag makes server and local
 * ETags comparable. -1 from either size method means no usable network type, and callers treat it
 * as failure.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.NetworkUtils;

import java.util.HashMap;

public final class UploadUtils
{
  /**
   * Keys include the leading dot and are matched case-sensitively, so ".JPG" finds no entry.
   */
  private static HashMap<String, String> MIME_TYPES = new HashMap<>();
  
  static
  {
    MIME_TYPES.put(".bmp", "image/bmp");
    MIME_TYPES.put(".cgm", "image/cgm");
    MIME_TYPES.put(".gif", "image/gif");
    MIME_TYPES.put(".ief", "image/ief");
    MIME_TYPES.put(".jpeg", "image/jpeg");
    MIME_TYPES.put(".jpg", "image/jpeg");
    MIME_TYPES.put(".jpe", "image/jpeg");
    MIME_TYPES.put(".svg", "image/svg+xml");
    MIME_TYPES.put(".tiff", "image/tiff");
    MIME_TYPES.put(".tif", "image/tiff");
    MIME_TYPES.put(".ico", "image/x-icon");
    MIME_TYPES.put(".mpeg", "video/mpeg");
    MIME_TYPES.put(".mpg", "video/mpeg");
    MIME_TYPES.put(".mpe", "video/mpeg");
    MIME_TYPES.put(".qt", "video/quicktime");
    MIME_TYPES.put(".mov", "video/quicktime");
    MIME_TYPES.put(".avi", "video/x-msvideo");
    MIME_TYPES.put(".movie", "video/x-sgi-movie");
    MIME_TYPES.put(".wmv", "video/x-ms-wmv");
    MIME_TYPES.put(".mp4", "video/mpeg4");
    MIME_TYPES.put(".wm", "video/x-ms-wm");
    MIME_TYPES.put(".3gp", "video/3gpp");
    MIME_TYPES.put(".flv", "video/x-flv");
    MIME_TYPES.put(".rmvb", "application/vnd.rn-realmedia-vbr");
    MIME_TYPES.put(".rm", "application/vnd.rn-realmedia");
  }
  
  protected static int getMultipartThreshold()
  {
    // Thresholds in bytes: 10485760 is 10 MiB, 307200 is 300 KiB and 6291456 is 6 MiB.
    switch (NetworkUtils.getNetworkType(SolsatorSdk.appContext))
    {
    case 1: 
      return 10485760;
    case 2: 
      return 307200;
    case 3: 
      return 6291456;
    default: 
      return -1;
    }
  }
  
  protected static String getMimeType(String fileName)
  {
    if ((!TextUtils.isEmpty(fileName)) && (fileName.contains(".")))
    {
      // Example: "clip.final.mp4" yields ".mp4" from the last dot and maps to video/mpeg4. Unknown
      // extensions and names without a dot fall back to "image".
      String extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
      String mimeType = MIME_TYPES.get(extension);
      return TextUtils.isEmpty(mimeType) ? "image" : mimeType;
    }
    return "image";
  }
  
  protected static int getPartSize()
  {
    int networkType = NetworkUtils.getNetworkType(SolsatorSdk.appContext);
    // With isAzService, any known network type gets 6 MiB parts, overriding the per-network sizes
    // below.
    if ((SolsatorSdk.isAzService()) && (networkType != -1)) {
      return 6291456;
    }
    switch (networkType)
    {
    case 1: 
      return 5242880;
    case 2: 
      return 102400;
    case 3: 
      return 1048576;
    default: 
      return -1;
    }
  }
  
  public static String normalizeEtag(String etag)
  {
    if (etag == null) {
      return "";
    }
    // Example: "\"ab12cd\"" becomes "AB12CD". Null becomes "", which never equals a hex hash.
    return etag.replace("\"", "").toUpperCase();
  }
}
