package com.solsator.sdk.http;

/**
 * Told how many bytes of a transfer are done out of its total size.
 */
public interface ProgressListener {
    void onProgress(long progress, long totalSize);
}
