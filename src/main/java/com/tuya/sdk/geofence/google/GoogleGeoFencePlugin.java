/*
 * When configured, registers TuyaGoogleGeoFencePlugin as the ITuyaGeoFenceOperatePlugin service,
 * which GeoFenceTriggerManager looks up to remove fences. The dependency, execute and
 * initApplication methods do nothing.
 */
package com.tuya.sdk.geofence.google;

import android.app.Application;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.interior.api.ITuyaGeoFenceOperatePlugin;

public class GoogleGeoFencePlugin extends PluginManager.HolderPlugin {

    @Override
    protected void configure() {
        registerService(ITuyaGeoFenceOperatePlugin.class, new TuyaGoogleGeoFencePlugin());
    }

    @Override
    protected void dependency() {

    }

    @Override
    protected void execute() {

    }

    @Override
    public void initApplication(Application application) {

    }

}
