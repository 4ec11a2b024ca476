/*
 * Sends four upload preferences in one uncached, session-bound call, and reports only whether the
 * server accepted it, through asyncRequestBoolean.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

/**
 * Sends the user's upload settings to the server.
 */
public class PushSettingsRequest extends BaseApi {
    public void upload(boolean wifiOnly, boolean autoUpload, int autoSave, boolean deleteLocal,
                       BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.upload.settings", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        // The booleans and the int autoSave are put unconverted, so postData carries them as JSON
        // true/false and a number.
        request.putParam("wifiOnly", wifiOnly);
        request.putParam("autoUpload", autoUpload);
        request.putParam("autoSave", autoSave);
        request.putParam("deleteLocal", deleteLocal);
        asyncRequestBoolean(request, callback);
    }
}
