/*
 * Wraps the cloud album remote calls. Every method builds an ApiRequest with a fixed method name
 * at version 1.0, marks it as needing a session, and adds its arguments as business parameters. It
 * then passes the request and the caller's callback to the inherited asyncRequestBoolean, so each
 * outcome arrives asynchronously as a Boolean. The methods share no state and need no call order.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;

/**
 * 云相册接口
 *
 */
public class AlbumApi extends BaseApi {

    /***
     * 删除云相册
     */
    public void deleteAlbum(String albumId, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.delete", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("albumId", albumId);
        asyncRequestBoolean(request, callback);
    }

    /**
     * 添加云相册
     */
    public void addAlbum(String albumId,String albumName,BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.add", "1.0");
        request.setSessionRequired(true);
        // Of these five calls, only adding an album turns caching off explicitly; the others keep
        // whatever default ApiRequest has.
        request.setCacheable(false);
        request.addBusinessParam("albumId", albumId);
        request.addBusinessParam("albumName", albumName);
        asyncRequestBoolean(request, callback);
    }

    /**
     * 更新云相册
     */
    public void updateAlbum(String albumId,String albumName,BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.update", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("albumId", albumId);
        request.addBusinessParam("albumName", albumName);
        asyncRequestBoolean(request, callback);
    }

    /**
     * 云相册添加照片
     */
    public void addAlbumPics(String albumId, String cloudKeys, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.addPic", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("albumId", albumId);
        // Cloud keys travel as one string, unchanged, so any joining of several keys is the
        // caller's job; deleteAlbumPics sends them the same way.
        request.addBusinessParam("cloudKeys", cloudKeys);
        asyncRequestBoolean(request, callback);
    }

    /***
     * 从云相册删除照片
     */
    public void deleteAlbumPics(String albumId, String cloudKeys, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.deletePic", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("albumId", albumId);
        request.addBusinessParam("cloudKeys", cloudKeys);
        asyncRequestBoolean(request, callback);
    }
}
