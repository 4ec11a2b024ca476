package com.solsator.sdk.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.l;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solsator.sdk.SdkContext;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;

public class FileDownloadRequest extends Request<String> implements StreamUtil.ProgressListener {

    private final ResponseAdapter listener;

    private final String destPath;

    private long contentLength;

    public FileDownloadRequest(String url, String destPath, ResponseAdapter listener) {
        super(Method.GET, url, listener);

        this.a(false);
        this.destPath = destPath;
        this.listener = listener;

        this.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
    }

    @Override
    public boolean B() {
        return true;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Writes to destPath plus ".tmp", for example "a.zip.tmp", so an existing destPath is only
        // replaced after the size check passes.
        String tmpPath = destPath + ".tmp";
        File cache = new File(tmpPath);
        FileInputStream tmpInput = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(cache, false);
            HttpEntity entity = response.c;
            input = entity.getContent();
            contentLength = entity.getContentLength();
            StreamUtil.copyStream(input, output, this);
            // only keep the download when the written size matches the announced one
            tmpInput = new FileInputStream(tmpPath);
            // An unknown entity length (negative from getContentLength) never equals this, so the
            // file is not kept in that case.
            int length = tmpInput.available();
            tmpInput.close();
            if(length == contentLength) {
                // The old file is deleted before the rename; if renameTo still fails, a copy is
                // used instead.
                if(FileUtils2.isExistingFile(destPath)) {
                    new File(destPath).delete();
                }
                if (!cache.renameTo(new File(destPath))) {
                    FileUtils2.copyFile(tmpPath, destPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The temp file is removed on every path: after a move, a copy, a size mismatch or an
            // exception.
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

        // Success depends only on whether destPath exists once the copy finishes.
        if(new File(destPath).exists()) {
            return Response.success(destPath,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return Response.error(new l("DownloadRequest FileOutput Error"));
    }

    @Override
    public boolean shouldCancel(int copySize, int contentLength) {
        if(listener != null) {
            listener.a(copySize, this.contentLength);
        }
        return this.h();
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
    public Map<String, String> i() {
        // Headers are always SdkContext's defaults, for every download.
        return SdkContext.getDefaultHeaders();
    }

    @Override
    public Priority v() {
        return Priority.LOW;
    }

}
