package com.tuya.sdk.geofence.google;

import com.tuya.smart.interior.api.ITuyaGeoFenceOperatePlugin;
import com.tuya.smart.sdk.api.ITuyaGeoFenceOperate;

/**
 * The service that GoogleGeoFencePlugin registers: it hands out the GoogleGeoFenceOperate
 * singleton.
 */
public class TuyaGoogleGeoFencePlugin implements ITuyaGeoFenceOperatePlugin {
    @Override
    public ITuyaGeoFenceOperate getGeoFenceOperateInstance() {
        return GoogleGeoFenceOperate.getInstance();
    }
}
