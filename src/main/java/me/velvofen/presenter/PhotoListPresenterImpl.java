/*
 * Loads the cache's visible photos on a background task and sorts them newest first. It turns them
 * into adapter items with PhotosAdapter.buildSections and sends those items as result code 1.
 * Requests are merged as in the album loader: the first request starts a load, and extra requests
 * during that load trigger exactly one more. release sets cancelled, which blocks further requests
 * and makes a queued task do nothing, and it cancels the running task.
 */
package me.velvofen.presenter;

import android.content.Context;

import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.cache.PhotoCache;

public class PhotoListPresenterImpl extends BasePresenter implements PhotoListPresenter {
    private BackgroundTask task;
    private volatile short refCount = 0;
    private boolean cancelled;

    public PhotoListPresenterImpl(Context context, WeakHandler handler) {
        super(context, handler);
    }

    private void startLoad() {
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    ArrayList<Photo> photos = PhotoCache.getInstance().listVisible();
                    // A null list sends nothing, but the request count below is still reset.
                    if (photos != null) {
                        // newest first
                        Collections.sort(photos, new Comparator<Photo>() {
                            @Override
                            public int compare(Photo lhs, Photo rhs) {
                                return compareByDate(lhs, rhs);
                            }

                            // compareByDate(a, b) returns 1 when b is later, so for dates 5 and 9
                            // the photo dated 9 sorts first; equal dates compare as 0.
                            public int compareByDate(Photo one, Photo another) {
                                if (another.date > one.date) {
                                    return 1;
                                } else if (one.date == another.date) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        ArrayList<Object> items = PhotosAdapter.buildSections(photos);
                        sendResult(1, items);
                    }
                    // If extra requests came in during this load, the count resets and one new
                    // load starts; otherwise the reset lets the next request start a load.
                    synchronized (PhotoListPresenterImpl.this) {
                        if (refCount > 1) {
                            refCount = 0;
                            requestLoad();
                            return;
                        }
                        refCount = 0;
                    }
                }
            }
        }, 1);
        task.start();
    }

    @Override
    public synchronized void requestLoad() {
        if (cancelled) {
            return;
        }
        refCount++;
        if (refCount == 1) {
            startLoad();
        }
    }

    @Override
    public void release() {
        cancelled = true;
        if (task != null) {
            TaskManager.getInstance().cancel(task);
        }
    }
}
