package com.solsator.sdk;

import com.solsator.sdk.transfer.UploadClient;

import java.io.File;

/**
 * Uploads photo files to the storage service one after another and tells one listener how each
 * goes.
 */
public class SdkManager {

    private UploadClient.UploadListener listener;

    public void setListener(UploadClient.UploadListener listener) {
        this.listener = listener;
    }

    public void upload(String cloudKey, File file) {
        UploadClient.storage().upload(cloudKey, file, listener);
    }

    /**
     * Cancels the uploads under way.
     */
    public void stop() {
        UploadClient.cancelAll();
    }
}
