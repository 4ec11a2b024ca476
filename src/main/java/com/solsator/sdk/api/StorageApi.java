/*
 * Wraps the storage, album and user-data sync endpoints of the remote API. Each method builds an
 * ApiRequest from a method name and version, requires a session, adds its arguments as named
 * parameters and hands the request to an inherited async helper with the caller's callback.
 * Methods that give no result class get a raw JSONObject. The array variants join their keys into
 * one comma-separated string and delegate to their single-key counterparts, which send that string
 * as cloudKeys. Only getExtraInfo and getImageSizes mark their requests cacheable; every other
 * request built here disables caching.
 */
package com.solsator.sdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.CameraRollInfo;
import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.model.SyncAlbumData;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.model.SyncPhotoData;

import java.util.ArrayList;

public class StorageApi extends BaseApi {
    /**
     * Fetches one page of stored items. isRevert is always sent as 1, so callers cannot change it.
     */
    public void getStorageList(int offset, int limit, BusinessCallback<SyncPhotoData> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.get.list", "3.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("limit", limit);
        request.putParam("offset", offset);
        request.putParam("isRevert", 1);
        asyncRequest(request, SyncPhotoData.class, callback);
    }

    /**
     * Pages through items keyed on a time value, which is sent as date. order is fixed at 1, and
     * offset and limit are passed through as given.
     */
    public void getStorageSyncList(long time, int offset, int limit, BusinessCallback<SyncPhotoData> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.get.list.sync", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("date", time);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        request.putParam("order", 1);
        asyncRequest(request, SyncPhotoData.class, callback);
    }

    /**
     * cameraRollInfo must be non-null, because its totals are read directly. The localAblum values
     * are totals minus imported amounts: 500 total items with 120 imported gives localAblumNum
     * 380, and sizes are worked out the same way in bytes. The imported figures go out unchanged
     * as the localVelvofen fields. The cloud and sync fields, localSpaceProportion,
     * localStorageNums and data are always sent as -1, whatever the inputs.
     */
    public void syncUserData(long localStorageSpace, long systemLeftSpace, CameraRollInfo cameraRollInfo, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.data.sync", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        long importSize = cameraRollInfo.getImportSize();
        long importNums = cameraRollInfo.getImportNums();
        request.putParam("localAblumNum", cameraRollInfo.getTotalNums() - cameraRollInfo.getImportNums());
        request.putParam("localAblumSpace", cameraRollInfo.getTotalSize() - cameraRollInfo.getImportSize());
        request.putParam("localVelvofenSpace", importSize);
        request.putParam("localVelvofenNum", importNums);
        request.putParam("localSystemLeftSpace", systemLeftSpace);
        request.putParam("cloudStorageNums", -1);
        request.putParam("cloudUseSpace", -1);
        request.putParam("cloudAvaSpace", -1);
        request.putParam("localStorageSpace", localStorageSpace);
        request.putParam("localSpaceProportion", -1);
        request.putParam("syncDoneStorages", -1);
        request.putParam("waitSyncStorages", -1);
        request.putParam("localStorageNums", -1);
        request.putParam("data", -1);
        asyncRequest(request, callback);
    }

    /**
     * Requests album data for the given time, sent as date, and parses the response into
     * SyncAlbumData.
     */
    public void getAlbumSync(long time, BusinessCallback<SyncAlbumData> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.getlist.sync", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("date", time);
        asyncRequest(request, SyncAlbumData.class, callback);
    }

    public void getVideoPresignedUrl(String cloudKey, int syncStatus, String type, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.video.presignedurl", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("cloudkey", cloudKey);
        request.putParam("type", type);
        // syncStatus is converted to its decimal text and sent as storageType; for example, 2
        // becomes "2".
        request.putParam("storageType", String.valueOf(syncStatus));
        asyncRequest(request, callback);
    }

    /**
     * Although the parameter is named for one key, its value goes out as cloudKeys, so a
     * comma-joined string from deleteStorages carries several keys in one request.
     */
    public void deleteStorage(String cloudKey, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.delete", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("cloudKeys", cloudKey);
        asyncRequest(request, callback);
    }

    public void signUpload(String cloudKey, String type, String method, String businessId, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.upload.sign", "2.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("cloudkey", cloudKey);
        request.putParam("type", type);
        request.putParam("method", method);
        // biz is added only when businessId is non-null and non-empty, so a missing id leaves the
        // parameter out instead of sending an empty value.
        if (!TextUtils.isEmpty(businessId)) {
            request.putParam("biz", businessId);
        }
        asyncRequest(request, callback);
    }

    public void favStorage(String cloudKey, boolean favorite, BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.fav", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("cloudKeys", cloudKey);
        // The flag goes out as the text "true" or "false", not as a boolean value.
        request.putParam("isFav", favorite ? "true" : "false");
        asyncRequest(request, callback);
    }

    public void deleteStorages(String[] cloudKeys, BusinessCallback<JSONObject> callback) {
        // Joining {"a","b"} gives "a,b", so all keys go in one request; an empty array joins to an
        // empty string.
        deleteStorage(TextUtils.join(",", cloudKeys), callback);
    }

    public void favStorages(String[] cloudKeys, boolean favorite, BusinessCallback<JSONObject> callback) {
        favStorage(TextUtils.join(",", cloudKeys), favorite, callback);
    }

    /**
     * Takes the same parameters as getAlbumRelationList; only the method name differs, and both
     * parse their responses into SyncAlbumRelationData.
     */
    public void getAlbumRelationSync(long time, int offset, int limit, BusinessCallback<SyncAlbumRelationData> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.relation.sync", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("date", time);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        asyncRequest(request, SyncAlbumRelationData.class, callback);
    }

    public void getExtraInfo(String cloudKey, BusinessCallback<ArrayList<ExtraInfo>> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.get.extraInfo", "1.0");
        request.setNeedSession(true);
        // This is one of only two cacheable requests in this class. The response is parsed as a
        // list of ExtraInfo rather than as a single object.
        request.setCacheable(true);
        request.putParam("cloudKeys", cloudKey);
        asyncArrayList(request, ExtraInfo.class, callback);
    }

    /**
     * Hides or unhides the items named in cloudKeys, sending the flag as the text "true" or
     * "false". The response is parsed as a Boolean.
     */
    public void setHidden(String cloudKey, boolean hidden, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.opt.hidden", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("cloudKeys", cloudKey);
        request.putParam("hidden", hidden ? "true" : "false");
        asyncRequest(request, Boolean.class, callback);
    }

    public void setHiddenAll(String[] cloudKeys, boolean hidden, BusinessCallback<Boolean> callback) {
        setHidden(TextUtils.join(",", cloudKeys), hidden, callback);
    }

    public void getAlbumRelationList(long time, int offset, int limit, BusinessCallback<SyncAlbumRelationData> callback) {
        ApiRequest request = new ApiRequest("velvofen.album.relation.getlist", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("date", time);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        asyncRequest(request, SyncAlbumRelationData.class, callback);
    }

    /**
     * Also cacheable. cloudKey is sent as cloudKeys, the same parameter the array variants fill
     * with a comma-joined string, and the response is parsed into a list of ImageSize.
     */
    public void getImageSizes(String cloudKey, BusinessCallback<ArrayList<ImageSize>> callback) {
        ApiRequest request = new ApiRequest("velvofen.storage.get.size", "1.0");
        request.setNeedSession(true);
        request.setCacheable(true);
        request.putParam("cloudKeys", cloudKey);
        asyncArrayList(request, ImageSize.class, callback);
    }
}
