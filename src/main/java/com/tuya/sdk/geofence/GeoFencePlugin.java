/*
 * Registers a TuyaGeoFencePlugin as the ITuyaGeoFencePlugin service when the plugin manager calls
 * configure; the other lifecycle hooks do nothing.
 */
package com.tuya.sdk.geofence;

import android.app.Application;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.interior.api.ITuyaGeoFencePlugin;

public class GeoFencePlugin extends PluginManager.HolderPlugin {
    @Override
    public void initApplication(Application app) {

    }

    @Override
    protected void configure() {
        registerService(ITuyaGeoFencePlugin.class,new TuyaGeoFencePlugin());
    }

    @Override
    protected void dependency() {
    }

    @Override
    protected void execute() {

    }
}
