/*
 * Models a photo album as a Parcelable value: createAlbum builds a new one with a generated id and
 * a creation time in seconds, and the setters fill in the rest. Instances cross component or
 * process boundaries through Parcel, where writeToParcel and CREATOR must handle the same five
 * fields in the same order: albumId, albumName, gmtCreate, cover, photoNums.
 */
package com.solsator.sdk.provider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsator.sdk.util.Md5Utils;

public class Album implements Parcelable {
	public static final String DEFAULT_ALBUM_ID_ALL = "all";
	public static final String DEFAULT_ALBUM_ID_FAVOR = "favor";
	public static final String DEFAULT_ALBUM_ID_HIDE = "hidden";
	public static final String DEFAULT_ALBUM_ID_ADD = "add";
	public static final String DEFAULT_ALBUM_ID_SDCARD = "sdcard";
	public static final String DEFAULT_ALBUM_ID_VIDEO = "video";
	public static final String DEFAULT_ALBUM_ID_SIDE = "side";
	public static final String DEFAULT_ALBUM_ID_QUATRAIN = "quatrain";
	private String albumId;
	private String albumName;
	private int gmtCreate;
	private String cover;
	private int photoNums = 0;

	public static Album createAlbum(String name) {
		Album album = new Album();

		album.setAlbumName(name);
		album.setAlbumId(createAlbumId());
		// Seconds since the epoch, truncated to int; for example 1700000000123 ms becomes
		// 1700000000.
		album.setGmtCreate((int) (System.currentTimeMillis() / 1000));

		return album;
	}

	/**
	 * Hashes the current milliseconds, an underscore and a random double in [0, 10000), so two
	 * albums created in the same millisecond still hash different input.
	 */
	private static String createAlbumId() {
		return Md5Utils.md5Short16(System.currentTimeMillis() + "_"
				+ Math.random() * 10000);
	}

	/**
	 * Adds one to the count, which starts at 0 and is overwritten by setPhotoNums.
	 */
	public void addPhotoNums() {
		photoNums++;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getCover() {
		return cover;
	}

	public int getGmtCreate() {
		return gmtCreate;
	}

	public int getPhotoNums() {
		return photoNums;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setGmtCreate(int gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setPhotoNums(int nums) {
		this.photoNums = nums;
	}

	@Override
	public String toString() {
		// Leaves out cover and photoNums.
		return "{albumId=" + albumId + ", albumName=" + albumName
				+ ", gmtCreate=" + gmtCreate + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeInt(gmtCreate);
		dest.writeString(cover);
		dest.writeInt(photoNums);
	}

	public static final Creator<Album> CREATOR = new Creator<Album>() {

		@Override
		public Album createFromParcel(Parcel source) {
			Album album = new Album();
			album.setAlbumId(source.readString());
			album.setAlbumName(source.readString());
			album.setGmtCreate(source.readInt());
			album.setCover(source.readString());
			album.setPhotoNums(source.readInt());
			return album;
		}

		@Override
		public Album[] newArray(int size) {
			// A negative size is clamped to 0 rather than throwing NegativeArraySizeException.
			return new Album[Math.max(size, 0)];
		}

	};
}
