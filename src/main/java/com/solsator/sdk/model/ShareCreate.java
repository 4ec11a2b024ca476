/*
 * Carries a share URL and a share id as plain accessors, with no checks or derived values; each
 * stays null until set.
 */
package com.solsator.sdk.model;

public class ShareCreate {
    private String shareurl;
    private String shareId;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
}
