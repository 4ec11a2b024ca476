/*
 * Immutable value: zoom, latitude and longitude are fixed by the constructor and only read
 * afterwards, and Serializable lets it be written with Java serialization.
 */
package com.solsator.sdk.model;

import java.io.Serializable;

/**
 * 地图镜头位置: 缩放级别与中心点
 */
public class MapInfo implements Serializable {
	private final int zoom;
	private final double latitude;
	private final double longitude;

	public MapInfo(int zoom, double latitude, double longitude) {
		this.zoom = zoom;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getZoom() {
		return zoom;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
