package com.solsator.sdk;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.http.BusinessRequest;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of the business API: its method name and version, the business params that travel as
 * one JSON form field "postData", and the flags that choose the common params sent with it.
 */
public class ApiRequest implements BusinessRequest.BusinessRequestSource {

    private final String apiName;
    private final String version;
    private final JSONObject postData = new JSONObject();
    private boolean sessionRequired = true;
    private boolean locationRequired;
    private boolean needAz;
    private boolean cacheable;
    private Object defaultData;
    private String token;
    private String apiUrl;

    public ApiRequest(String apiName) {
        this(apiName, "1.0");
    }

    public ApiRequest(String apiName, String version) {
        this.apiName = apiName;
        this.version = version;
    }

    public String getApiName() {
        return apiName;
    }

    public void setSessionRequired(boolean sessionRequired) {
        this.sessionRequired = sessionRequired;
    }

    public void setNeedSession(boolean needSession) {
        setSessionRequired(needSession);
    }

    public void setLocationRequired(boolean locationRequired) {
        this.locationRequired = locationRequired;
    }

    /**
     * Sends the call to the AZ (US) service whatever region the user is on.
     */
    public void setNeedAz(boolean needAz) {
        this.needAz = needAz;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        setCacheable(cacheEnabled);
    }

    /**
     * Volley hands a cached answer that is due for refresh over before it asks the server again,
     * so a cache-first call is a cached call.
     */
    public void setCacheFirst(boolean cacheFirst) {
        if (cacheFirst) {
            setCacheable(true);
        }
    }

    /**
     * The result given to the failure callback, for callers that show something without the
     * server.
     */
    public void setDefaultData(Object defaultData) {
        this.defaultData = defaultData;
    }

    public Object getDefaultData() {
        return defaultData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setPostData(JSONObject data) {
        postData.putAll(data);
    }

    public void putParam(String key, Object value) {
        postData.put(key, value);
    }

    public void addParam(String key, Object value) {
        putParam(key, value);
    }

    public void addBusinessParam(String key, Object value) {
        putParam(key, value);
    }

    /**
     * The params every call carries, whatever its business params.
     */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appVersion", SolsatorSdk.appVersion);
        params.put("osSystem", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceIdUtil.getDeviceId(SolsatorSdk.appContext));
        params.put("lang", CoordinateValidator.getLanguage());
        params.put("ttid", SolsatorSdk.channel);
        params.put("time", SolsatorSdk.getServerTimestamp());
        if (locationRequired) {
            Location location = SolsatorSdk.getLocation();
            if (location != null) {
                params.put("lon", String.valueOf(location.getLongitude()));
                params.put("lat", String.valueOf(location.getLatitude()));
            }
        }
        if (sessionRequired && SolsatorSdk.currentUser != null
                && SolsatorSdk.currentUser.getSessionToken() != null) {
            params.put("sid", SolsatorSdk.currentUser.getSessionToken());
        }
        return params;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        Map<String, String> params = getCommonParams();
        params.put("a", apiName);
        params.put("v", version);
        if (token != null) {
            params.put("token", token);
        }
        params.put("postData", JSON.toJSONString(postData));
        return params;
    }

    /**
     * The form body of this call, for a page that posts it itself.
     */
    public String buildRequestData() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : getExtraHeaders().entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    @Override
    public String getUrl() {
        if (apiUrl != null) {
            return apiUrl;
        }
        return needAz ? SolsatorSdk.usApiUrl : SolsatorSdk.getApiUrl();
    }

    @Override
    public boolean shouldCache() {
        return cacheable;
    }

    /**
     * Calls change data on the server, so one that met a server error is not sent again.
     */
    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
