package me.velvofen.service;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the step MediaUploadService's handler is asked for: ASYNC_UPLOAD uploads the next queued
 * file, SYNC_SERVER sends the uploaded photo to the server and SYNC_LOCAL records it here.
 */
class HandlerCallback implements Handler.Callback {
    static final int SYNC_SERVER = 2;
    static final int SYNC_LOCAL = 3;

    private final MediaUploadService service;

    HandlerCallback(MediaUploadService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MediaUploadService.ASYNC_UPLOAD:
                service.startAsyncUpload();
                break;
            case SYNC_SERVER:
                service.syncToServer();
                break;
            case SYNC_LOCAL:
                service.syncLocal();
                break;
        }
        return true;
    }
}
