/*
 * Carries an update check result: a level, a message, a url, a version and an eTag, all set and
 * read through plain accessors with no checks. The level constants run from 0 for no update to 3.
 */
package com.solsator.sdk.model;

public class Update {

    public static final int NO_UPDATE_LEVEL = 0;//无更新

    public static final int UPDATE_LEVEL = 1;//普通更新

    public static final int UPDATE_LEVEL_FORCE = 2;// 强制更新

    public static final int UPDATE_LEVEL_ABOUT = 3;//关于

    /**
     * A boxed Integer, so it is null until set; unboxing it to compare with the int level
     * constants throws a NullPointerException in that case.
     */
    private Integer upgradeLevel;

    private String message;

    private String url;

    private String version;

    private String eTag;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getUpgradeLevel() {
        return upgradeLevel;
    }

    public void setUpgradeLevel(Integer upgradeLevel) {
        this.upgradeLevel = upgradeLevel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

}
