/*
 * Bridges Volley's success and error callbacks and download progress to a single ResponseCallback,
 * forwarding each event only when a callback was given.
 */
package com.solsator.sdk.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseAdapter implements Response.ErrorListener, Response.Listener<String>, ProgressListener {

    public static interface ResponseCallback {
        public void onError();
        public void onProgress(long progress, long totalSize);
        public void onSuccess(String result);
    }

    private ResponseCallback callback;

    public ResponseAdapter(ResponseCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onProgress(long iProgress, long iSize) {
        if (callback != null) {
            callback.onProgress(iProgress, iSize);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The stack trace is printed even without a callback, and onError receives no details of
        // the VolleyError.
        error.printStackTrace();
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onResponse(String response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
