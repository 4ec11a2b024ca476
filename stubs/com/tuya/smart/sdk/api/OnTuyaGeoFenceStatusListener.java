// Stand-in for the Tuya SDK's geofence status callback, which is not served: only the members this
// tree calls.
package com.tuya.smart.sdk.api;

public interface OnTuyaGeoFenceStatusListener {
    void onSuccess();

    void onFail(Exception e);
}
