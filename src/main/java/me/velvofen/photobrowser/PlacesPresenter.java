/*
 * Runs a city list screen. CityListPresenterImpl posts load results to this holder's handler as
 * message 1. The city-name sync receiver reports success or failure as message 1001 or 1002, and
 * success triggers a reload. A result that arrives while hidden is held in dataPending and shown
 * from onResume. PhotoCache callbacks request loads through pendingReload.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.os.Message;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.model.City;

import java.util.ArrayList;

import me.velvofen.broadcast.BroadcastRegistry;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.presenter.CityListPresenter;
import me.velvofen.presenter.CityListPresenterImpl;
import me.velvofen.presenter.CityView;
import me.velvofen.places.PlacesFragment;
import me.velvofen.util.ActivityNavigator;

public class PlacesPresenter extends HandlerHolder {

    private CityListPresenter cityLoader;
    private ArrayList<City> cities;
    private CityView view;

    private PlacesNetworkListener networkListener;
    private final Activity activity;

    /**
     * True while networkListener is not attached to PhotoCache; it makes attach and detach
     * idempotent and lets late callbacks be ignored.
     */
    private boolean listenerDetached = true;
    /**
     * Set when a result arrives while the fragment is hidden; onResume shows the stored cities.
     */
    private boolean dataPending;
    /**
     * Set when a load is wanted; only loadCities clears it, and only when the fragment is visible.
     */
    private boolean pendingReload;

    private BroadcastRegistry.SyncCityNameReceiver placeListener = new BroadcastRegistry.SyncCityNameReceiver() {
        @Override
        public void onSyncResult(boolean successful) {
            // handler may be null here, and then the result is dropped.
            if (handler == null) return;
            if (successful)
                handler.sendEmptyMessage(1001);
            else
                handler.sendEmptyMessage(1002);
        }
    };

    public PlacesPresenter(PlacesFragment fragment, CityView view) {
        activity = fragment.getActivity();
        this.view = view;
        // Passing handler makes loads return as message 1 in handleMessage.
        this.cityLoader = new CityListPresenterImpl(this.activity, handler);
    }

    private void showCities() {
        if (cities == null) return;

        view.showCities(cities);
        view.refreshList();
    }

    private void loadCities() {
        // While hidden, pendingReload is kept so onResume retries the load.
        if (!view.isFragmentVisible()) return;

        pendingReload = false;
        cityLoader.requestLoad();
    }

    //--------------------
    //点击进入到城市页面
    //--------------------
    public void openCity(City city) {
        ActivityNavigator.openCity(activity, 0, false, city.getCityHash());
    }


    private void unregisterNetworkListener() {
        if (listenerDetached) return;

        listenerDetached = true;
        PhotoCache.getInstance().removeListener(networkListener);
    }
    private void registerNetworkListener() {
        if (!listenerDetached) return;

        PhotoCache.getInstance().addListener(networkListener);
        listenerDetached = false;
    }

    private class PlacesNetworkListener implements Callback {
        @Override
        public void call() {
            if (listenerDetached) return;
            pendingReload = true;
            loadCities();
        }
    }
    public void onStart() {
        BroadcastRegistry.registerSyncCityNameReceiver(placeListener);
        // Created once, so the same instance is later removed from PhotoCache.
        if (networkListener == null) networkListener = new PlacesNetworkListener();
        registerNetworkListener();
        view.initView();
        if (PhotoCache.getInstance().isLoaded()) {
            pendingReload = true;
            loadCities();
        }
    }
    public void onResume() {
        // Unlike the photo screen, held data is shown directly, then a pending reload may follow.
        if (dataPending) {
            dataPending = false;
            this.showCities();
        }
        if (pendingReload) this.loadCities();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base handler runs first, and every message is reported as handled by returning true.
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                Result result = (Result)msg.obj;
                // The result data is used as the city list itself.
                cities = (ArrayList)result.getData();
                if (view.isFragmentVisible()) {
                    showCities();
                } else {
                    dataPending = true;
                }
                break;
            case 1001:
                view.onSyncSuccess();
                pendingReload = true;
                loadCities();
                break;
            case 1002:
                view.onSyncFailure();
                break;
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        cityLoader.release();
        BroadcastRegistry.unregisterReceiver(placeListener);
        unregisterNetworkListener();
    }
}
