/*
 * Picks the map backend for the places screen and builds the views used as cluster markers.
 * getMapType chooses between AMap and Google Maps from the current user's service and the
 * installed packages. createMap uses that choice to build an AMapPlaceMap or a GoogleMapPlaceMap
 * inside the given container. The bubble and cluster views are inflated without a parent so the
 * map classes can turn them into marker icons; captureBitmap renders such a detached view to a
 * bitmap.
 */
package me.velvofen.places;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.Logger;

import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.places.map.AMapPlaceMap;
import me.velvofen.places.map.GoogleMapPlaceMap;
import me.velvofen.util.InstalledPackages;

public class MapUtils {
    /**
     * Measures the detached view with UNSPECIFIED specs so it takes its natural content size, lays
     * it out at the origin at that size, then builds and returns the drawing cache. Without the
     * measure and layout steps the view has zero size and nothing to draw.
     */
    public static Bitmap captureBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Both cluster views share one layout and differ only in the background drawable behind the
     * thumb. Callers use this one when a cluster holds more than one photo.
     */
    public static View createMultiPicView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.cluster_view, null, false);
        ImageView placeThumbBg = (ImageView) rootView.findViewById(R.id.place_thumb_bg);
        placeThumbBg.setBackgroundResource(R.drawable.places_muti_pics_bg);
        return rootView;
    }

    public static View createSinglePicView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.cluster_view, null, false);

        ImageView placeThumbBg = (ImageView) rootView.findViewById(R.id.place_thumb_bg);
        placeThumbBg.setBackgroundResource(R.drawable.places_one_pic_bg);
        return rootView;
    }

    public static View createBubbleView(LayoutInflater inflater){
        return inflater.inflate(R.layout.bubble_view, null, false);
    }

    /**
     * Google Maps is chosen only when the service is not domestic and all three Google packages
     * are installed; any other combination falls back to AMap.
     */
    public static String getMapType() {
        if (isDomesticService() || !hasGoogleServices()) {
            return "map_type_amap";
        } else {
            return "map_type_google";
        }
    }

    private static boolean hasGoogleServices() {
        return InstalledPackages.isInstalled("com.google.android.gms")
                && InstalledPackages.isInstalled("com.google.android.maps")
                && InstalledPackages.isInstalled("com.android.vending");
    }

    private static boolean isDomesticService() {
        return SolsatorSdk.getCurrentUser().getService().endsWith("AY");
    }

    /**
     * Only the AMap path receives savedInstanceState; the Google path restores nothing here.
     */
    public static PlaceMap createMap(Activity activity, int containerId, Bundle savedInstanceState) throws RemoteException {
        if (getMapType().equals("map_type_amap")) {
            return createAMap(activity, containerId, savedInstanceState);
        } else {
            if (!TextUtils.equals("gp1", SolsatorSdk.channel))
            {
                HashMap hashMap = new HashMap();
                hashMap.put("ttid", SolsatorSdk.channel);
            }

            return createGoogleMap(activity, containerId);
        }
    }

    public static PlaceMap createAMap(Activity activity, int containerId, Bundle savedInstanceState) throws RemoteException {
        Logger.debug("VelvofenMap", "AMap");
        return new AMapPlaceMap(activity, containerId, savedInstanceState);
    }

    public static PlaceMap createGoogleMap(Activity activity, int containerId) {
        Logger.debug("VelvofenMap", "GoogleMap");
        return new GoogleMapPlaceMap(activity, containerId);
    }
}
