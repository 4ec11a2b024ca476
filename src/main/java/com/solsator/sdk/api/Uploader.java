package com.solsator.sdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Photo;

/**
 * Tells the server about a photo whose file has been uploaded, so that it joins the user's
 * library there. The listener hears each answer.
 */
public class Uploader extends BaseApi {

    private BusinessCallback<JSONObject> listener;

    public void setListener(BusinessCallback<JSONObject> listener) {
        this.listener = listener;
    }

    /**
     * albumId, when not empty, also puts the photo in that album.
     */
    public void upload(Photo photo, String albumId) {
        ApiRequest request = new ApiRequest("velvofen.storage.add", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        request.putParam("cloudKey", photo.getCloudKey());
        request.putParam("name", photo.getName());
        request.putParam("date", photo.getDate());
        request.putParam("day", photo.getDay());
        request.putParam("size", photo.getSize());
        request.putParam("type", photo.getType());
        request.putParam("from", photo.getFrom());
        request.putParam("filter", photo.getFilter());
        request.putParam("latitude", photo.getLatitude());
        request.putParam("longitude", photo.getLongitude());
        if (!TextUtils.isEmpty(albumId)) {
            request.putParam("albumId", albumId);
        }
        asyncRequest(request, listener);
    }
}
