package me.velvofen.service;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;

import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.upload.queue.UploadQueue;

/**
 * Hears the server's answer to an uploaded photo: on success the photo is recorded locally, on
 * failure the file stays queued and the service goes idle.
 */
class UploaderListener extends BaseApi.ResultCallback<JSONObject> {
    private final MediaUploadService service;

    UploaderListener(MediaUploadService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean success, JSONObject result) {
        if (success) {
            service.handler.sendEmptyMessage(HandlerCallback.SYNC_LOCAL);
        } else {
            MediaUploadService.uploadState = MediaUploadService.UPLOAD_IDLE;
            UploadEventDispatcher.post(UploadQueue.currentItem, UploadEventDispatcher.PROGRESS_FAILED);
        }
    }
}
