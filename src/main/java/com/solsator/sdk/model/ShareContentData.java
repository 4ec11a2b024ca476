/*
 * Holds a ShareContent together with an optional Photo and lets the pair travel between Android
 * components as a Parcelable. The three type checks compare the content's type against constants
 * on ShareContent and return false when no content is set. The parcel constructor reads the two
 * fields in the order writeToParcel writes them, and CREATOR builds instances through that
 * constructor.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsator.sdk.provider.model.Photo;

public class ShareContentData implements Parcelable {

    public ShareContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    private ShareContent shareContent;
    private Photo photo;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    /**
     * Each type check first guards against a null shareContent, so an empty instance reports false
     * for image, text and title alike.
     */
    public boolean isImage() {
        return shareContent != null && ShareContent.TYPE_IMG.equals(
                shareContent.getType());
    }

    public boolean isTxt() {
        return shareContent != null && ShareContent.TYPE_TXT.equals(
                shareContent.getType());
    }

    public boolean isTitle() {
        return shareContent != null && ShareContent.TYPE_TITLE.equals(
                shareContent.getType());
    }

    public ShareContentData() {
    }

    protected ShareContentData(Parcel in) {
        // Reading shareContent before photo must mirror writeToParcel; swapping either side would
        // unpack each value into the other field.
        shareContent = in.readParcelable(ShareContent.class.getClassLoader());
        photo = in.readParcelable(Photo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shareContent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(photo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator<ShareContentData> CREATOR = new Creator<ShareContentData>() {
        @Override
        public ShareContentData createFromParcel(Parcel in) {
            return new ShareContentData(in);
        }

        @Override
        public ShareContentData[] newArray(int size) {
            return new ShareContentData[size];
        }
    };
}
