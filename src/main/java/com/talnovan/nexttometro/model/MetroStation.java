/*
 * Holds one station as three strings fixed at construction.
 */
package com.talnovan.nexttometro.model;

/**
 * A station name with its coordinates as text, from one getStationLocations entry.
 */
public class MetroStation {
	/**
	 * Coordinates are not parsed, so a malformed value passes through unchanged.
	 */
	private String name, latitude, longitude;

	public MetroStation(String name, String latitude, String longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getName() {
		return name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
