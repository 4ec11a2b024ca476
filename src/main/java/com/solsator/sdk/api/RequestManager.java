package com.solsator.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

/**
 * Finds the account of a user name before sign-in. The answer's "service" field names the
 * service ("AY" or "AZ") that holds the account.
 */
public class RequestManager extends BaseApi {
    public void lookupAccount(String username, BusinessCallback<JSONObject> callback) {
        lookupAccount(username, null, callback);
    }

    /**
     * type is the kind of user name, "email" or "phone"; null leaves it to the server.
     */
    public void lookupAccount(String username, String type, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.service", "1.0");
        request.setSessionRequired(false);
        request.setCacheable(false);
        request.putParam("username", username);
        if (type != null) {
            request.putParam("type", type);
        }
        asyncRequest(request, callback);
    }
}
