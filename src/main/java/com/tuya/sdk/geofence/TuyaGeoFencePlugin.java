package com.tuya.sdk.geofence;

import com.tuya.smart.interior.api.ITuyaGeoFencePlugin;
import com.tuya.smart.sdk.api.ITuyaGeoFence;

/**
 * The geofence service that GeoFencePlugin registers: it hands out the GeoFence singleton.
 */
public class TuyaGeoFencePlugin implements ITuyaGeoFencePlugin {
    @Override
    public ITuyaGeoFence getGeoFenceInstance() {
        return GeoFence.getInstance();
    }
}
