package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

/**
 * Asks the server for its clock, in unix seconds.
 */
public class ServerTimeRequest extends BaseApi {
    public void sendRequest(BusinessCallback<Long> callback) {
        ApiRequest request = new ApiRequest("velvofen.server.time", "1.0");
        request.setSessionRequired(false);
        request.setCacheable(false);
        asyncRequest(request, Long.class, callback);
    }
}
