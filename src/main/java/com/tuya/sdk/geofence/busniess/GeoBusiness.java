/*
 * Sends two session-authenticated backend requests: one fetches the geofence list as TuyaGeoFence
 * objects, and the other reports a fence transition. Both requests use API version "1.0" and
 * return their results asynchronously through the given listener.
 */
package com.tuya.sdk.geofence.busniess;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.sdk.bean.TuyaGeoFence;

import java.util.ArrayList;

public class GeoBusiness extends Business {

    private static final String GEO_FENCE_REPORT = "tuya.m.linkage.pass.fence.report";
    private static final String GEO_FENCE_LIST = "tuya.m.linkage.fence.query";

    public void geoFenceList(ResultListener<ArrayList<TuyaGeoFence>> resultListener) {
        ApiParams apiParams = new ApiParams(GEO_FENCE_LIST, "1.0");
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, TuyaGeoFence.class, resultListener);
    }

    public void reportGeoFence(String requestId, String action, ResultListener<Boolean> resultResponse) {
        ApiParams apiParams = new ApiParams(GEO_FENCE_REPORT, "1.0");
        apiParams.setSessionRequire(true);
        // The requestId argument is posted under the key fenceId, so callers pass the fence id
        // here.
        apiParams.putPostData("fenceId", requestId);
        apiParams.putPostData("action", action);
        asyncRequest(apiParams, Boolean.class, resultResponse);
    }

}
