// Stand-in for the Tuya SDK's geofence list callback, which is not served: only the members this
// tree calls.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TuyaGeoFence;

import java.util.List;

public interface OnTuyaGeoFencesListener {
    void onSuccess(List<TuyaGeoFence> geoFences);

    void onError(String errorMsg);
}
