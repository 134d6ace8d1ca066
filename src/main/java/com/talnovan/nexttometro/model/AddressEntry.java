/*
 * Holds one saved address as four strings set once in the constructor and read through getters.
 */
package com.talnovan.nexttometro.model;

/**
 * A saved address from dmrcSearchByAddress. Latitude and longitude stay text, as stored.
 */
public class AddressEntry {
	/**
	 * There are no setters, so an entry never changes after construction.
	 */
	private String id, name, latitude, longitude;

	public AddressEntry(String id, String name, String latitude, String longitude) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getId() {
		return id;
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
