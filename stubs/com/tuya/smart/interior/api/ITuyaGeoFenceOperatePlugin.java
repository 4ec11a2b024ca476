// Stand-in for the Tuya SDK's geofence registration plug-in service, which is not served: only the
// members this tree calls.
package com.tuya.smart.interior.api;

import com.tuya.smart.sdk.api.ITuyaGeoFenceOperate;

public interface ITuyaGeoFenceOperatePlugin {
    ITuyaGeoFenceOperate getGeoFenceOperateInstance();
}
