/*
 * Extends Photo with a geohash and a shorter city hash, both computed by initPlace when either
 * constructor runs.
 */
package com.solsator.sdk.model;

import android.database.Cursor;
import android.location.Location;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateConverter;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.GeoHash;

public class GeoHashPhoto extends Photo {

	public static String CITY_HASH_UNKNOWN = "unknown";

	private String cityHash;
	private String geoHash;

	public GeoHashPhoto(Photo photo) {
		super(photo);
		initPlace();
	}

	public GeoHashPhoto(int[] indexes, Cursor c) {
		super(indexes, c);
		initPlace();
	}

	public String getCityHash() {
		return cityHash;
	}

	public String getGeoHash() {
		return geoHash;
	}

	/**
	 * Reads the current latitude and longitude, so calling it again after construction starts from
	 * the already converted values rather than the originals.
	 */
	public void initPlace() {

		if (CoordinateValidator.isValid(getLatitude(), getLongitude())) {
			Location location = CoordinateConverter.transformCoordinate(getLatitude(),
					getLongitude());
			this.geoHash = GeoHash.encode(location.getLatitude(),
					location.getLongitude());
			// Takes the first five characters, e.g. "wx4g0bm6c" gives "wx4g0"; photos whose
			// geohashes share this prefix share a city hash.
			this.cityHash = geoHash.substring(0, 5);

			// 用转换后的坐标覆盖原坐标
			setLatitude(String.valueOf(location.getLatitude()));
			setLongitude(String.valueOf(location.getLongitude()));
		} else {
			// Invalid coordinates leave latitude and longitude untouched.
			geoHash = CITY_HASH_UNKNOWN;
			cityHash = CITY_HASH_UNKNOWN;
		}
	}

	public void setCityHash(String cityHash) {
		this.cityHash = cityHash;
	}

	public void setGeoHash(String geoHash) {
		this.geoHash = geoHash;
	}
}
