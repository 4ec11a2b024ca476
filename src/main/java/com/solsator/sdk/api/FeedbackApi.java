/*
 * Builds session-bound, uncached ApiRequests for feedback and sends them through
 * BaseApi.asyncRequest, which parses the answer into the model class given.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.FeedbackMsgList;
import com.solsator.sdk.provider.model.FeedbackMsg;

/**
 * The user's feedback messages and the service's replies.
 */
public class FeedbackApi extends BaseApi {
    public void submit(String content, BusinessCallback<FeedbackMsg> callback) {
        ApiRequest request = new ApiRequest("velvofen.feedback.submit", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        // The message text travels inside the JSON postData under the key content.
        request.putParam("content", content);
        asyncRequest(request, FeedbackMsg.class, callback);
    }

    /**
     * The messages newer than lastTime (unix seconds), at most limit of them.
     */
    public void getFeedbackList(int lastTime, int limit, BusinessCallback<FeedbackMsgList> callback) {
        ApiRequest request = new ApiRequest("velvofen.feedback.list", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        // Both values go into postData unconverted, so they are serialised as JSON numbers.
        request.putParam("lastTime", lastTime);
        request.putParam("limit", limit);
        // An answer that does not parse as FeedbackMsgList reaches the callback as a failure.
        asyncRequest(request, FeedbackMsgList.class, callback);
    }
}
