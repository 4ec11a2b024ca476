/*
 * Initialises the SDK on the test application, grants fine location permission and registers one
 * geofence through GoogleGeoFenceOperate, recording each callback as a string. Adding the same
 * fence again gives no callback. Removing all fences should call back onSuccess, which adds the
 * same fence once more and expects that add to succeed, so the list must hold exactly "added" then
 * "added again".
 */
package com.tuya.sdk.geofence.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.location.Geofence;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.ITuyaGeoFenceOperate;
import com.tuya.smart.sdk.api.OnTuyaGeoFenceStatusListener;
import com.tuya.smart.sdk.bean.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGeoFenceOperateTest {

    /**
     * Appends the name on success, or the name with the exception on failure, so any failure shows
     * up in the list that is compared at the end.
     */
    private static OnTuyaGeoFenceStatusListener recording(final List<String> results, final String name) {
        return new OnTuyaGeoFenceStatusListener() {
            @Override
            public void onSuccess() {
                results.add(name);
            }

            @Override
            public void onFail(Exception e) {
                results.add(name + " failed: " + e);
            }
        };
    }

    @Test
    public void aFenceStaysRecordedUntilRemovedAndIsRegisteredAgainFromTheRemoveAllCallback() {
        Application app = RuntimeEnvironment.getApplication();
        TuyaSdk.init(app);
        // Fine location is granted before any add, since each add here is expected to succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final ITuyaGeoFenceOperate operate = GoogleGeoFenceOperate.getInstance();
        // One fence, "home", with a radius of 200 around fixed coordinates; the same object is
        // used for all three adds.
        final LocationInfo home = new LocationInfo();
        home.setGeoFenceId("home");
        home.setLat(31.2);
        home.setLng(121.5);
        home.setGeoFenceRadius(200);
        final List<String> results = new ArrayList<>();

        operate.addGeoFence(Geofence.GEOFENCE_TRANSITION_ENTER, home, recording(results, "added"));
        // Already registered: it returns without a callback.
        operate.addGeoFence(Geofence.GEOFENCE_TRANSITION_ENTER, home, recording(results, "added twice"));
        operate.removeAllGeoFence(new OnTuyaGeoFenceStatusListener() {
            @Override
            public void onSuccess() {
                // This add reports success only if remove all has cleared the record of "home";
                // otherwise it would return silently like the second add.
                operate.addGeoFence(Geofence.GEOFENCE_TRANSITION_ENTER, home, recording(results, "added again"));
            }

            @Override
            public void onFail(Exception e) {
                results.add("remove all failed: " + e);
            }
        });

        // Nothing waits before this check, so every callback has to have run by the time the calls
        // above return.
        assertEquals(Arrays.asList("added", "added again"), results);
    }
}
