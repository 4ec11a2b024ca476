/*
 * Holds one piece of shared content (an image key, a text and a type string) and passes it through
 * an Android Parcel. The CREATOR delegates to the protected Parcel constructor, which reads the
 * three strings in the same order that writeToParcel writes them.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容
 *
 */
public class ShareContent implements Parcelable {

    /**
     * These are candidate values for type; setType accepts any string, including null.
     */
    public static final String TYPE_IMG = "img";
    public static final String TYPE_TXT = "txt";
    public static final String TYPE_TITLE = "title";

    public static final Creator<ShareContent> CREATOR = new Creator<ShareContent>() {
        @Override
        public ShareContent createFromParcel(Parcel parcel) {
            return new ShareContent(parcel);
        }

        @Override
        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }
    };

    // 图片标识
    private String cloudKey;

    // 文字内容
    private String text;

    // 内容类型
    private String type;

    public ShareContent() {
        super();
    }

    /**
     * The reads must follow the write order cloudKey, text, type; swapping two reads would put one
     * field's value into another without any error.
     */
    protected ShareContent(Parcel parcel) {
        cloudKey = parcel.readString();
        text = parcel.readString();
        type = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCloudKey() {
        return cloudKey;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cloudKey);
        parcel.writeString(text);
        parcel.writeString(type);
    }

}
