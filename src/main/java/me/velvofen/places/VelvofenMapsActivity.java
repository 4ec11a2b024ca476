/*
 * Shows a map of photo clusters and opens a cluster's photos when its marker is tapped. onCreate
 * gets the map controller from MapUtils, and onStart replaces it if it is not ready. setupMap then
 * positions the camera and wires the load, camera-change and marker listeners, each of which calls
 * refreshClusters. refreshClusters waits 300 ms, cancels any pending refresh and build, and builds
 * clusters for the level on a background task. A PhotoCache listener, registered in onResume and
 * removed in onStop, rebuilds the clusters when the cache changes, and mapInfo keeps the camera
 * state across saved instance state.
 */
package me.velvofen.places;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.android.gms.maps.model.LatLng;
import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.MapInfo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.service.ClusterBuilder;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LocationHelper;

public class VelvofenMapsActivity extends BaseActivity {

    private PlaceMap mapController;
    /**
     * Replaced with a new builder each time the photo cache reports a change.
     */
    private ClusterBuilder clusterService = new ClusterBuilder();
    private AsyncTask<Void, Void, HashMap<String, Cluster>> clusterTask;
    private TimerTask refreshTask;
    private Timer refreshTimer = new Timer();

    /**
     * The last known camera state: set on each camera change, saved in onSaveInstanceState, and
     * read back in onCreate and onRestoreInstanceState.
     */
    private MapInfo mapInfo = null;
    /**
     * True while mapListener is not registered with the cache.
     */
    private boolean unregistered = true;
    private MapRefreshListener mapListener;

    /**
     * Kept so onStart can hand it to a replacement map controller.
     */
    private Bundle savedState;

    /**
     * Only the latest request survives. A call within 300 ms of the previous one cancels that
     * call's timer task and any running build, so a pan that fires many camera changes leads to a
     * single build.
     */
    private void refreshClusters(final GeoHashLevel level) {
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (clusterTask != null) {
            clusterTask.cancel(true);
        }

        // avoid refresh non-exists camera
        if (mapController.getCameraInfo() == null) {
            return;
        }

        // Clusters are built in doInBackground, and the result reaches the map in onPostExecute.
        clusterTask = new AsyncTask<Void, Void, HashMap<String, Cluster>>() {
            @Override
            protected HashMap<String, Cluster> doInBackground(Void... params) {
                return clusterService.buildClusters(level);
            }

            @Override
            protected void onPostExecute(HashMap<String, Cluster> clusterMap) {
                showResult(clusterMap);
            }

            private void showResult(HashMap<String, Cluster> clusterMap) {
                // the camera may have moved on since the clusters were requested
                if (mapController.getCameraInfo().getZoom() == level.getLevel()) {
                    // The result is drawn only if the current zoom still equals the requested
                    // level; otherwise it is dropped.
                    mapController.showClusters(clusterMap);
                }
            }
        };
        // The timer starts the build after 300 ms, and cancelling the task before then means the
        // build never starts.
        refreshTask = new TimerTask() {
            public void run() {
                clusterTask.execute();
            }
        };
        refreshTimer.schedule(refreshTask, 300);
    }

    /**
     * The unregistered flag keeps adding and removing balanced, since onResume and onStop can run
     * many times and onDestroy unregisters again.
     */
    private void registerListener() {
        if (!unregistered) {
            return;
        }
        PhotoCache.getInstance().addListener(mapListener);
        unregistered = false;
    }

    private void unregisterListener() {
        if (unregistered) {
            return;
        }
        unregistered = true;
        PhotoCache.getInstance().removeListener(mapListener);
    }

    private void setupButtons() {
        findViewById(R.id.take_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("event_take_photo_click");
                Intent intent = new Intent(VelvofenMapsActivity.this, CameraActivity.class);
                ActivityNavigator.startIntent(VelvofenMapsActivity.this, intent, 1, true);
            }
        });
        findViewById(R.id.exit_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("event_exit_map_click");
                ActivityNavigator.finishWithSlideBack(VelvofenMapsActivity.this);
            }
        });
    }

    private void setupLocation() {
        // The listener stops updates on the first location fix, so each setup fetches the location
        // once.
        LocationHelper.getInstance().setListener(new LocationHelper.LocationListener2() {
            @Override
            public void onLocationChanged2(AMapLocation aMapLocation) {
                LocationHelper.getInstance().stopUpdates();
            }
        });
        LocationHelper.getInstance().startUpdates();
    }

    private void setupMap() {
        // With no saved camera, the camera moves to the last known location at zoom 15 when its
        // coordinates pass validation; otherwise the camera stays where it is.
        if (mapInfo == null) {
            AMapLocation location = LocationHelper.getInstance().getLastAMapLocation();

            if (location != null && CoordinateValidator.isValidCoordinate(location.getLatitude(), location.getLongitude())) {
                LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                mapController.moveTo(new MapInfo(15, center.latitude, center.longitude));
            }
        } else {
            mapController.moveTo(mapInfo);
        }

        mapController.setOnMapLoadedListener(new PlaceMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                String tag = VelvofenMapsActivity.class.getSimpleName();
                Logger.debug(tag, "onMapLoaded");
                refreshClusters(GeoHashLevel.fromZoom(mapController.getCameraInfo().getZoom()));
            }
        });

        mapController.setOnCameraChangeListener2(new PlaceMap.OnCameraChangeListener() {
            @Override
            public void onCameraChanged(MapInfo info) {
                String tag = VelvofenMapsActivity.class.getSimpleName();
                Logger.debug(tag, "onMapStatusChange");
                // Stored so a recreated activity can restore this camera position.
                mapInfo = info;
                refreshClusters(GeoHashLevel.fromZoom(info.getZoom()));
            }
        });

        mapController.setOnMarkerClickListener2(new PlaceMap.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(String geoHash) {
                String tag = VelvofenMapsActivity.class.getSimpleName();
                Logger.debug(tag, "onMarkerClick");
                Analytics.onEvent("event_map_click");
                // The level comes from the current zoom, so the photo screen groups photos the
                // same way as the tapped marker.
                GeoHashLevel level = GeoHashLevel.fromZoom(mapController.getCameraInfo().getZoom());
                ActivityNavigator.openMapPhoto(VelvofenMapsActivity.this, 0, false, geoHash, level);
            }
        });
    }

    @Override
    public String getPageName() {
        return VelvofenMapsActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Restores the camera from the last save when the bundle has one.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey("mapInfo")) {
                Log.e("VelvofenMapsActivity","mapZoommapZoommapZoommapZoommapZoom");
                mapInfo = (MapInfo) savedInstanceState.getSerializable("mapInfo");
            }
        }

        savedState = savedInstanceState;

        setupButtons();
        setupLocation();

        Log.e("VelvofenMapsActivity", "onCreateonCreateonCreateonCreate");
        mapListener = new MapRefreshListener();

        // A RemoteException thrown while creating the map is ignored here.
        try {
            mapController = MapUtils.createMap(VelvofenMapsActivity.this, R.id.map_layout, savedInstanceState);
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(VelvofenMapsActivity.class.getSimpleName(), "onDestroyonDestroyonDestroyonDestroyonDestroyonDestroy");
        unregisterListener();
        // Location updates are stopped and the location listener is cleared along with the cache
        // listener.
        LocationHelper.getInstance().stopUpdates();
        LocationHelper.getInstance().setListener(null);
        super.onDestroy();
        // The timer is cancelled so that no scheduled refresh runs after the activity is
        // destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Any exception from destroying the map or cancelling the build is ignored.
        try {
            mapController.onDestroy();
            clusterTask.cancel(true);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a slide transition, and false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishWithSlideBack(this);
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(VelvofenMapsActivity.class.getSimpleName(), "onRestoreInstanceStateonRestoreInstanceStateonRestoreInstanceState");
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mapInfo")) {
                mapInfo = (MapInfo) savedInstanceState.getSerializable("mapInfo");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache listener is registered on each resume and removed in onStop, so it is active
        // only while the activity is visible.
        mapController.onResume();
        registerListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(VelvofenMapsActivity.class.getSimpleName(), "onSaveInstanceStateonSaveInstanceStateonSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The controller's own state goes into the same bundle as mapInfo, which is stored under
        // "mapInfo".
        mapController.saveState(outState);
        outState.putSerializable("mapInfo", mapInfo);
    }

    @Override
    protected void onStart() {
        Logger.debug(VelvofenMapsActivity.class.getSimpleName(), "onStartonStartonStartonStartonStart");
        super.onStart();

        // When the controller from onCreate is not ready, it is destroyed. If the availability
        // check passes, a controller from createAMap replaces it and is set up; otherwise a tip
        // view is shown and setupMap is skipped.
        if (mapController.isReady()) {
            setupMap();
        } else {
            if (CoordinateValidator.isGooglePlayServicesAvailable()) {
                mapController.onDestroy();
                try {
                    mapController = MapUtils.createAMap(VelvofenMapsActivity.this, R.id.map_layout, savedState);
                    setupMap();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                mapController.onDestroy();
                TextView tipText = (TextView) findViewById(R.id.googleMapTip);

                tipText.setVisibility(View.VISIBLE);
                Logger.debug(VelvofenMapsActivity.class.getSimpleName(), "Please install Google Play Service to use the map");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterListener();
    }

    /**
     * On each cache change while registered, rebuilds the clusters at the current zoom using a
     * fresh ClusterBuilder.
     */
    private class MapRefreshListener implements Callback {

        @Override
        public void call() {
            if (unregistered) {
                return;
            }
            clusterService = new ClusterBuilder();
            refreshClusters(GeoHashLevel.fromZoom(mapController.getCameraInfo().getZoom()));
        }
    }
}
