/*
 * Extends Photo with a thumbnail address, an image address, a save status and a percent, and
 * carries all of them through an Android Parcel. writeToParcel writes the superclass fields first
 * and then the four extra fields. The CREATOR hands the new bean and the parcel to
 * createFromParcelPhoto before reading the four extras in the same order.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsator.sdk.provider.model.Photo;

public class SdcardPhotoBean extends Photo implements Parcelable {

	/**
	 * These are the values meant for status; setStatus accepts any int, so nothing keeps status
	 * within 0 to 2.
	 */
	public static final int STATUS_UNSVAE = 0;
	public static final int STATUS_SAVE_SUCCESS = 1;
	public static final int STATUS_SAVING = 2;

	public static final Parcelable.Creator<SdcardPhotoBean> CREATOR = new Parcelable.Creator<SdcardPhotoBean>() {

		@Override
		public SdcardPhotoBean createFromParcel(Parcel source) {
			SdcardPhotoBean bean = new SdcardPhotoBean();
			SdcardPhotoBean.createFromParcelPhoto(bean, source);
			bean.thumbUrl = source.readString();
			bean.imageUrl = source.readString();
			bean.status = source.readInt();
			bean.percent = source.readInt();
			return bean;
		}

		@Override
		public SdcardPhotoBean[] newArray(int size) {
			return new SdcardPhotoBean[size];
		}
	};
	private int status;
	private int percent;
	private String thumbUrl;
	private String imageUrl;

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the percent
	 */
	public int getPercent() {
		return percent;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * @return the thumbUrl
	 */
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param percent
	 *            the percent to set
	 */
	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param thumbUrl
	 *            the thumbUrl to set
	 */
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * The order of the four writes after the superclass call must match the reads in
	 * CREATOR.createFromParcel: thumbUrl, imageUrl, status, percent.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(thumbUrl);
		dest.writeString(imageUrl);
		dest.writeInt(status);
		dest.writeInt(percent);
	}

}
