/*
 * Bundles what a shared page needs: a title, photos, share contents and several numeric options,
 * each stored by a plain setter. Whether the share is a quick shot is kept as text and turned into
 * a boolean only by isFast().
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public class H5ShareProperty {

    /**
     * Type codes for single and multi picture quick shots; nothing in this class reads them.
     */
    public static final int TYPE_QUICK_SINGLE_PIC = 7;//快拍
    public static final int TYPE_QUICK_MULTI_PIC = 8;//快拍
    /**
     * Text flag; only the exact string "1" counts as fast.
     */
    private String isFast;
    private int showOrigin;
    private int musicId;
    private int tpId;
    private int lbs;
    public static final String FAST = "1";//快拍类型

    private String title;
    private ArrayList<Photo> photos;
    private ArrayList<ShareContent> shareContents;
    public String getIsFast() {
        return isFast;
    }
    public int getLbs() {
        return lbs;
    }
    public int getMusicId() {
        return musicId;
    }
    public ArrayList<Photo> getPhotos() {
        return photos;
    }
    public ArrayList<ShareContent> getShareContents() {
        return shareContents;
    }
    public int getShowOrigin() {
        return showOrigin;
    }
    public String getTitle() {
        return title;
    }
    public int getTpId() {
        return tpId;
    }
    public boolean isFast() {
        // Calls equals on the constant, so a null isFast gives false rather than an exception; "1"
        // gives true, while "true" or " 1" give false.
        return FAST.equals(isFast);
    }
    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }
    public void setLbs(int lbs) {
        this.lbs = lbs;
    }
    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }
    public void setShareContents(ArrayList<ShareContent> shareContents) {
        this.shareContents = shareContents;
    }
    public void setShowOrigin(int showOrigin) {
        this.showOrigin = showOrigin;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTpId(int tpId) {
        this.tpId = tpId;
    }
}
