/*
 * Builds a GeofencingEvent from the broadcast intent and drops the broadcast, with only a debug
 * log, when no event can be read or it reports an error. Otherwise it makes one trigger call for
 * each triggering fence.
 */
package com.tuya.sdk.geofence.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.tuya.smart.android.common.utils.L;

/**
 * Receives the transitions of the fences GoogleGeoFenceOperate adds, and hands each triggering
 * fence to GeoFenceTriggerManager.
 */
public class GeoFenceReceiver extends BroadcastReceiver {

    private static final String TAG = GeoFenceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            // With no event there is no error code, so the log shows an empty one.
            L.d(TAG, "geofence event error " + (event == null ? "" : event.getErrorCode()));
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Every fence in one event gets the same transition type, read from the event.
            GeoFenceTriggerManager.getInstance().trigger(event.getGeofenceTransition(), geofence);
        }
    }
}
