/*
 * Implements PlaceMap with a Google Maps MapFragment that replaces the contents of the given
 * container. Every call reaches the GoogleMap through getMap, which asks the fragment each time
 * and can be null until the map is ready. showCluster, showClusters and isReady test for that,
 * while the other map methods expect a ready map. Clusters become markers whose icon is a bitmap
 * rendered from a bubble view and whose title is the cluster's geo hash. Lifecycle calls are
 * forwarded to the fragment, and onDestroy also detaches it from the activity.
 */
package me.velvofen.places.map;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.MapInfo;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.places.MapUtils;
import me.velvofen.places.PlaceMap;

public class GoogleMapPlaceMap implements PlaceMap {

    /**
     * Screen size in pixels, read once in the constructor and used by the off-screen checks.
     */
    private int screenHeight;

    private int screenWidth;

    private final Activity activity;
    private final MapFragment mapFragment;
    private LayoutInflater inflater;

    public GoogleMapPlaceMap(Activity activity, int containerId) {
        Logger.debug("GoogleMap", "GoogleMap");
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        // MapsInitializer prepares the Maps classes such as BitmapDescriptorFactory, which marker
        // icons need even before the map itself is ready.
        MapsInitializer.initialize(activity);
        mapFragment = MapFragment.newInstance();

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The commit runs asynchronously, so getMap() can be null until the fragment's map is
        // ready.
        transaction.replace(containerId, mapFragment);
        transaction.commit();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    private Point toScreenPoint(double latitude, double longitude) {
        return getMap().getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
    }

    private MarkerOptions createMarkerOptions(Cluster cluster, View bubbleView) {
        LatLng latLng = new LatLng(cluster.lat, cluster.lon);

        // The detached bubble view is measured, laid out and rendered by captureBitmap, and that
        // bitmap becomes the icon.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(MapUtils.captureBitmap(bubbleView));

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(cluster.geoHash)
                .icon(icon);
        return markerOptions;
    }

    private void showCluster(Cluster cluster) {
        // Nothing is drawn while the fragment's map is not ready yet.
        if (getMap() == null) {
            return;
        }
        LatLng latLng = new com.google.android.gms.maps.model.LatLng(cluster.lat, cluster.lon);
        // Clusters are kept within a margin of one screen on each side. With a height of 1920, y
        // from -1920 to 3840 is drawn. Without a projection the check is skipped.
        if (getMap().getProjection() != null && latLng != null) {
            Point point = toScreenPoint(latLng.latitude, latLng.longitude);
            if (point.x < -screenWidth) {
                return;
            }
            if (point.x > screenWidth * 2) {
                return;
            }
            if (point.y < -screenHeight || point.y > screenHeight * 2) {
                return;
            }
        }

        View bubbleView = null;
        // More than one photo picks the multi-photo background; otherwise the single one is used.
        if (cluster.photoNums > 1) {
            bubbleView = MapUtils.createMultiPicView(inflater);
        } else {
            bubbleView = MapUtils.createSinglePicView(inflater);
        }

        PhotoDraweeView thumbView = (PhotoDraweeView) bubbleView.findViewById(R.id.place_thumb);
        Photo photo = cluster.getPhoto();
        // A missing photo falls back to the placeholder drawable.
        if (photo != null) {
            thumbView.loadPhoto(photo, "small");
        } else {
            thumbView.setResId(R.drawable.photo_nopic_thum);
        }

        TextView photoNumsView = (TextView) bubbleView.findViewById(R.id.photo_nums);
        photoNumsView.setText(String.valueOf(cluster.photoNums));

        MarkerOptions options = createMarkerOptions(cluster, bubbleView);
        if (options != null && getMap() != null) {
            getMap().addMarker(options);
        }
    }

    /**
     * Not cached: each call asks the fragment again.
     */
    private GoogleMap getMap() {
        return mapFragment.getMap();

    }

    @Override
    public void saveState(Bundle bundle) {
        if(mapFragment != null) mapFragment.onSaveInstanceState(bundle);
    }

    @Override
    public void addCluster(Cluster cluster) {
        LatLng latLng = new LatLng(cluster.lat, cluster.lon);
        // Same bounds as showCluster, then every marker is cleared so this plain bubble is the
        // only marker left.
        if (getMap().getProjection() != null && latLng != null) {
            Point point = toScreenPoint(latLng.latitude, latLng.longitude);
            if (point.x < -screenWidth) {
                return;
            }
            if (point.x > screenWidth * 2) {
                return;
            }
            if (point.y < -screenHeight || point.y > screenHeight * 2) {
                return;
            }
        }
        View bubbleView = MapUtils.createBubbleView(inflater);
        MarkerOptions options = createMarkerOptions(cluster, bubbleView);
        if (options != null && getMap() != null) {
            getMap().clear();
            getMap().addMarker(options);
        }
    }

    @Override
    public void moveTo(MapInfo mapInfo) {
        // Invalid coordinates, as judged by CoordinateValidator, leave the camera unchanged; valid
        // ones jump there without animation.
        if (CoordinateValidator.isValid(mapInfo.getLatitude(), mapInfo.getLongitude())){
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng( mapInfo.getLatitude(),  mapInfo.getLongitude()),  mapInfo.getZoom());
            getMap().moveCamera(cameraUpdate);
        }
    }

    @Override
    public void showClusters(HashMap<String, Cluster> activeClusters) {
        // Clears the map, then redraws each cluster; a null map of clusters leaves it empty, and
        // each cluster still passes the off-screen check.
        if (getMap() != null) {
            getMap().clear();
        }
        if (activeClusters != null) {
            for (Cluster cluster : activeClusters.values()) {
                showCluster(cluster);
            }
        }
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener onMapLoadedListener) {
        if (onMapLoadedListener != null) {
            GoogleMap.OnMapLoadedCallback onMapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    onMapLoadedListener.onMapLoaded();
                }
            };

            // The listener fires when Google Maps reports the map has finished rendering, not at
            // registration.
            getMap().setOnMapLoadedCallback(onMapLoadedCallback);
        }
    }

    @Override
    public void setOnCameraChangeListener2(final OnCameraChangeListener onCameraChangeListener) {
        if (onCameraChangeListener != null) {

            GoogleMap.OnCameraChangeListener onCameraChangeListener2 = new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Zoom is truncated to an int before it is passed on; for example, 12.9
                    // becomes 12.
                    onCameraChangeListener.onCameraChanged(new MapInfo((int)cameraPosition.zoom, cameraPosition.target.latitude, cameraPosition.target.longitude));
                }
            };

            getMap().setOnCameraChangeListener(onCameraChangeListener2);
        }
    }

    @Override
    public void setOnMarkerClickListener2(final OnMarkerClickListener onMarkerClickListener) {
        if (onMarkerClickListener != null) {
            GoogleMap.OnMarkerClickListener onMarkerClickListener2 = new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    onMarkerClickListener.onMarkerClick(marker.getTitle());
                    // Returning false lets Google Maps run its default marker handling after the
                    // listener, which centers the camera on the marker and opens its info window.
                    return false;
                }
            };
            getMap().setOnMarkerClickListener(onMarkerClickListener2);
        }
    }

    @Override
    public boolean isReady() {
        return getMap() != null;
    }


    @Override
    public MapInfo getCameraInfo() {
        CameraPosition cameraPosition = getMap().getCameraPosition();
        // The float zoom is cut to an int, so 15.5 comes back as 15.
        return new MapInfo((int)cameraPosition.zoom, cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public void onResume() {
        if(mapFragment != null)  mapFragment.onResume();
    }

    @Override
    public void onPause() {
        if(mapFragment != null)  mapFragment.onPause();
    }

    @Override
    public void onDestroy() {
        // The fragment is detached through a transaction before its onDestroy is called directly.
        detachMapFragment();
        if(mapFragment != null)  mapFragment.onDestroy();

    }

    public void detachMapFragment() {
        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The detach is committed asynchronously and recorded on the back stack.
            transaction.detach(mapFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            // failures while detaching are ignored
        }
    }
}
