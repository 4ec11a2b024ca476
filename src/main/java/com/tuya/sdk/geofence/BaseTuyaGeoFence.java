/*
 * Each operation reads the id set from one private preferences file, works on a copy, and writes
 * the whole set back with apply. The methods are synchronized on the instance, so two
 * read-modify-write calls on the same object cannot interleave and lose an id. Adding an id twice
 * leaves one entry, and removing an unknown id changes nothing.
 */
package com.tuya.sdk.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.tuya.smart.sdk.TuyaSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the fences this device has registered, in the application's preferences, so a
 * fence is not registered twice.
 */
public abstract class BaseTuyaGeoFence {

    private static final String PREFS_NAME = "tuya_geofence";
    private static final String KEY_IDS = "geofence_ids";

    private SharedPreferences getPreferences() {
        return TuyaSdk.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> getLocalGeoFenceIds() {
        // The returned preferences set must not be changed in place, so it is copied first; an
        // absent key yields the empty default.
        return new HashSet<>(getPreferences().getStringSet(KEY_IDS, new HashSet<String>()));
    }

    protected synchronized boolean isExistGeoFenceByLocal(String geoFenceId) {
        return getLocalGeoFenceIds().contains(geoFenceId);
    }

    protected synchronized void addGeoFenceByLocal(String geoFenceId) {
        Set<String> ids = getLocalGeoFenceIds();
        ids.add(geoFenceId);
        getPreferences().edit().putStringSet(KEY_IDS, ids).apply();
    }

    protected synchronized void removeGeoFenceByLocal(String geoFenceId) {
        Set<String> ids = getLocalGeoFenceIds();
        ids.remove(geoFenceId);
        getPreferences().edit().putStringSet(KEY_IDS, ids).apply();
    }

    protected synchronized void clearLocalGeoFenceIds() {
        // Dropping the key makes later reads fall back to the empty default set.
        getPreferences().edit().remove(KEY_IDS).apply();
    }
}
