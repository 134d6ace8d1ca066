package com.talnovan.nexttometro.model;

/**
 * Strings start empty rather than null. Score and distance have setters only and stay null until
 * set.
 */
public class PlaceInfo {
	
	private String title = ""	;
	private String address = "";
	private String code = "";
	private String description = "";
	private String name = "";
	private String website = "";
	private String hours = "";
	private Double score;
	private Double distance;
	private Double latitude;
	private Double longitude;
	
	public String getAddress() {
		return address;
	}
	public void setScore(Double score){
		this.score = score;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setDistance(Double distance) {
		this.distance = distance;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/*
	 * NearMeCategory's setters, over the fields NearbyPlaceAdapter reads: the place name is the
	 * address line, the metro name the title, and the distance text the name line.
	 */
	public void setPlaceName(String placeName) {
		this.address = placeName;
	}
	public void setMetroName(String metroName) {
		this.title = metroName;
	}
	public void setDistance(String distance) {
		this.name = distance;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	
	

}
