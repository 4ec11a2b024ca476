/*
 * Implements PlaceMap on an AMap 2D MapView that it creates and adds to the activity's FrameLayout
 * container. Clusters become markers whose icon is a bubble view and whose title is the cluster's
 * geo hash, which the marker-click listener hands back. Clusters projected far outside the screen
 * are skipped, using the screen size read once at construction. The owner must forward onResume,
 * onPause, saveState and onDestroy, since the MapView follows the activity lifecycle only through
 * these calls.
 */
package me.velvofen.places.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.MapInfo;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.places.MapUtils;
import me.velvofen.places.PlaceMap;

public class AMapPlaceMap implements PlaceMap {

    /**
     * Cached on the first getMap call and reused afterwards.
     */
    private AMap map;

    private final MapView mapView;

    private final LayoutInflater inflater;

    private final int screenWidth;
    private final int screenHeight;

    public AMapPlaceMap(Activity activity, int containerId, Bundle savedInstanceState) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // containerId must name a FrameLayout in the activity's current layout, or the cast fails.
        FrameLayout mapContainer = (FrameLayout) activity.findViewById(containerId);

        this.mapView = new MapView(activity);
        // The MapView needs onCreate, with any saved state, before the other lifecycle calls.
        this.mapView.onCreate(savedInstanceState);

        mapContainer.addView(mapView);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    protected void showCluster(Cluster cluster) {
        LatLng latLng = new LatLng(cluster.lat, cluster.lon);
        // The bounds check keeps a margin of one screen on every side. With a width of 1080, x
        // from -1080 to 2160 is drawn and anything further out is skipped. Without a projection
        // the check is skipped and the cluster is drawn.
        if (getMap() != null && getMap().getProjection() != null && latLng != null) {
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
        // Clusters holding more than one photo get the multi-photo background; one or zero photos
        // use the single background.
        if (cluster.photoNums > 1) {
            bubbleView = MapUtils.createMultiPicView(inflater);
        } else {
            bubbleView = MapUtils.createSinglePicView(inflater);
        }

        PhotoDraweeView thumbView = (PhotoDraweeView) bubbleView.findViewById(R.id.place_thumb);
        Photo photo = cluster.getPhoto();
        // A cluster without a photo shows the placeholder drawable instead.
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

    private Point toScreenPoint(double latitude, double longitude) {
        return getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    private MarkerOptions createMarkerOptions(Cluster cluster, View bubbleView) {
        LatLng latLng = new LatLng(cluster.lat, cluster.lon);

        // The icon is built straight from the bubble view; the title carries the geo hash that the
        // click listener later returns.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(bubbleView);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(cluster.geoHash)
                .icon(icon);
        return markerOptions;
    }


    private AMap getMap() {
        if (map == null) {
            map = mapView.getMap();
        }

        return map;
    }

    @Override
    public void addCluster(Cluster cluster) {
        // Uses the same off-screen bounds as showCluster, then clears every marker so this
        // cluster's plain bubble is the only one left on the map.
        LatLng latLng = new LatLng(cluster.lat, cluster.lon);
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
    public MapInfo getCameraInfo() {
        CameraPosition cameraPosition = getMap().getCameraPosition();
        // Zoom is truncated to an int, so a zoom of 14.7 is reported as 14.
        return new MapInfo((int) cameraPosition.zoom, cameraPosition.target.latitude,  cameraPosition.target.longitude);
    }

    @Override
    public void moveTo(MapInfo mapInfo) {
        // Coordinates rejected by CoordinateValidator leave the camera where it is.
        if (CoordinateValidator.isValid(mapInfo.getLatitude(),  mapInfo.getLongitude())){
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng( mapInfo.getLatitude(),  mapInfo.getLongitude()),  mapInfo.getZoom());
            getMap().moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void saveState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void showClusters(HashMap<String, Cluster> activeClusters) {
        // All markers are removed first, then each cluster in the map is redrawn; a null map of
        // clusters just leaves the map empty.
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
    public void setOnMapLoadedListener(OnMapLoadedListener onMapLoadedListener) {
        // The listener is called at once, during registration, rather than when the map finishes
        // loading.
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    @Override
    public void setOnCameraChangeListener2(final OnCameraChangeListener onCameraChangeListener) {
        if (onCameraChangeListener  != null) {
            getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                 @Override
                 public void onCameraChange(CameraPosition cameraPosition) {
                 }

                 // Only the end of a camera move is reported; onCameraChange during the move is
                 // ignored.
                 @Override
                 public void onCameraChangeFinish(CameraPosition cameraPosition) {
                     onCameraChangeListener.onCameraChanged(new MapInfo((int)cameraPosition.zoom, cameraPosition.target.latitude, cameraPosition.target.longitude));
                 }
             });
        }
    }

    @Override
    public void setOnMarkerClickListener2(final OnMarkerClickListener onMarkerClickListener) {
        if(onMarkerClickListener != null) {
            getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    onMarkerClickListener.onMarkerClick(marker.getTitle());
                    // Returning true consumes the click, so AMap's default marker handling does
                    // not run.
                    return true;
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        // Also resolves and caches the map as a side effect.
        return getMap() != null;
    }
}
