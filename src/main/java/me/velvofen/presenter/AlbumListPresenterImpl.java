/*
 * Loads all albums on a background task and sends them as result code 1. Requests are merged:
 * refCount counts the requests since a load began, only the first one starts a task, and extra
 * requests during that task cause exactly one more load. release sets cancelled, which blocks new
 * requests and makes a queued task do nothing, and it cancels the current task.
 */
package me.velvofen.presenter;

import android.content.Context;

import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;

import java.util.ArrayList;

import me.velvofen.util.AlbumHelper;

public class AlbumListPresenterImpl extends BasePresenter implements AlbumListPresenter {
    private BackgroundTask task;
    /**
     * Example: three requests during one load leave refCount at 3. When the load finishes, the
     * count resets to 0, and one requestLoad raises it to 1 and starts a single new load.
     */
    private volatile short refCount = 0;
    private boolean cancelled;

    public AlbumListPresenterImpl(Context context, WeakHandler handler) {
        super(context, handler);
    }

    private void startLoad() {
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    ArrayList<Album> albums = AlbumHelper.getAllAlbums();
                    // A null list sends nothing, but the count is still reset.
                    if (albums != null) {
                        sendResult(1, albums);
                    }
                    // requests that arrived while loading trigger one more load
                    synchronized (AlbumListPresenterImpl.this) {
                        if (refCount > 1) {
                            refCount = 0;
                            requestLoad();
                        } else {
                            refCount = 0;
                        }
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
