/*
 * Holds one shared item: its type, owner, place, text, counters, timestamps and display flags. The
 * type string decides the media kind, and isImage and isVideo test it against the type constants.
 * Every other field is stored and returned unchanged.
 */
package com.solsator.sdk.model;

import android.text.TextUtils;

import java.util.HashMap;

public class MyShareData {
    
    /**
     * The three values the type field is compared with; "txt" has no test method of its own, so a
     * text share answers false to both isImage and isVideo.
     */
    public static final String TYPE_TEXT = "txt";
    public static final String TYPE_IMAGE = "img";
    public static final String TYPE_VIDEO = "video";
    
    /**
     * A single string; this class does not split it into latitude and longitude.
     */
    private String coordinate;//  坐标
    private String cloudKey;
    private String type;//       分享类型 txt img video
    private int    attribute;
    private String uid;//        用户唯一标识
    /**
     * Plain int with no link in this class to speedSize or mapSpeedImageSize.
     */
    private int    isSpeed;
    private int    imageType;
    private String describe;//    描述
    private String position;//    地址
    private int    id;
    private String shareId;
    private int    praise;
    /**
     * Timestamps are kept as strings here, unlike the long gmtCreate in Order, so no parsing or
     * comparison happens in this class.
     */
    private String gmtCreate;
    private String gmtModified;
    private int    status;
    private boolean isShow;
    private String takeDay;  //拍摄日期
    private String speedSize;
    private int order;
    /**
     * Stored by reference; the map passed to the setter is the one the getter returns, so edits
     * through either are shared.
     */
    private HashMap<String, String> mapSpeedImageSize;

    /**
     * Flag with no logic here; setTemp and isTemp only store and return it.
     */
    private boolean isTemp;
	
    public int getAttribute() {
        return attribute;
    }
    public String getCloudKey() {
        return cloudKey;
    }
    public String getCoordinate() {
        return coordinate;
    }
    public String getDescribe() {
        return describe;
    }
    public String getGmtCreate() {
        return gmtCreate;
    }
    public String getGmtModified() {
        return gmtModified;
    }
    public int getId() {
        return id;
    }
    public int getImageType() {
        return imageType;
    }
    public int getIsSpeed() {
        return isSpeed;
    }
    public HashMap<String, String> getMapSpeedImageSize() {
        return mapSpeedImageSize;
    }
    public int getOrder() {
        return order;
    }
    public String getPosition() {
        return position;
    }
    public int getPraise() {
        return praise;
    }
    
    public String getShareId() {
        return shareId;
    }
    public String getSpeedSize() {
        return speedSize;
    }
    public int getStatus() {
        return status;
    }
    public String getTakeDay() {
        return takeDay;
    }
    public String getType() {
        return type;
    }
    public String getUid() {
        return uid;
    }
    public boolean isImage() {
        // TextUtils.equals treats two nulls as equal and one null as unequal, so a null type gives
        // false. "img" gives true, and "IMG" gives false because the match is case sensitive.
        return TextUtils.equals(TYPE_IMAGE, type);
    }
    public boolean isShow() {
        return isShow;
    }
    public boolean isTemp() {
        return isTemp;
    }
    public boolean isVideo() {
        return TextUtils.equals(TYPE_VIDEO, type);
    }
    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }
    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }
    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
    public void setDescribe(String describe) {
        this.describe = describe;
    }
    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
    public void setIsSpeed(int isSpeed) {
        this.isSpeed = isSpeed;
    }
    public void setMapSpeedImageSize(HashMap<String, String> mapSpeedImageSize) {
        this.mapSpeedImageSize = mapSpeedImageSize;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public void setPraise(int praise) {
        this.praise = praise;
    }
    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
    /**
     * Setter names drop the "is" prefix (setShow, setTemp) while the getters keep it (isShow,
     * isTemp).
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
    public void setSpeedSize(String speedSize) {
        this.speedSize = speedSize;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setTakeDay(String takeDay) {
        this.takeDay = takeDay;
    }
    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
	
}
