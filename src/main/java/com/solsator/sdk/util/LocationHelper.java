/*
 * Collects location fixes from the GPS and network providers and hands out the latest one.
 * setReceiving(true) registers one ProviderListener per provider with the system LocationManager.
 * setReceiving(false) removes them and calls onStopped. Each listener stores its own last fix, and
 * getLocation prefers GPS over network by scanning the providers array in order. The receiving
 * flag is shared with the listeners, which report GPS availability changes to the callback only
 * while it is true.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

/**
 * 定位辅助类。
 */
public class LocationHelper {

    private Context context;
    private LocationCallback listener;
    private boolean receiving;
    /**
     * Index 0 must stay GPS and index 1 network: startUpdates registers them by position, and
     * getLocation's scan order is what gives GPS priority.
     */
    ProviderListener[] providers = new ProviderListener[]{
            new ProviderListener(LocationManager.GPS_PROVIDER),
            new ProviderListener(LocationManager.NETWORK_PROVIDER),
    };

    public LocationHelper(Context context, LocationCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private LocationManager locMgr;

    private void startUpdates() {
        if (locMgr == null)
            locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locMgr == null)
            return;

        // Each provider is requested in its own try, so a missing provider or denied permission
        // for one still lets the other register. Updates come at most every 1000 ms with no
        // minimum distance.
        try {
            locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                    providers[1]);
        } catch (SecurityException e0) {
            Log.i("LocationManager", "fail to request location update, ignore", e0);
        } catch (IllegalArgumentException e) {
            Log.d("LocationManager", "provider does not exist " + e.getMessage());
        }

        try {
            locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                    providers[0]);

            // Reached only when GPS registration did not throw; availability then stays false
            // until the first non-zero GPS fix calls onAvailabilityChanged(true).
            if (listener != null)
                // 告知 gps 当前不能用
                listener.onAvailabilityChanged(false);

        } catch (SecurityException e0) {
            Log.i("LocationManager", "fail to request location update, ignore", e0);
        } catch (IllegalArgumentException e) {
            Log.d("LocationManager", "provider does not exist " + e.getMessage());
        }

        Log.d("LocationManager", "startReceivingLocationUpdates");
    }

    private void stopUpdates() {
        // Skipped when no LocationManager was ever obtained, but onStopped is still called below.
        // hasFix is not reset here, so after a restart getLocation can return a fix from the
        // earlier session.
        if (locMgr != null) {
            for (int i = 0; i < providers.length; i++) {
                try {
                    locMgr.removeUpdates(providers[i]);
                } catch (Exception ignore) {
                    Log.i("LocationManager", "fail to remove location listners, ignore",
                            ignore);
                }
            }
            Log.d("LocationManager", "stopReceivingLocationUpdates");
        }
        if (listener != null)
            listener.onStopped();
    }

    public Location getLocation() {
        if (!receiving) {
            return null;
        }
        // Returns the listener's own Location object, which later fixes overwrite in place.
        for (int i = 0; i < providers.length; i++) {
            Location l = providers[i].getFixedLocation();
            if (l != null)
                return l;
        }
        Log.d("LocationManager", "No location received yet.");
        return null;
    }

    public interface LocationCallback {
        /**
         * 调用 {@link #setReceiving(boolean)} 停止定位后回调
         */
        void onStopped();

        /**
         * 当 gps 的可用状态改变时调用
         *
         * @param b true if gps is available, false otherwise
         */
        void onAvailabilityChanged(boolean b);
    }

    public void setReceiving(boolean receiving) {
        if (this.receiving != receiving) {
            this.receiving = receiving;
            if (receiving)
                startUpdates();
            else
                stopUpdates();
        }
    }

    private class ProviderListener implements LocationListener {
        boolean hasFix = false;
        String provider;
        Location lastLocation;

        public ProviderListener(String provider) {
            this.provider = provider;
            lastLocation = new Location(this.provider);
        }

        public Location getFixedLocation() {
            if (hasFix)
                return lastLocation;
            return null;
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d("LocationManager", "onLocationChanged");
            // A fix at exactly latitude 0 and longitude 0 is treated as no fix and leaves the
            // stored location and hasFix unchanged.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                return;
            }

            if (listener != null && receiving && LocationManager.GPS_PROVIDER.equals(provider)) {
                listener.onAvailabilityChanged(true);
            }

            if (!hasFix)
                Log.d("LocationManager", "Got first location.");
            // Copies the values into the existing object instead of keeping the system's instance.
            lastLocation.set(location);
            hasFix = true;
            Log.d("LocationManager", location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clears only the flag; the stale coordinates stay in lastLocation, but
            // getFixedLocation stops returning them.
            hasFix = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear the fix; AVAILABLE is ignored,
            // and availability is reported true again only by the next fix.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasFix = false;

                    if (listener != null && receiving && LocationManager.GPS_PROVIDER.equals(provider)) {
                        listener.onAvailabilityChanged(false);
                    }

                    break;
            }
        }
    }
}
