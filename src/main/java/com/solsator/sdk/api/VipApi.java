/*
 * Two session-bound membership payment calls: one fetches the pay prompt as a VipPayPrompt, the
 * other requests an order for a payType and returns a VipOrderRequest.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.vip.VipOrderRequest;
import com.solsator.sdk.model.vip.VipPayPrompt;

public class VipApi extends BaseApi {

    /**
     * 获取会员支付提示
     */
    public void getVipPayPrompt(final BusinessCallback<VipPayPrompt> callback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.vip.pay.prompt", "1.0");

        // Caching is not set here, so ApiRequest's default applies, unlike the UserApi calls.
        apiRequest.setSessionRequired(true);

        asyncRequest(apiRequest, VipPayPrompt.class, callback);
    }

    /**
     * 请求会员订单
     */
    public void requestVipOrder(String payType, final BusinessCallback<VipOrderRequest> callback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.vip.order.request", "1.0");

        apiRequest.setSessionRequired(true);

        apiRequest.putParam("payType", payType);

        asyncRequest(apiRequest, VipOrderRequest.class, callback);
    }
}
