/*
 * Sends photo cloud keys to two detection calls. getFaces sends one key and expects an ArrayList
 * of android.graphics.Rect. getBabyFace sends a father's and a mother's key and returns the raw
 * JSONObject. Both require a session and keep no state.
 */
package com.solsator.sdk.api;

import android.graphics.Rect;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

import java.util.ArrayList;

/**
 * 人脸相关
 */
public class DetectionApi extends BaseApi {
    public void getFaces(String cloudKey, BusinessCallback<ArrayList<Rect>> callback) {
        ApiRequest request = new ApiRequest("velvofen.detection.monkey.getfaces", "1.0");
        request.addBusinessParam("cloudKey", cloudKey);
        request.setSessionRequired(true);
        asyncArrayList(request, Rect.class, callback);
    }

    /**
     * Both keys are always added, even if null or empty; no check happens here.
     */
    public void getBabyFace(String fatherCloudKey, String motherCloudKey, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.detection.monkey.getbabyface", "1.0");
        request.addBusinessParam("fatherCloudKey", fatherCloudKey);
        request.addBusinessParam("motherCloudKey", motherCloudKey);
        request.setSessionRequired(true);
        asyncRequest(request, JSONObject.class, callback);
    }
}
