package com.solsator.sdk.business;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStory;

/**
 * The user's own shares as whole stories, page by page.
 */
public class ShareBusiness extends BaseApi {
    /**
     * Items are read from the "list" field and the total count from "total".
     */
    public void getMyShares(int offset, int limit, BusinessCallback<PageList<PhotoStory>> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.my", "2.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        asyncPageList(request, PhotoStory.class, "list", "total", callback);
    }
}
