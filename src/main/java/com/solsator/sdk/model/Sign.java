/*
 * Collects the values for signing a request (method, type, size, MD5, date and signature) and
 * turns them into a header map through _getMeta. The factory methods fix the method to POST or PUT
 * and set the type; the other fields are filled by setters before _getMeta is called.
 */
package com.solsator.sdk.model;

import java.util.HashMap;
import java.util.Map;

public class Sign {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";

    /**
     * POST签名
     * @param type 作用类型
     * @return 签名
     */
    public static Sign newPostSign(String type) {
        Sign sign = new Sign();
        sign.setType(type);
        sign.setMethod(METHOD_POST);
        return sign;
    }

    public static Sign newPutSign(String type){
        Sign sign = new Sign();
        sign.setType(type);
        sign.setMethod(METHOD_PUT);
        return sign;
    }

    private String date;
    private String expires;
    /**
     * Defaults to PUT, so an instance built with the plain constructor matches newPutSign's method
     * until setMethod changes it.
     */
    private String method = "PUT";

    private String resource;
    private String sign;

    private String size;
    private String type;
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }


    /**
     * 仅供内部使用。
     * @return map with meta
     */
    public Map<String, String> _getMeta(){
        // A new HashMap on each call, so callers can add to it without affecting later calls;
        // size, type and MD5 headers appear only when set.
        Map<String, String> meta = new HashMap<>();
        if (size != null){
            meta.put("Content-Length", size);
        }

        if (type != null){
            meta.put("Content-Type", type);
        }

        if (md5 != null){
            meta.put("Content-MD5", md5);
        }
        // Authorization and Date are always put, even when null, so the map holds those keys with
        // null values if sign or date was never set; HashMap accepts null values.
        meta.put("Authorization", sign);
        meta.put("Date", date);

        return meta;
    }
}
