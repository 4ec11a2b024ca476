package com.solsator.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

/**
 * The user's counts shown on the discover page, with the current activity.
 */
public class UserStatsApi extends BaseApi {
    public void fetchStats(BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.stats", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        asyncRequest(request, callback);
    }
}
