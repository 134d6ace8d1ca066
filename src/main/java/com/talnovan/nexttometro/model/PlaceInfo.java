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
	
	
	

}
