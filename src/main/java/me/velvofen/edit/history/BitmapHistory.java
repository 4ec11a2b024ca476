/*
 * Keeps an undo and redo history of bitmap edits: each added filter becomes the latest step, and
 * the bitmap held at that moment is written as a PNG to that step's cache file on a new thread,
 * with slot -1 holding the starting bitmap. Undo, redo and stash move through the history by
 * decoding a cached slot on an AsyncTask, which then sets position and hands the decoded bitmap to
 * the listener. cachedFlags is shared between the save threads and the caller's thread under its
 * own lock. A load starts only once its slot has been flagged as written and no other load is
 * running.
 */
package me.velvofen.edit.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.filter.FilterNative;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.util.StorageUtil;

import java.util.ArrayList;

import me.velvofen.edit.base.EditFilter;
import me.velvofen.util.BitmapUtils;

public class BitmapHistory implements EditHistory {
    /**
     * Filters in the order they were added; index i pairs with cache slot i.
     */
    private ArrayList<EditFilter> filters;

    private Bitmap bitmap; // current bitmap
    /**
     * Index of the current step, where -1 means the unedited bitmap; after two addFilter calls it
     * is 1.
     */
    private int position = -1;
    /**
     * Non-null while a cache load is in flight; startLoad will not begin a second load until
     * onPostExecute clears it.
     */
    private CacheLoadTask loadTask;
    private Bitmap stashedBitmap;
    private int stashedPosition = -1;
    /**
     * Slots whose PNG has been fully written; save threads write it and the caller's thread reads
     * it, so every access locks on it.
     */
    private SparseBooleanArray cachedFlags;
    private HistoryListener listener;

    public BitmapHistory(Bitmap bitmap, HistoryListener listener) {
        this.bitmap = bitmap;
        this.filters = new ArrayList<>();
        cachedFlags = new SparseBooleanArray();
        // Slot -1 keeps the starting bitmap so that undo past the first filter and stash can
        // decode it.
        saveToCache(this.bitmap, -1);
        this.listener = listener;
    }

    @Override
    public Bitmap applyFilters(Context context, Bitmap bitmap, int sampleSize,
                               FilterNative filterNative) {
        // Each filter gets the previous filter's output, so list order is the order of
        // application.
        Bitmap newBitmap = bitmap;

        for (EditFilter filter : filters) {
            newBitmap = filter.apply(context, newBitmap, sampleSize, filterNative);
            if (newBitmap == null) {
                throw new OutOfMemoryError("Rotate error");
            }
        }

        return newBitmap;
    }

    @Override
    public int getPosition() {
        return position;
    }

    private String cachePath(int pos) {
        // One file per slot: position 2 maps to edit_temp_2.cache and the starting bitmap to
        // edit_temp_-1.cache.
        return StorageUtil.resolveDir(SolsatorSdk.appContext, "/Velvofen/quatrain").getAbsolutePath()
                + "/edit_temp_" + pos + ".cache";
    }

    private void startLoad(int i, boolean refresh) {
        boolean cached;
        synchronized (cachedFlags) {
            cached = cachedFlags.get(i);
        }
        // Undo from position -1 asks for slot -2, which is never flagged, so nothing happens; a
        // request made while another load runs is dropped, not queued.
        if (cached && loadTask == null) {
            loadTask = new CacheLoadTask(refresh);
            loadTask.execute(i);
        }
    }

    private void saveToCache(final Bitmap bitmap, final int i) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                BitmapUtils.saveAsPng(bitmap, cachePath(i));
                synchronized (cachedFlags) {
                    // The flag is set only after the write returns, so startLoad never decodes a
                    // half-written file.
                    cachedFlags.put(i, true);
                }
                if (listener != null) {
                    listener.onHistoryChanged();
                }
            }
        }).start();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void addFilter(EditFilter filter) {
        filters.add(filter);
        // Position jumps to the end of the list wherever undo had left it.
        position = filters.size() - 1;
        saveToCache(bitmap, position);
    }

    @Override
    public void clear() {
        filters.clear();
        System.currentTimeMillis();
        // Deletes every slot file but leaves cachedFlags and position as they were.
        StorageUtil.deleteRecursively(StorageUtil.resolveDir(SolsatorSdk.appContext,
                "/Velvofen/quatrain"));
    }

    @Override
    public int getFilterCount() {
        return filters.size();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }


    @Override
    public void undo() {
        // Undo and redo only request a load; position and bitmap change later in onPostExecute,
        // with replace true so the superseded bitmap may be recycled.
        startLoad(position - 1, true);
    }

    @Override
    public void redo() {
        startLoad(position + 1, true);
    }

    @Override
    public void stash() {
        // With no filters, stash is skipped, so a later restore finds stashedBitmap null and does
        // nothing.
        if (filters.size() > 0) {
            stashedBitmap = bitmap;
            stashedPosition = position;
            // Loads the starting bitmap with replace false, so the current bitmap survives for
            // restore.
            startLoad(-1, false);
        }
    }

    @Override
    public void restore() {
        if (stashedBitmap != null) {
            // A differing bitmap means the load already swapped in the original; otherwise it has
            // not delivered yet, and marking it cancelled makes onPostExecute discard its result.
            if (!stashedBitmap.equals(bitmap)) {
                listener.onBitmapReady(stashedBitmap, false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = stashedBitmap;
                position = stashedPosition;
            } else if (loadTask != null) {
                loadTask.onCancelled();
            }
            stashedBitmap = null;
        }
    }

    @Override
    public boolean canRedo() {
        // With three filters and position 1 this is true; with no filters position -1 equals size
        // minus one, so it is false.
        return position != filters.size() - 1;
    }

    @Override
    public void trimFuture() {
        if (position < filters.size() - 1) {
            ArrayList<EditFilter> tmp = new ArrayList<>();
            // Walks from the end down to position plus one, unflagging each slot so it cannot be
            // loaded; at position 0 of 3 it removes indices 2 and 1.
            for (int i = filters.size() - 1; i > position; i--) {
                synchronized (cachedFlags) {
                    cachedFlags.delete(i);
                }
                tmp.add(filters.get(i));
            }
            // Removal is collected first so the indices read in the loop stay valid.
            filters.removeAll(tmp);
        }
    }

    /**
     * Decodes one slot's PNG off the UI thread and applies it in onPostExecute; replace says
     * whether the bitmap it supersedes may be recycled.
     */
    class CacheLoadTask extends AsyncTask<Integer, Void, Integer> {
        int index;
        Bitmap decoded;
        boolean cancelled = false;
        boolean running = false;
        boolean replace = false;

        CacheLoadTask(boolean replace) {
            this.replace = replace;
        }

        private void release() {
            cancelled = true;
            running = false;
            if (decoded != null && !decoded.isRecycled()) {
                decoded.recycle();
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            index = integers[0];
            running = true;
            System.currentTimeMillis();
            decoded = BitmapUtil.decodeFile(cachePath(index));
            // The result is always 0; the decoded bitmap travels through the field instead.
            return 0;
        }

        @Override
        protected void onCancelled(Integer integer) {
            super.onCancelled(integer);
            onCancelled();
            release();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            running = false;
            // Cleared first so a new load can start even when this one returns early below.
            loadTask = null;
            if (decoded == null) {
                return;
            }

            if (decoded.isRecycled()) {
                return;
            }

            if (cancelled) {
                decoded.recycle();
                return;
            }

            if (listener != null) {
                // The shown bitmap is recycled only once its slot is written, as the save thread
                // still reads it until then.
                boolean saved;
                synchronized (cachedFlags) {
                    // Reads the flag for the position being left, before position moves to index.
                    saved = cachedFlags.get(position);
                }
                position = index;
                if (replace && saved && bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
                bitmap = decoded;
                listener.onBitmapReady(bitmap, replace);
            }

            loadTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            release();
        }
    }

    /**
     * onHistoryChanged runs on the save thread after each write; onBitmapReady runs after a load
     * completes or on restore.
     */
    public interface HistoryListener {
        void onHistoryChanged();

        void onBitmapReady(Bitmap bitmap, boolean refresh);
    }
}
