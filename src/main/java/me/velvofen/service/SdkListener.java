package me.velvofen.service;

import com.solsator.sdk.transfer.UploadClient;

import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.upload.queue.UploadQueue;

/**
 * Hears the file upload of MediaUploadService: progress is passed on, a finished file goes on to
 * the server sync, and a failure leaves the file queued and the service idle.
 */
class SdkListener implements UploadClient.UploadListener {
    private final MediaUploadService service;

    SdkListener(MediaUploadService service) {
        this.service = service;
    }

    /**
     * state 1 is success, 3 progress, anything else a failure.
     */
    @Override
    public void onProgress(int state, String cloudKey, int percent, long speed) {
        if (state == 1) {
            service.handler.sendEmptyMessage(HandlerCallback.SYNC_SERVER);
        } else if (state == 3) {
            UploadEventDispatcher.post(UploadQueue.currentItem, percent);
        } else {
            MediaUploadService.uploadState = MediaUploadService.UPLOAD_IDLE;
            UploadEventDispatcher.post(UploadQueue.currentItem, UploadEventDispatcher.PROGRESS_FAILED);
        }
    }

    @Override
    public void onSuccess(String cloudKey, String etag) {
        service.handler.sendEmptyMessage(HandlerCallback.SYNC_SERVER);
    }
}
