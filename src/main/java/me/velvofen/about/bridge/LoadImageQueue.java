/*
 * Checks, one request at a time, whether a photo's image is already on disk in a given style, and
 * reports the answer to the page by running a JavaScript callback in the request's WebView.
 * Requests are pushed onto a stack, so the newest waiting one runs next. start begins a chain only
 * when none is running. Each task, after delivering its answer, posts the next load through the
 * Handler, and the chain ends when the stack is empty. stop cancels the running task, drops what
 * is pending and discards the singleton, so the next getInstance builds a fresh queue.
 */
package me.velvofen.about.bridge;

import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.provider.model.Photo;

import java.util.Stack;

/**
 * Request queue for loading images from web page.
 */
public class LoadImageQueue {

    /**
     * Lazily created shared queue; stop sets it back to null.
     */
    private static LoadImageQueue instance;
    /**
     * Set only by stop; deliverResult checks it so a task finishing after stop does not call into
     * the page.
     */
    private boolean cancelled;

    /**
     * Created without a Looper, so it runs posted work on the thread that built the queue.
     */
    private Handler handler = new Handler();

    /**
     * True from start until startNextLoad finds the stack empty; a second start while it is true
     * does nothing.
     */
    private boolean loading;
    /**
     * LIFO: with requests A then B enqueued, B is loaded first.
     */
    private Stack<LoadRequest> pendingRequests;
    private ImageQueryTask currentTask;

    /**
     * Fields are set inside the lock, before other threads can get past the null check under it.
     */
    public static LoadImageQueue getInstance() {
        if (instance == null) {
            synchronized (LoadImageQueue.class) {
                if (instance == null) {
                    instance = new LoadImageQueue();
                    instance.pendingRequests = new Stack<>();
                    instance.cancelled = false;
                }
            }
        }
        return instance;
    }

    /**
     * Ends the chain by clearing loading when nothing is pending; otherwise runs one task, whose
     * deliverResult continues the chain.
     */
    private void startNextLoad() {
        LoadRequest loadRequest = dequeue();
        if (loadRequest == null) {
            loading = false;
            return;
        }
        currentTask = new ImageQueryTask(loadRequest);
        currentTask.execute();
    }

    private void scheduleNext() {
        if (handler != null) {
            // Posting lets the current onPostExecute return before the next task starts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startNextLoad();
                }
            });
        }
    }

    public void enqueue(LoadRequest r) {
        synchronized (this) {
            pendingRequests.push(r);
        }
    }

    public LoadRequest dequeue() {
        synchronized (this) {
            // Returns null on an empty stack instead of letting pop throw.
            return pendingRequests.isEmpty() ? null : pendingRequests.pop();
        }
    }

    public void start() {
        if (!loading) {
            Logger.debug("LoadImageQuery", "start");
            loading = true;
            // A request enqueued while a chain runs is picked up by that chain, because it pops
            // until the stack is empty.
            startNextLoad();
        }
    }

    public void stop() {
        cancelled = true;
        loading = false;
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        // The queue is cleared and the singleton dropped before the task is cancelled, so a later
        // getInstance never sees this queue's state.
        instance = null;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    public static class LoadRequest {

        String photoName;
        String style;
        WebView webView;
        String callbackName;

        public static LoadRequest create(String name, String style, WebView w, String callback) {
            LoadRequest r = new LoadRequest();
            r.photoName = name;
            r.style = style;
            r.webView = w;
            r.callbackName = callback;
            return r;
        }
    }

    public class ImageQueryTask extends AsyncTask<Void, Void, String> {

        private LoadRequest request;

        public ImageQueryTask(LoadRequest request) {
            this.request = request;
        }

        /**
         * Runs in the background and yields the literal "1" when the file is on disk, otherwise
         * "0". That string is placed unquoted in the JavaScript call as a number.
         */
        protected String queryImage(Void... p) {
            Logger.debug("LoadImageQuery", request.photoName);
            String photoName = request.photoName;
            String style = request.style;
            if (photoName == null) {
                return "0";
            }

            Logger.debug("LoadImageQuery", style);

            String r = "0";
            Photo photo;
            // getPhotoByName also stores its result in the shared map, so the next request for the
            // same name hits the map.
            photo = PhotoJsBridge.mPhotoHashMap.get(photoName);
            if (photo == null) {
                photo = PhotoJsBridge.getPhotoByName(photoName);
            }
            if (photo != null) {
                if (ImageCacheHelper.isPhotoOnDisk(photo, style)) {
                    r = "1";
                } else {
                    // Not on disk yet: start fetching it and report "0" for now.
                    ImageCacheHelper.fetchPhotoFile(photo, style, null);
                }
            }
            return r;
        }

        protected void deliverResult(String s) {
            if (cancelled) return;
            // Produces, for example, cb('a\'b',1) for photo name a'b that is on disk.
            request.webView.loadUrl("javascript:" + request.callbackName + "('" + escapeJs(request.photoName) + "'," + s + ")");
            scheduleNext();
        }

        private String escapeJs(String v) {
            if (v == null) {
                return null;
            }
            // Backslashes are doubled first; if quotes were escaped first, their added backslash
            // would be doubled too and it's would become it\\'s, ending the string early.
            return v.replace("\\", "\\\\").replace("'", "\\'");
        }

        @Override
        protected String doInBackground(Void... voids) {
            return queryImage(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }
    }
}
