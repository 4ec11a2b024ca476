/*
 * Static handlers that answer page JavaScript by running a named callback in the WebView through
 * loadUrl. They pass device info, photo names, photo details, a photo URL, photo metadata or built
 * API request data. Photo data comes from PhotoCache. The list handlers also fill PhotoJsBridge's
 * shared name map, so later lookups there and in LoadImageQueue hit it. queueImageLoad hands work
 * to LoadImageQueue, whose callback arrives later. sendPhotoUrl and sendPhotoInfo return without
 * calling back when the name or photo is missing, so the page gets no reply.
 */
package me.velvofen.about.bridge;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;

public class WebApiHandler {

    /**
     * Removes every cookie from the app-wide cookie store, affecting all WebViews.
     */
    public static void clearCookies() {
        CookieSyncManager.createInstance(VelvofenApp.instance);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public static void sendDeviceInfo(WebView webView, String callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The request is used only to read its common parameters; this method does not send
            // it.
            ApiRequest request = new ApiRequest("");
            request.setLocationRequired(true);
            request.setSessionRequired(true);
            Map<String, String> commonParams = request.getCommonParams();
            jsonObj.put("model", android.os.Build.MODEL);
            jsonObj.put("version", commonParams.get("appVersion"));
            jsonObj.put("os", commonParams.get("osSystem"));
            jsonObj.put("longitude", commonParams.get("lon"));
            jsonObj.put("latitude", commonParams.get("lat"));
            jsonObj.put("deviceID", commonParams.get("deviceId"));
            jsonObj.put("language", commonParams.get("lang"));
            jsonObj.put("channel", commonParams.get("ttid"));
            jsonObj.put("sessionID", commonParams.get("sid"));
            // The JSON object becomes the bare argument, e.g. cb({"model":...}). Missing common
            // parameters come back from Map.get as null.
            webView.loadUrl("javascript:" + callback + "(" + jsonObj.toString() + ")");
        } catch (JSONException e) {
            webView.loadUrl("javascript:" + callback + "(null)");
        }
    }

    public static void callWithText(WebView webView, String callback, String text) {
        Logger.debug("WebViewManager", text);
        // The text goes between single quotes as it is, e.g. cb('hello').
        webView.loadUrl("javascript:" + callback + "('" + text + "')");
    }

    public static void sendPhotoUrl(WebView webView, String callback, Map<String, String> urlParams) {
        String photoName = urlParams.get("name");
        String style = urlParams.get("style");
        Photo photo = PhotoCache.getInstance().findPhotoByName(photoName);
        if (photo == null)
            return;
        // The URL is built from the photo's cloud key, the requested style and the photo type.
        String requestUrl = ImageUrlBuilder.buildUrl(photo.getCloudKey(), style, photo.getType());
        webView.loadUrl("javascript:" + callback + "('" + requestUrl + "')");
    }

    /**
     * Lists only non-video photos whose getIndexSync is 1. i counts accepted entries only, so the
     * array has no gaps: visible [video, A with 1, B with 0] gives ["A"].
     */
    public static void sendPhotoNames(WebView webView, String callback) {
        JSONArray result = new JSONArray();
        ArrayList<Photo> photoArrayList = PhotoCache.getInstance().listVisible();
        if (photoArrayList != null) {
            int i = 0;
            for (Photo photo : photoArrayList) {
                if (!Photo.isVideo(photo) && photo.getIndexSync() == 1) {
                    String name = photo.getName();
                    PhotoJsBridge.mPhotoHashMap.put(name, photo);
                    result.add(i, name);
                    i += 1;
                }
            }
        }
        webView.loadUrl("javascript:" + callback + "(" + result.toString() + ")");
    }

    /**
     * Enqueueing before start matters: start does nothing if a chain is already running, and that
     * chain pops the new request when it reaches it.
     */
    public static void queueImageLoad(WebView webView, String callback, Map<String, String> urlParams) {
        String photoName = urlParams.get("name");
        String style = urlParams.get("style");
        Logger.debug("LoadImageQuery", photoName);
        LoadImageQueue.LoadRequest loadRequest = LoadImageQueue.LoadRequest.create(photoName, style, webView, callback);
        if (loadRequest == null) {
            Logger.debug("LoadImageQuery", "loadImageInfo is null");
            return;
        }
        LoadImageQueue.getInstance().enqueue(loadRequest);
        LoadImageQueue.getInstance().start();
    }

    /**
     * Unlike sendPhotoNames, includes every visible photo, videos too. Each entry is an object
     * whose values are all strings, e.g. {"type":"1","name":"A","length":"2048","isUpload":"0"}.
     */
    public static void sendPhotoDetails(WebView webView, String callback) {
        JSONArray result = new JSONArray();
        ArrayList<Photo> photoArrayList = PhotoCache.getInstance().listVisible();
        int i = 0;
        if (photoArrayList != null) {
            for (int j = 0, count = photoArrayList.size(); j < count; j++) {
                Photo photo = photoArrayList.get(j);
                String name = photo.getName();
                int type = photo.getType();
                int size = photo.getSize();
                int isUpload = photo.getIndexSync();
                HashMap<String, String> lastPhotoData = new HashMap<>();
                lastPhotoData.put("type", String.valueOf(type));
                lastPhotoData.put("name", name);
                lastPhotoData.put("length", String.valueOf(size));
                lastPhotoData.put("isUpload", String.valueOf(isUpload));
                PhotoJsBridge.mPhotoHashMap.put(name, photo);
                result.add(i, lastPhotoData);

                i += 1;
            }
        }
        webView.loadUrl("javascript:" + callback + "(" + result.toString() + ")");
    }


    public static void sendPhotoInfo(WebView webView, String callback, Map<String, String> urlParams) {
        String photoName = urlParams.get("name");
        if (photoName == null)
            return;
        Photo photo = PhotoCache.getInstance().findPhotoByName(photoName);
        if (photo == null)
            return;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cloudKey", photo.getCloudKey());
            jsonObj.put("latitude", photo.getLatitude());
            jsonObj.put("longitude", photo.getLongitude());
            jsonObj.put("filter", photo.getFilter());
            jsonObj.put("time", String.valueOf(photo.getDate()));
            // The callback gets the name and the object, e.g. cb('A',{"cloudKey":...}). In the
            // failure branch it gets only null.
            webView.loadUrl("javascript:" + callback + "('" + photoName + "'," + jsonObj.toString() + ")");
        } catch (JSONException e) {
            webView.loadUrl("javascript:" + callback + "(null)");
        }
    }


    /**
     * Builds a session request for the given method and version, with the page's token and H5 URL.
     * postData is attached only when it parses to a non-empty JSON object. The built request data
     * is returned to the page as a single-quoted string.
     */
    public static void sendPostRequest(WebView webView, String callback, Map<String, String> urlParams) {
        String h5Token = urlParams.get("h5Token");
        String method = urlParams.get("method");
        String version = urlParams.get("v");
        String postData = urlParams.get("postData");
        ApiRequest request = new ApiRequest(method, version);
        request.setSessionRequired(true);
        request.setToken(h5Token);
        if (postData != null) {
            JSONObject jsonData = JSONObject.parseObject(postData);
            if (jsonData != null && !jsonData.isEmpty()) {
                request.setPostData(jsonData);
            }
        }
        request.setApiUrl(SolsatorSdk.getH5Url());
        String requestData = request.buildRequestData();
        webView.loadUrl("javascript:" + callback + "('" + requestData + "')");
    }
}
