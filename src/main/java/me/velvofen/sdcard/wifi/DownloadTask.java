/*
 * Downloads one SD card photo to a local file through the SDK request queue, retrying failed
 * requests, and reports the outcome to a Listener. start marks the task active, then fails at once
 * on an empty URL, reports completion when the file already exists, or queues an HTTP request
 * tagged with the photo's key. The volatile active flag is shared with cancel and with the retry
 * runnable, so a cancelled task stops retrying and its last error only clears the flag.
 * cancellable is set when a request is queued and cleared when it answers, and only then does
 * cancel also remove requests by tag.
 */
package me.velvofen.sdcard.wifi;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.http.FileDownloadRequest;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;

public class DownloadTask implements Comparable {

    private boolean failed;

    private final Listener listener;
    private final SdcardPhotoBean bean;
    /**
     * Starts as the bean's cloud key and is the request tag that cancel uses; setKey changes which
     * requests a later cancel removes.
     */
    private String key;
    private long date;
    private final String url;
    private final String localPath;
    private int retryCount;
    private volatile boolean active;
    private volatile boolean cancellable = true;

    public DownloadTask(SdcardPhotoBean bean, String url, String localPath,Listener listener) {
        this.bean = bean;
        this.url = url;
        this.listener = listener;
        key = bean.getCloudKey();
        this.localPath = localPath;
    }

    public DownloadTask(SdcardPhotoBean bean, String url, Listener listener) {
        this.bean = bean;
        this.url = url;
        this.listener = listener;
        key = bean.getCloudKey();
        this.localPath = bean.getAssetPath();
    }

    private void startDownload() {
        // An existing target file means no request is made. The photo is reported through the
        // onCompleted path.
        if (FileUtils2.isExistingFile(localPath)) {
            handleSuccess();
            return;
        }
        ensureDirectory();
        startHttpDownload();
    }

    private void handleFailure() {
        // Removes a leftover localPath.tmp file, if one exists, before onFailed is reported.
        String tmpPath = localPath + ".tmp";
        if (FileUtils2.isExistingFile(tmpPath)) FileUtils2.deleteFileByPath(tmpPath);
        failed = true;
        if (listener != null) listener.onFailed(this);
        resetActive();
    }

    private void handleSuccess() {
        if (listener != null) listener.onCompleted(this);
        resetActive();
    }

    private void resetActive() {
        active = false;
    }

    @SuppressLint("LongLogTag")
    private void startHttpDownload() {
        final FileDownloadRequest request = new FileDownloadRequest(url, localPath, new ResponseAdapter(new ResponseAdapter.ResponseCallback() {
            @Override
            public void onError() {
                cancellable=false;
                // Up to 3 retries, 300 ms apart, so at most 4 requests. After that an active task
                // reports through onFailed.
                if (retryCount < 3 && active) {
                    retryCount++;
                    BackgroundTask task = new BackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            try {Thread.sleep(300);}catch (InterruptedException e){}
                            // The task may be cancelled during the 300 ms pause, so active is
                            // checked again before re-requesting.
                            if(active)startHttpDownload();
                        }
                    }, 1);
                    task.execute();
                } else {
                    if (active) {
                        handleFailure();
                    }else {
                        resetActive();
                    }
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (listener != null) listener.onProgress(DownloadTask.this, progress, total);
            }

            @Override
            public void onSuccess(String result) {
                cancellable=false;
                handleSuccess();
            }
        }));
        request.setTag(key);
        // Set before the request is added so that a cancel arriving while it is in flight also
        // removes it from the queue.
        cancellable=true;
        SolsatorSdk.getDefaultRequestQueue().add(request);
        Log.d("DownloadSdcardPhotoTaskdownloadCannotCancel", key + " add");
    }

    private boolean ensureDirectory() {
        String defaultDirPath = PhotoUtil.getDefaultDirPath();
        File photoDir = new File(defaultDirPath);
        // Creates PhotoUtil's default photo directory only when it is missing; true means it was
        // just created.
        if (!photoDir.exists()) return photoDir.mkdirs();
        return false;
    }

    /**
     * Orders by date ascending, so with the negated dates SdcardDownloader assigns, the newest
     * photo sorts first: dates 200 and 100 become -200 and -100, and -200 comes first.
     */
    public int compareWith(DownloadTask task) {
        if(date > task.date) {
            return 1;
        } else if(date == task.date) {
            return 0;
        }
        return -1;
    }

    public void start(){
        active=true;
        // active must be set before startDownload because the success and error paths clear it and
        // the retry path checks it.
        failed=false;
        if (TextUtils.isEmpty(url)) {
            handleFailure();
            return;
        }
        startDownload();
    }

    public void setDate(long date) {
        this.date=date;
    }

    public void setKey(String key){
        this.key=key;
    }

    public SdcardPhotoBean getBean(){
        return bean;
    }

    public String getLocalPath(){
        return localPath;
    }

    @Override
    public int compareTo(Object another) {
        return compareWith((DownloadTask)another);
    }

    public void cancel(){
        active=false;
        // When no request is in flight, clearing active is enough: a pending retry sees it and
        // stops.
        if(cancellable){
            Logger.debug("DownloadSdcardPhotoTaskdownloadCannotCancel",key+" cancel ");
            SolsatorSdk.getDefaultRequestQueue().cancelAll(key);
        }
    }

    public interface Listener {
        void onCompleted(DownloadTask task);
        void onProgress(DownloadTask task, long progress, long total);
        void onFailed(DownloadTask task);
    }
}
