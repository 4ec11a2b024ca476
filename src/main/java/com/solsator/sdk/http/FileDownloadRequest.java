/*
 * Downloads a URL with GET, saves the body to destPath and delivers that path as the result.
 * Volley buffers the whole body first. parseNetworkResponse then writes it to destPath plus ".tmp"
 * through StreamUtil.copyStream, which calls shouldCancel back for progress, using the
 * contentLength field set just before the copy. Only when the temp file's size matches is it moved
 * over destPath, by rename or by copy, and the temp file is removed in every case.
 */
package com.solsator.sdk.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class FileDownloadRequest extends Request<String> implements StreamUtil.ProgressListener {

    private final ResponseAdapter listener;

    private final String destPath;

    private long contentLength;

    public FileDownloadRequest(String url, String destPath, ResponseAdapter listener) {
        // The adapter also serves as the error listener, so it receives progress, success and
        // failure.
        super(Method.GET, url, listener);

        this.setShouldCache(false);
        this.destPath = destPath;
        this.listener = listener;

        this.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String tmpPath = destPath + ".tmp";
        File cache = new File(tmpPath);
        FileInputStream tmpInput = null;
        InputStream input = null;
        FileOutputStream output = null;
        boolean saved = false;
        try {
            output = new FileOutputStream(cache, false);
            input = new ByteArrayInputStream(response.data);
            contentLength = response.data.length;
            StreamUtil.copyStream(input, output, this);
            // only keep the download when the written size matches the announced one
            tmpInput = new FileInputStream(tmpPath);
            // Volley has read the whole body into response.data, so its length is the size to match.
            int length = tmpInput.available();
            tmpInput.close();
            // For example, a 2048-byte body fully written gives available() of 2048 and is kept.
            // If fewer bytes reached the file, saved stays false and an error is returned.
            if(length == contentLength) {
                // An existing file is deleted first, since File.renameTo may fail when the target
                // exists.
                if(FileUtils2.isExistingFile(destPath)) {
                    new File(destPath).delete();
                }
                if (!cache.renameTo(new File(destPath))) {
                    // When rename fails, for example across file systems, the bytes are copied
                    // instead, and the temp file is removed in finally.
                    FileUtils2.copyFile(tmpPath, destPath);
                }
                saved = true;
            }
        } catch (Exception e) {
            // Exceptions are only printed; saved remains false, so the method returns the
            // VolleyError below.
            e.printStackTrace();
        } finally {
            if(cache.exists()) {
                cache.delete();
            }
            if(tmpInput != null) {
                try {
                    tmpInput.close();
                } catch (IOException e) {}
            }
            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
        }

        // Success requires that this download was saved and that destPath exists once the copy finishes.
        if(saved && new File(destPath).exists()) {
            return Response.success(destPath,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return Response.error(new VolleyError("DownloadRequest FileOutput Error"));
    }

    @Override
    public boolean shouldCancel(int copySize, int contentLength) {
        // The copy's own contentLength argument is ignored, and the body length stored in the
        // field is reported as the total.
        if(listener != null) {
            listener.onProgress(copySize, this.contentLength);
        }
        // The answer given back is the request's cancel state.
        return this.isCanceled();
    }

    @Override
    protected void deliverResponse(String response) {
        notifySuccess(response);
    }

    protected void notifySuccess(String response) {
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are always SolsatorSdk's defaults, for every download.
        return SolsatorSdk.getDefaultHeaders();
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

}
