/*
 * Turns a geofence transition into a server report or a cleanup. Only enter and exit transitions
 * are handled, and any other type is logged and dropped. When the geofence and user plugins are
 * registered and a user is logged in, the fence's request id is reported with "enter" or "exit".
 * Otherwise the fence is removed through the operate plugin, and the outcome of that removal is
 * only logged. A single instance is shared through a lazily loaded holder class.
 */
package com.tuya.sdk.geofence.google;

import com.google.android.gms.location.Geofence;
import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.interior.api.ITuyaGeoFenceOperatePlugin;
import com.tuya.smart.interior.api.ITuyaGeoFencePlugin;
import com.tuya.smart.interior.api.ITuyaUserPlugin;
import com.tuya.smart.sdk.api.OnTuyaGeoFenceStatusListener;

public class GeoFenceTriggerManager {

    private static final String TAG = GeoFenceTriggerManager.class.getSimpleName();

    private GeoFenceTriggerManager() {
    }

    static class Holder {
        static final GeoFenceTriggerManager INSTANCE = new GeoFenceTriggerManager();
    }

    /**
     * Holder is initialised by the JVM on the first call, so the instance is created lazily and
     * only once, without explicit locking.
     */
    static GeoFenceTriggerManager getInstance() {
        return GeoFenceTriggerManager.Holder.INSTANCE;
    }

    public void trigger(int transitionType, Geofence triggeringGeofence) {
        String action;
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                action = "enter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                action = "exit";
                break;
            default:
                L.d(TAG, String.format(
                        "Geofence transition error: invalid transition type %1$d", transitionType
                ));
                return;

        }
        ITuyaGeoFencePlugin iTuyaGeoFence = PluginManager.service(ITuyaGeoFencePlugin.class);
        ITuyaUserPlugin iTuyaUser = PluginManager.service(ITuyaUserPlugin.class);
        // Both plugin lookups and the user instance may be null, and all of them must be present
        // with a logged-in user before reporting. If any of them is missing, control falls through
        // to removal.
        if (iTuyaGeoFence != null && iTuyaUser != null && iTuyaUser.getUserInstance() != null && iTuyaUser.getUserInstance().isLogin()) {
            iTuyaGeoFence.getGeoFenceInstance().report(triggeringGeofence.getRequestId(), action);
        } else {
            // With no logged-in user the fence is removed instead of reported. If the operate
            // plugin is also absent, the transition is dropped without any log.
            ITuyaGeoFenceOperatePlugin iTuyaGeoFenceOperate = PluginManager.service(ITuyaGeoFenceOperatePlugin.class);
            if (iTuyaGeoFenceOperate != null) {
                iTuyaGeoFenceOperate.getGeoFenceOperateInstance().removeGeoFence(triggeringGeofence.getRequestId(), new OnTuyaGeoFenceStatusListener() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "user is logout,remove " + triggeringGeofence.getRequestId() + " " + action + " geofence Success");

                    }

                    @Override
                    public void onFail(Exception e) {
                        L.d(TAG, "user is logout,remove " + triggeringGeofence.getRequestId() + " " + action + " geofence Fail");

                    }
                });
            }
        }
    }

}
