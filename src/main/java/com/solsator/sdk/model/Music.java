/*
 * Bean that implements Parcelable so it can be passed between Android components. writeToParcel
 * writes the id, name and url in that order, and CREATOR reads them back in the same order into a
 * new instance.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享背景音乐, musicUrl为assets中的文件名
 */
public class Music implements Parcelable {
	private int musicId;
	private String musicName;
	private String musicUrl;

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match createFromParcel exactly; swapping the two writeString calls
		// would silently exchange name and url on the receiving side.
		dest.writeInt(musicId);
		dest.writeString(musicName);
		dest.writeString(musicUrl);
	}

	public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {

		@Override
		public Music createFromParcel(Parcel source) {
			Music music = new Music();
			music.musicId = source.readInt();
			music.musicName = source.readString();
			music.musicUrl = source.readString();
			return music;
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};
}
