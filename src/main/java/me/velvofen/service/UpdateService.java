/*
 * Downloads an APK from a URL given in the intent, checks its MD5 against the supplied etag, and
 * on success broadcasts 100 and may open the installer. onHandleIntent stores the URL and etag in
 * fields, and startDownload derives a target path in a Velvofen folder on primary storage.
 * prepareDownload reuses an existing file whose hash already matches; otherwise doDownload streams
 * the file through downloadFile. Most failures end in a notification whose intent restarts this
 * service with the same URL and etag. apkFile, downloadUrl and etag are shared fields, so the
 * other methods depend on onHandleIntent and startDownload having set them.
 */
package me.velvofen.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.Md5Utils;
import com.solsator.sdk.util.NotificationUtils;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.velvofen.R;

/**
 * 升级任务
 */
public class UpdateService extends IntentService {

    private File apkFile;
    private String downloadUrl;
    /**
     * Expected MD5 hex string; when it is empty or missing, every hash check fails and no download
     * is accepted.
     */
    private String etag;

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * 获取URL中的文件名
     * @param url
     * @return
     */
    private String getFileName(String url) {
        // Returns the text after the last slash, so "dl/app/v2.apk" gives "v2.apk", and a URL
        // ending in a slash gives "".
        if (url == null) {
            return "";
        }

        int length = url.length();
        int i = length - 1;
        while (i > 0) {
            if (url.charAt(i) == '/') {
                break;
            }
            i--;
        }
        i++;
        if (i > length) {
            return "";
        }
        return url.substring(i, length);
    }

    /**
     * 开启下载任务
     */
    private void startDownload() {
        //判断传递的url参数是否合法
        if (TextUtils.isEmpty(downloadUrl)) {
            showRetryNotification();
            return;
        }

        //检查当前是否有可用的存储空间
        String primaryPath = StorageUtil.getPrimaryPath();
        if (TextUtils.isEmpty(primaryPath)) {
            showRetryNotification();
            return;
        }

        String folder = primaryPath + "/";

        String fileName = getFileName(downloadUrl);
        // An empty name falls back to "Velvofen" plus the stored version id plus ".apk"; any other
        // name gets ".apk" appended unless it already ends with it, so "v2" becomes "v2.apk".
        if (TextUtils.isEmpty(fileName)) {
            fileName = "Velvofen" + PreferenceUtil.getString("update_version_id") + ".apk";
        } else if (!fileName.endsWith(".apk")) {
            fileName += ".apk";
        }
        // The file goes into a Velvofen subfolder of the primary storage path, which
        // prepareDownload creates when the file is missing.
        String filePath = folder + "Velvofen/" + fileName;
        apkFile = new File(filePath);
        prepareDownload(apkFile);

        Logger.debug("UpdateService", "velvofen apkName " + fileName);
    }

    //广播下载进度
    private void broadcastProgress(int progress) {
        // Sent as a normal system broadcast with the progress value under download_progress.
        Log.d("UpdateService", "Send Download progress: " + progress);
        Intent intent = new Intent("me.velvofen.service.UpdateService.BROADCAST");
        intent.putExtra("download_progress", progress);
        sendBroadcast(intent);
    }

    /**
     * 触发apk安装
     *
     * @param context
     * @param file
     */
    private void installApk(Context context, File file) {
        // From Android N, a FileProvider content URI with read permission is used because file
        // URIs cannot be handed to other apps there; older versions get a plain file URI. The
        // authority must match a FileProvider declared for this app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Android 7.0以上特殊处理，其他采用原生URI获取
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "me.velvofen.fileProvider", file);
        } else {
            data = Uri.parse("file://" + file.toString());
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void prepareDownload(File file) {
        // An existing file whose MD5 matches the etag counts as already downloaded and skips the
        // network. An existing file that does not match is overwritten by doDownload, because
        // FileOutputStream truncates it.
        if (file.exists()) {
            if (isSameFile(file)) {
                Logger.debug("UpdateService", "samefile");
                onDownloadComplete();
                return;
            } else {
                Logger.debug("UpdateService", "startDownload");
            }
        } else {
            try {
                // If the folders cannot be made, createNewFile throws and the retry notification
                // is shown.
                file.getParentFile().mkdirs();
                file.createNewFile();
                Logger.debug("UpdateService", "createNewFile");
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("UpdateService", "IOException");
                showRetryNotification();
                return;
            }
        }
        doDownload();
    }

    private void doDownload() {
        // Resets receivers to 0 before the transfer starts.
        broadcastProgress(0);
        try {
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            long result = UpdateService.this.downloadFile(downloadUrl, apkFile);
            // A download is accepted only if bytes were written and the MD5 matches etag. A wrong
            // or partial file stays on disk, and the next run's prepareDownload rewrites it.
            if (result <= 0 || !isSameFile(apkFile)) {
                showRetryNotification();
                return;
            }
            onDownloadComplete();
        } catch (Exception e) {
            e.printStackTrace();
            showRetryNotification();
        }
    }

    //实现文件md5校验是否正确下载
    private boolean isSameFile(File file) {
        String fileMd5 = "";
        try {
            //根据文件内容进行md5加密
            fileMd5 = Md5Utils.md5HexOfFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //判断通过md5加密生成的字符串于服务器端提供的校验码是否一致
        return !TextUtils.isEmpty(etag) && fileMd5.equals(etag);
    }

    private void onDownloadComplete() {
        Intent broadcast = new Intent("me.velvofen.service.UpdateService.BROADCAST");
        broadcast.putExtra("download_progress", 100);
        sendBroadcast(broadcast);
        // The installer opens only when the sp_popup_install preference is true; otherwise only
        // the 100 broadcast is sent.
        boolean popupInstall = PreferenceUtil.getBoolean("sp_popup_install");
        if (popupInstall)
            installApk(getBaseContext(), apkFile);
    }

    /**
     * 当下载错误时，返回请重试通知
     */
    private void showRetryNotification() {
        // The intent targets this service with the same extras that onHandleIntent reads, so it
        // can restart the whole download.
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("update_apk_etag", etag);
        intent.putExtra("update_download_url", downloadUrl);
        NotificationUtils.showNotification(12034,
                this, getString(R.string.velvofen_download_reclick),
                getString(R.string.velvofen_download_reclick), intent);
    }


    //实现http下载
    public long downloadFile(String fileUrl, File destFile) {
        // Streams the response body into destFile in 1 KB chunks and returns the byte count. A 404
        // returns 0, and an exception returns the bytes written so far, which doDownload then
        // rejects through the MD5 check.
        URL url;
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream bis = null;
        long bytes = 0;
        int contentLength = 0;
        try {
            //创建http连接
            url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            // bytes is still 0 here, so the Range header asks for the file from its first byte,
            // and FileOutputStream writes destFile from the start.
            conn.setRequestProperty("RANGE", "bytes=" + bytes + "-");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);

            // 根据响应获取文件大小
            contentLength = conn.getContentLength();

            if (conn.getResponseCode() == 404) {
                showRetryNotification();
                return 0;
            }

            bis = conn.getInputStream();

            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            long maxProgress = 100;
            long nowWrite = 0;
            int perProgress = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                bytes += len;
                // Progress advances by at most one point per chunk. With a 10,240-byte file, the
                // first chunk computes 10 and sends 1; the second computes 20, decrements to 19
                // and sends 2. It keeps stepping by one while the real percentage is more than one
                // point ahead.
                perProgress = (int) (maxProgress * bytes / contentLength);
                if (nowWrite == 0 || --perProgress > nowWrite) {
                    nowWrite += 1;
                    broadcastProgress((int) nowWrite);
                }
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the connection and both streams on success, on a 404 and
            // on exceptions.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * 准备下载
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Both fields are overwritten for each intent; IntentService handles one intent at a time,
        // so a running download's fields do not change underneath it.
        downloadUrl = intent.getStringExtra("update_download_url");
        etag = intent.getStringExtra("update_apk_etag");
        startDownload();

        Logger.debug("UpdateService", "onStart" + downloadUrl);
        Logger.debug("UpdateService", "onStart" + etag);
    }
}
