/*
 * Plain mutable holder for one share record, with one getter and setter per field and no checks in
 * between. Each getter returns exactly what its setter last stored, so the String fields read as
 * null and the int counters as 0 until something sets them.
 */
package com.solsator.sdk.model;

public class MyShare {
    private String id;
    /**
     * An int, so a count that was never set reads as 0, not as missing.
     */
    private int hits;
    private String title;
    private String cloudKey;
    private String shareUrl;
    /**
     * Like the other counters, this accepts any int, including negative values.
     */
    private int totalStorages;
    private int totalPraise;
    private String defaultImage;

    public String getCloudKey() {
        return cloudKey;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public int getHits() {
        return hits;
    }

    public String getId() {
        return id;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPraise() {
        return totalPraise;
    }

    public int getTotalStorages() {
        return totalStorages;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPraise(int totalPraise) {
        this.totalPraise = totalPraise;
    }

    public void setTotalStorages(int totalStorages) {
        this.totalStorages = totalStorages;
    }
}
