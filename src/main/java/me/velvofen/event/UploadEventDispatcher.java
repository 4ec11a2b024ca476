package me.velvofen.event;

import android.os.Handler;
import android.os.Looper;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;
import com.solsator.sdk.util.PreferenceStore;

/**
 * Hands upload progress to the registered UploadEventListeners on the main thread, and remembers
 * the key of the file last reported under "upload_progress_cloudkey".
 */
public class UploadEventDispatcher {
    /** The upload of a file started. */
    public static final int PROGRESS_START = -4;
    /** A file is uploaded and recorded. */
    public static final int PROGRESS_DONE = -9;
    /** The upload service was stopped. */
    public static final int PROGRESS_STOPPED = -10;
    /** The upload of a file failed. */
    public static final int PROGRESS_FAILED = -11;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * progress is a percentage or one of the PROGRESS_ codes; item may be null.
     */
    public static void post(UpLoadFileListDO item, final int progress) {
        final String cloudKey = item == null ? null : item.getCloudKey();
        if (cloudKey != null) {
            PreferenceStore.putString("upload_progress_cloudkey", cloudKey);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ListenerRegistry.notifyUploadProgress(cloudKey, progress);
            }
        });
    }
}
