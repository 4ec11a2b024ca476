// Stand-in for Google Play services' geofencing client, which is not served: only the members this
// tree calls. It keeps the registered fences, by request id, with the PendingIntent each reports
// to; no location is watched here, so transitions come only as broadcasts that GeofencingEvent
// reads.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    private static final Map<String, PendingIntent> sFences = new LinkedHashMap<>();

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (sFences) {
            for (Geofence geofence : request.getGeofences()) {
                sFences.put(geofence.getRequestId(), pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (sFences) {
            for (String id : requestIds) {
                sFences.remove(id);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (sFences) {
            Iterator<PendingIntent> it = sFences.values().iterator();
            while (it.hasNext()) {
                if (it.next().equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }
}
