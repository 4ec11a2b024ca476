/*
 * Keeps one process-wide AMap location proxy and a callback that acts on each fix. The callback
 * converts the AMap location to an Android Location for SolsatorSdk, passes the original to the
 * optional listener and logs the coordinates. Updates start and stop through startUpdates,
 * stopUpdates or setUpdatesEnabled, all using the "lbs" provider field. getLastLocation reads the
 * proxy's cached fix instead of waiting for a callback.
 */
package me.velvofen.util;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.Logger;

import me.velvofen.app.VelvofenApp;

/**
 * Process-wide holder of the AMap location client. Updates go to SolsatorSdk and to one optional
 * listener.
 */
public class LocationHelper {

    private static LocationHelper instance;
    /**
     * Only one listener is kept: setListener replaces it, and null turns it off, after which only
     * SolsatorSdk receives fixes.
     */
    private LocationListener2 listener;
    private String provider = "lbs";
    private final LocationCallback locationListener = new LocationCallback();
    /**
     * Built from VelvofenApp.instance, which must be set before the first getInstance call.
     */
    private final LocationManagerProxy locationManager = LocationManagerProxy.getInstance(VelvofenApp.instance);

    /**
     * Double-checked: the lock is taken only while instance is still null, so later calls return
     * the existing object without synchronizing.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private void notifyLocation(AMapLocation location) {
        SolsatorSdk.setLocation(toLocation(location));
    }

    /**
     * Copies only latitude, longitude, altitude, provider and time; speed, bearing and accuracy
     * keep the new Location's defaults.
     */
    public Location toLocation(AMapLocation amapLocation) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        if (amapLocation == null) {
            return location;
        }

        location.setLatitude(amapLocation.getLatitude());
        location.setLongitude(amapLocation.getLongitude());
        location.setAltitude(amapLocation.getAltitude());
        location.setProvider(amapLocation.getProvider());
        location.setTime(amapLocation.getTime());
        return location;
    }

    public void setListener(LocationListener2 listener) {
        this.listener = listener;
    }

    /**
     * turn on or off the location updates
     */
    public void setUpdatesEnabled(boolean enabled) {
        if (enabled) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    public void startUpdates() {
        // 60 * 1000 gives 60000 as the time argument and 15 as the distance argument of
        // requestLocationData. The same locationListener object is passed so that stopUpdates can
        // remove it.
        locationManager.requestLocationData(provider, 60 * 1000, 15, locationListener);
    }

    public void stopUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * get the lastly updated location
     */
    public Location getLastLocation() {
        // Also passes the result to SolsatorSdk, which gets a zero location when none is known.
        AMapLocation location = getLastAMapLocation();
        Location l = toLocation(location);
        SolsatorSdk.setLocation(l);
        return l;
    }
    public AMapLocation getLastAMapLocation() {
        // Returns null when the proxy has no cached fix for the provider; toLocation then yields
        // the empty Location.
        AMapLocation location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            return location;
        }
        return null;
    }

    /**
     * Outside the latitude and longitude box of mainland China, the same box that
     * com.solsator.sdk.util.CoordinateConverter leaves unshifted.
     */
    public boolean isOutOfChina(AMapLocation location) {
        // Requires a non-null location. For latitude 31.2 and longitude 121.5 every bound holds,
        // so the result is false; longitude 139.7 exceeds 137.8347 and gives true.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lng < 72.004d || lng > 137.8347d || lat < 0.8293d || lat > 55.8271d;
    }

    public interface LocationListener2 {
        void onLocationChanged2(AMapLocation location);
    }

    public class LocationCallback implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // SolsatorSdk is updated before the listener runs.
            notifyLocation(location);
            if (listener != null) {
                listener.onLocationChanged2(location);
            }
            Logger.debug("onLocationChanged", location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    }
}
