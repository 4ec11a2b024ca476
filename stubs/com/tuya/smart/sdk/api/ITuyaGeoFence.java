// Stand-in for the Tuya SDK's geofence cloud API, which is not served: only the members this tree
// calls.
package com.tuya.smart.sdk.api;

public interface ITuyaGeoFence {
    void batchRegisterGeoFenceFromRemote(OnTuyaGeoFencesListener listener);

    void report(String fenceId, String action);
}
