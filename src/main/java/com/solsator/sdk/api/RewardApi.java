/*
 * Wraps two reward calls. Each builds a session-bound ApiRequest with caching switched off and
 * passes it to asyncRequest, which decodes the reply into RewardHistory or Space for the callback.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.RewardHistory;
import com.solsator.sdk.model.Space;

public class RewardApi extends BaseApi {
    public void getRewardHistory(int offset, int limit, BusinessCallback<RewardHistory> businessCallback) {
        // The history call uses version 2.0, while the inviter call below uses 1.0.
        ApiRequest apiRequest = new ApiRequest("velvofen.user.reward.history", "2.0");
        apiRequest.addParam("offset", Integer.valueOf(offset));
        apiRequest.addParam("limit", Integer.valueOf(limit));
        apiRequest.setSessionRequired(true);
        // Caching is disabled explicitly here, unlike the cache-first reads in CaptionApi.
        apiRequest.setCacheEnabled(false);
        asyncRequest(apiRequest, RewardHistory.class, businessCallback);
    }

    public void getRewardInviter(String rewardCode, BusinessCallback<Space> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.user.reward.inviter", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.setCacheEnabled(false);
        // The reward code goes through unchanged; nothing here checks for null or empty values.
        apiRequest.addParam("rewardCode", rewardCode);
        asyncRequest(apiRequest, Space.class, businessCallback);
    }
}
