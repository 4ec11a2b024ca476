// Stand-in for AMap's old location API (com.amap.api.location), which is not served. It takes its
// fixes from the platform's LocationManager ("lbs" is the network provider) and fills in the
// address through the platform's Geocoder, off the main thread, when one is present. Without the
// location permission or a provider, no fix arrives.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        if (locationManager == null || listener == null) {
            return;
        }
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        try {
            locationManager.requestLocationUpdates(toPlatformProvider(provider), minTime, minDistance,
                    platformListener, Looper.getMainLooper());
            requests.put(listener, platformListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no fixes
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = requests.remove(listener);
        if (platformListener != null && locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * The platform's last fix for the provider, without an address; null when there is none.
     */
    public AMapLocation getLastKnownLocation(String provider) {
        if (locationManager == null) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(toPlatformProvider(provider));
            return location == null ? null : new AMapLocation(location);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String toPlatformProvider(String provider) {
        return "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
    }

    private void deliver(final Location fix, final AMapLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = new AMapLocation(fix);
                fillAddress(location);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requests.containsKey(listener)) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }).start();
    }

    private void fillAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Province, city and district come only from the platform Geocoder here and stay
                // null when it is absent or finds nothing. The AMap SDK supplies them from its own
                // location service.
                location.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality());
            }
        } catch (Exception e) {
            // no address for this fix
        }
    }
}
