/*
 * Copies an input stream to an output stream in fixed-size chunks. An optional ProgressListener is
 * asked before the first chunk and after each one, and can stop the copy, which then returns
 * false. On completion the output is flushed and true is returned. Neither stream is closed here.
 */
package com.solsator.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StreamUtil {

    public static interface ProgressListener {
        public boolean shouldCancel(int completed, int total);
    }

    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private static boolean isCancelled(ProgressListener listener, int completed, int total) {
        return (listener != null) && listener.shouldCancel(completed, total);
    }

    public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener)
            throws IOException {
        return copyStreamWithBuffer(is, os, listener, 256 * 1024);
    }

    public static boolean copyStreamWithBuffer(InputStream is, OutputStream os,
            ProgressListener listener, int bufSize) throws IOException {
        // available() is only an estimate; when it is 0 or less, 500 KiB is reported as the total,
        // so completed can exceed total.
        int avail = is.available();
        if (avail <= 0) {
            avail = 500 * 1024;
        }
        byte[] buffer = new byte[bufSize];
        if (isCancelled(listener, 0, avail)) {
            return false;
        }

        int total = 0;
        int rd;
        while ((rd = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, rd);
            // total is an int, so past Integer.MAX_VALUE bytes the reported progress wraps
            // negative.
            total += rd;
            if (isCancelled(listener, total, avail)) {
                return false;
            }
        }
        // A cancelled copy returns before this flush, so buffered output may not have been
        // written.
        os.flush();
        return true;
    }
}
