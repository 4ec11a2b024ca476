package com.solsator.sdk.http;

import com.alibaba.fastjson.JSON;

/**
 * The answer of one business call, parsed by fastjson from the server's JSON:
 * {"status":"ok","result":...} or {"status":"error","errorCode":"...","errorMsg":"..."}, with the
 * optional cache hints shouldCache and expires (unix seconds).
 */
public class BusinessResponse {

    public static final String STATUS_OK = "ok";

    private String status;
    private String errorCode;
    private String errorMsg;
    private String result;
    private boolean shouldCache;
    private long expires;

    public BusinessResponse() {
    }

    public BusinessResponse(String errorCode, String errorMsg) {
        this.status = "error";
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResultCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return errorMsg;
    }

    public void setDescription(String description) {
        this.errorMsg = description;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResult() {
        return result;
    }

    /**
     * Keeps the result as JSON text whatever its JSON type, so a string result stays quoted and
     * parses back as a String.
     */
    public void setResult(Object result) {
        this.result = result == null ? null : JSON.toJSONString(result);
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    @Override
    public String toString() {
        return "BusinessResponse{status=" + status + ", errorCode=" + errorCode + ", errorMsg="
                + errorMsg + ", result=" + result + "}";
    }
}
