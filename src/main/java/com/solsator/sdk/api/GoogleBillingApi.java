/*
 * Submits a purchase receipt string as "receiptData" to the Google order buy call, with session
 * required and caching off, and reports the outcome as a Boolean.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

public class GoogleBillingApi extends BaseApi {
    public void buyWithGoogle(String receiptData, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.order.google.buy", "1.0");

        request.setSessionRequired(true);
        request.setCacheable(false);
        request.addBusinessParam("receiptData", receiptData);
        asyncRequest(request, Boolean.class, callback);
    }
}
