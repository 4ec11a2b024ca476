// Stand-in for the Tuya SDK's geofence registration API, which is not served: only the members this
// tree calls.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.LocationInfo;
import com.tuya.smart.sdk.bean.TuyaGeoFence;

import java.util.List;

public interface ITuyaGeoFenceOperate {
    void addAllGeoFence(List<TuyaGeoFence> geoFences);

    void addGeoFence(int type, LocationInfo info, OnTuyaGeoFenceStatusListener listener);

    void removeAllGeoFence(OnTuyaGeoFenceStatusListener listener);

    void removeGeoFence(String geoFenceId, OnTuyaGeoFenceStatusListener listener);
}
