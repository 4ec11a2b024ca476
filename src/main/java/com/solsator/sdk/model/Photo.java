/*
 * Parcelable record for one image or video, holding text fields for names, keys, paths, day,
 * source, location and filter. It also holds boxed numbers for date, favourite flag, upload state,
 * size and type. The constants give the values used for source, type, favourite and upload state.
 * writeToParcel and CREATOR move the fields through a Parcel in the same fixed order: eight
 * strings, one long, then four ints.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable{

	/**
	 * Values stored in from.
	 */
	public static final String FROM_CAMERA = "camera";
	public static final String FROM_IMPORT = "import";

	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;

	public static final int FAV_NO = 0;
	public static final int FAV_YES = 1;

	/**
	 * Upload states in indexSync; Task reads them to choose which photos' cloud keys go into its
	 * requests.
	 */
	public static final int INDEXSYNC_UNUPLOAD = 0;
	public static final int INDEXSYNC_UPLOADED = 1;
	public static final int INDEXSYNC_UPLOADING = 2;
	public static final int INDEXSYNC_FILTER = 3;

	public static final int VALUE_OFF = 0;
	public static final int VALUE_ON = 1;

	/**
	 * The numeric fields start null until set; their setters take primitives, so any value set
	 * through a setter is non-null.
	 */
	String name;
	String cloudKey;
	String assetPath;
	String day;
	String from;
	String latitude;
	String longitude;
	String filter;
	Long date;
	Integer fav;
	Integer indexSync;
	Integer size;
	Integer type;


	public String getAssetPath() {
		return assetPath;
	}


	public String getCloudKey() {
		return cloudKey;
	}

	public Long getDate() {
		return date;
	}


	public String getDay() {
		return day;
	}


	public Integer getFav() {
		return fav;
	}

	public String getFilter() {
		return filter;
	}
	
	public String getFrom() {
		return from;
	}


	public Integer getIndexSync() {
		return indexSync;
	}

	/**
	 * fav is unboxed for the comparison, so a Photo whose fav was never set throws
	 * NullPointerException here instead of returning false.
	 */
	public boolean getIsFav(){
		return fav == FAV_YES;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	public String getName() {
		return name;
	}

	public Integer getSize() {
		return size;
	}

	public Integer getType() {
		return type;
	}
	
	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}


	public void setDate(Long date) {
		this.date = date;
	}


	public void setDay(String day) {
		this.day = day;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setFrom(String from) {
		this.from = from;
	}


	public void setIndexSync(int indexSync) {
		this.indexSync = indexSync;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// 0 tells Parcelable that no file descriptors are written.
		return 0;
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Creator<Photo>() {

		@Override
		public Photo createFromParcel(Parcel source) {
			Photo photo = new Photo();
			// Reads must follow the exact order of writeToParcel; swapping two reads of the same
			// type would put values into the wrong fields without any error.
			photo.name = source.readString();
			photo.cloudKey = source.readString();
			photo.assetPath = source.readString();
			photo.day = source.readString();
			photo.from = source.readString();
			photo.latitude = source.readString();
			photo.longitude = source.readString();
			photo.filter = source.readString();
			// The primitives read here are boxed into the fields, so a Photo rebuilt from a Parcel
			// always has non-null numbers.
			photo.date = source.readLong();
			photo.fav = source.readInt();
			photo.indexSync = source.readInt();
			photo.size = source.readInt();
			photo.type = source.readInt();
			return photo;
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(name);
		dest.writeString(cloudKey);
		dest.writeString(assetPath);
		dest.writeString(day);
		dest.writeString(from);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(filter);
		// date and the four Integer fields are unboxed on writing, so each must be set first or
		// writing throws NullPointerException.
		dest.writeLong(date);
		dest.writeInt(fav);
		dest.writeInt(indexSync);
		dest.writeInt(size);
		dest.writeInt(type);

	}
}
