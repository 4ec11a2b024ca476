/*
 * Builds one ApiRequest for each app-level call and sends it through the inherited asyncRequest,
 * which parses the answer into the model class given. The user's own record is handed to UserApi.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.PushInfo;
import com.solsator.sdk.model.Update;
import com.solsator.sdk.model.User;

/**
 * The app-level calls: new versions, push messages and the user's own record.
 */
public class ApiClient extends BaseApi {
    /**
     * The update check needs no session, so it can run before sign-in, and its answer is never
     * cached.
     */
    public void checkUpdate(BusinessCallback<Update> callback) {
        ApiRequest request = new ApiRequest("velvofen.app.update.check", "1.0");
        request.setSessionRequired(false);
        request.setCacheable(false);
        asyncRequest(request, Update.class, callback);
    }

    /**
     * Push info goes out with the session id.
     */
    public void fetchPushInfo(BusinessCallback<PushInfo> callback) {
        ApiRequest request = new ApiRequest("velvofen.push.info", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        asyncRequest(request, PushInfo.class, callback);
    }

    public void fetchUser(BusinessCallback<User> callback) {
        new UserApi().getUserInfo(callback);
    }
}
