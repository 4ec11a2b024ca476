/*
 * Common contract the places screen uses to drive either map backend: placing cluster markers,
 * reading and moving the camera, forwarding lifecycle calls and registering callbacks.
 */
package me.velvofen.places;

import android.os.Bundle;

import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.MapInfo;

import java.util.HashMap;

public interface PlaceMap {

    void addCluster(Cluster cluster);

    MapInfo getCameraInfo();

    void moveTo(MapInfo mapInfo);

    void onDestroy();

    void onPause();

    void onResume();

    void saveState(Bundle bundle);

    void showClusters(HashMap<String, Cluster> hashMap);

    void setOnMapLoadedListener(OnMapLoadedListener onMapLoadedListener);

    void setOnCameraChangeListener2(OnCameraChangeListener onCameraChangeListener);

    void setOnMarkerClickListener2(OnMarkerClickListener onMarkerClickListener);

    boolean isReady();

    public interface OnCameraChangeListener {
         void onCameraChanged(MapInfo mapInfo);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /**
         * geoHash is the cluster's geo hash, which both backends store as the marker title and
         * read back on click.
         */
        void onMarkerClick(String geoHash);
    }
}
