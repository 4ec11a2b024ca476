/*
 * Builds the city list from the cache's visible photos through CityService on a background task
 * and sends it as result code 1. Requests are merged as in the other list presenters: only the
 * first request since a load began starts one. finishLoad, run from the CityService callback,
 * starts one more load if other requests arrived meanwhile. release blocks new requests and
 * cancels the task.
 */
package me.velvofen.presenter;

import android.content.Context;

import com.solsator.sdk.model.City;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.CityService;

public class CityListPresenterImpl extends BasePresenter implements CityListPresenter {
    private BackgroundTask task;
    /**
     * Counts the requests since the current load began. It resets only in finishLoad, so further
     * requests stay merged until CityService calls back.
     */
    private volatile short refCount = 0;
    private boolean cancelled;

    public CityListPresenterImpl(Context context, WeakHandler handler) {
        super(context, handler);
    }

    private void startLoad() {
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    loadCities();
                }
            }
        }, 1);
        task.start();
    }

    /**
     * Shares its lock with requestLoad, which it calls while holding that lock. Example: with
     * refCount at 2, the count resets to 0, then requestLoad raises it to 1 and starts a load.
     */
    private synchronized void finishLoad() {
        if (refCount > 1) {
            refCount = 0;
            requestLoad();
        } else {
            refCount = 0;
        }
    }

    private void loadCities() {
        ArrayList<Photo> photos = PhotoCache.getInstance().listVisible();
        CityService.loadCities(photos, new CityService.CityListCallback() {
            @Override
            public void onCitiesLoaded(ArrayList<City> cities) {
                // A null or empty result becomes one placeholder city, named by R.string.earth,
                // with hash "unknown", one blank Photo and a count of 0. The view therefore
                // receives at least one entry.
                if (cities == null) {
                    cities = new ArrayList<City>(); // empty list
                }
                if (cities.size() == 0) {
                    City virtual = new City();
                    virtual.setCityName(context.getString(R.string.earth));
                    virtual.setCityHash("unknown");
                    virtual.addPhoto(new Photo());
                    virtual.setPhotoNum(0);
                    cities.add(virtual);
                }
                sendResult(1, cities);
                finishLoad();
            }
        });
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
