/*
 * Holds one photo or video record in public fields. A record is filled from a Cursor through a
 * caller-supplied array of column indexes, copied field by field, or sent through a Parcel. The
 * static checks classify it by its type code. createFromParcelPhoto is kept apart from CREATOR so
 * a subclass can read these fields first and then its own. writeToParcel and createFromParcelPhoto
 * must list the fields in the same order.
 */
package com.solsator.sdk.provider.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片记录, 对应photos表的一行
 */
public class Photo implements Parcelable {

	public String name;
	public String cloudKey;
	public String day;
	public String filter;
	public String latitude;
	public String longitude;
	public String from;
	public String assetPath;
	public String sdkPath;
	public String snId;
	public int indexSync;
	public int fav;
	public int hidden;
	public int type;
	public int size;
	public long date;
	public int imageWidth;
	public int imageHeight;

	public Photo() {
	}

	/**
	 * Copies each field, so later changes to one object's fields never reach the other; the
	 * Strings are shared, which is harmless because they are immutable.
	 */
	public Photo(Photo p) {
		name = p.name;
		cloudKey = p.cloudKey;
		day = p.day;
		filter = p.filter;
		latitude = p.latitude;
		longitude = p.longitude;
		from = p.from;
		assetPath = p.assetPath;
		sdkPath = p.sdkPath;
		snId = p.snId;
		indexSync = p.indexSync;
		fav = p.fav;
		hidden = p.hidden;
		type = p.type;
		size = p.size;
		date = p.date;
		imageWidth = p.imageWidth;
		imageHeight = p.imageHeight;
	}

	/**
	 * idx holds the column indexes in the order of PhotoStore.columnIndexes.
	 */
	public Photo(int[] idx, Cursor c) {
		// Same as updateAllData; the cursor must already be on the wanted row.
		updateAllData(idx, c);
	}

	public void updateAllData(int[] idx, Cursor c) {
		// Each idx slot must hold the cursor column of the field read at that position; slot 14 is
		// the height and 15 the width. sdkPath and snId are not read and keep their earlier
		// values.
		name = c.getString(idx[0]);
		cloudKey = c.getString(idx[1]);
		day = c.getString(idx[2]);
		indexSync = c.getInt(idx[3]);
		filter = c.getString(idx[4]);
		latitude = c.getString(idx[5]);
		longitude = c.getString(idx[6]);
		size = c.getInt(idx[7]);
		date = c.getLong(idx[8]);
		fav = c.getInt(idx[9]);
		hidden = c.getInt(idx[10]);
		type = c.getInt(idx[11]);
		from = c.getString(idx[12]);
		assetPath = c.getString(idx[13]);
		imageHeight = c.getInt(idx[14]);
		imageWidth = c.getInt(idx[15]);
	}

	/**
	 * type 0 is an image, 1 and 2 are videos (2 for imported ones), 3 is a RAW image.
	 */
	public static boolean isVideo(Photo p) {
		return p.type == 1 || p.type == 2;
	}

	public static boolean isRaw(Photo p) {
		return p.type == 3;
	}

	/**
	 * RAW images count as images here, while isImageWithOutRaw accepts only type 0.
	 */
	public static boolean isImage(Photo p) {
		return p.type == 0 || p.type == 3;
	}

	public static boolean isImageWithOutRaw(Photo p) {
		return p.type == 0;
	}

	/**
	 * Bytes to the KB kept in size, e.g. 2048 gives 2.
	 */
	public static int formatSize(long bytes) {
		// Integer division truncates, so 1023 bytes gives 0 and 1536 gives 1.
		return (int) (bytes / 1024);
	}

	public String getAssetPath() {
		return assetPath;
	}

	public String getCloudKey() {
		return cloudKey;
	}

	public long getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	/**
	 * This getter and those for hidden, indexSync and type box an int field, so they never return
	 * null.
	 */
	public Integer getFav() {
		return fav;
	}

	public String getFilter() {
		return filter;
	}

	public String getFrom() {
		return from;
	}

	public Integer getHidden() {
		return hidden;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public Integer getIndexSync() {
		return indexSync;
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

	public String getSdkPath() {
		return sdkPath;
	}

	public int getSize() {
		return size;
	}

	public String getSnId() {
		return snId;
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

	public void setDate(long date) {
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

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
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

	public void setSdkPath(String sdkPath) {
		this.sdkPath = sdkPath;
	}

	public void setSize(long size) {
		this.size = (int) size;
	}

	public void setSnId(String snId) {
		this.snId = snId;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// 0 because none of the written fields is a file descriptor.
		return 0;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; subclasses call it before their own.
	 */
	public static void createFromParcelPhoto(Photo p, Parcel in) {
		p.name = in.readString();
		p.cloudKey = in.readString();
		p.day = in.readString();
		p.filter = in.readString();
		p.latitude = in.readString();
		p.longitude = in.readString();
		p.from = in.readString();
		p.assetPath = in.readString();
		p.sdkPath = in.readString();
		p.snId = in.readString();
		p.indexSync = in.readInt();
		p.fav = in.readInt();
		p.hidden = in.readInt();
		p.type = in.readInt();
		p.size = in.readInt();
		// date is the only long, so it is read with readLong to match the writeLong in
		// writeToParcel.
		p.date = in.readLong();
		p.imageWidth = in.readInt();
		p.imageHeight = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings come first, then the ints and the one long. createFromParcelPhoto reads this
		// exact order, so a field added here must be read at the same place there.
		dest.writeString(name);
		dest.writeString(cloudKey);
		dest.writeString(day);
		dest.writeString(filter);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(from);
		dest.writeString(assetPath);
		dest.writeString(sdkPath);
		dest.writeString(snId);
		dest.writeInt(indexSync);
		dest.writeInt(fav);
		dest.writeInt(hidden);
		dest.writeInt(type);
		dest.writeInt(size);
		dest.writeLong(date);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		@Override
		public Photo createFromParcel(Parcel source) {
			// Starts from the empty constructor and fills every field from the parcel.
			Photo photo = new Photo();
			createFromParcelPhoto(photo, source);
			return photo;
		}

		@Override
		public Photo[] newArray(int size) {
			// Returns a sized array of nulls for the Parcel machinery to fill.
			return new Photo[size];
		}
	};
}
