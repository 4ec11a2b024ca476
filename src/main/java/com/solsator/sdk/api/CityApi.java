/*
 * Requests city data by sending the caller's nested map of Double values as the single "data"
 * parameter, with a session required and caching off, and hands back the raw JSONObject.
 */
package com.solsator.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

import java.util.HashMap;

/**
 * 获取城市接口
 */
public class CityApi extends BaseApi {
    public void getCitys(HashMap<String, HashMap<String, Double>> params, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.citys.get", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        request.addBusinessParam("data", params);
        asyncRequest(request, callback);
    }
}
