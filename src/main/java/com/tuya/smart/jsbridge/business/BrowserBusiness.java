/*
 * Narrows the base API's asynchronous request to three arguments by always passing a null String
 * as the third forwarded argument.
 */
package com.tuya.smart.jsbridge.business;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

public class BrowserBusiness extends BaseApi {
    @Override
    public <T> void asyncRequest(ApiRequest apiRequest, Class<T> clazz, BusinessCallback<T> callback) {
        asyncRequest(apiRequest, clazz, (String) null, callback);
    }
}
