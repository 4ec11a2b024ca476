package com.solsator.sdk.api;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Config;

/**
 * The app's settings that the server hands out (web addresses, switches, menus).
 */
public class ConfigApi extends BaseApi {
    public void requestConfig(BusinessCallback<Config> callback) {
        ApiRequest request = new ApiRequest("velvofen.config.get", "1.0");
        request.setSessionRequired(false);
        request.setCacheable(false);
        asyncRequest(request, Config.class, callback);
    }

    /**
     * The settings used before the server has answered once: no address is known yet, and no
     * domain is trusted beyond the app's own.
     */
    public static Config defaultConfig() {
        return JSON.parseObject("{\"sdcardUrl\":{},\"forgetpassword\":{},\"indexAd\":{},"
                + "\"promotionUrl\":{},\"shareDomain\":{},\"domainWhiteList\":\"\"}", Config.class);
    }
}
