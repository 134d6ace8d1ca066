/*
 * Plain holder of string fields that serves two kinds of record: offer-like fields set through the
 * long constructor or the setters, and station readings that reuse the same fields under other
 * getter names. Station data has no storage of its own, so each station getter returns the field
 * it is mapped to and changes whenever that field's setter runs.
 */
package com.talnovan.nexttometro.model;

public class MetroDetails {
	String name;
	String startDate;
	String endDate;
	String placeName;
	String metroName;
	String subject;
	String message;
	String imageUrl;
	String type;
	String creationDate;
	String notificationId;
	String category;
	/**
	 * Set only through setCount; neither constructor assigns it, so it starts at 0.
	 */
	int    count;
	String link;
	String description;
	
	public MetroDetails(){}
	/**
	 * endDate is the last parameter, not the one after startDate; count is not set here.
	 */
	public MetroDetails(String name, String startDate, String placeName,
			String metroName, String subject, String message, String imageUrl,
			String type, String creationDate, String notificationId, String category, String link,String description, String endDate) {
		super();
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.placeName = placeName;
		this.metroName = metroName;
		this.subject = subject;
		this.message = message;
		this.imageUrl = imageUrl;
		this.type = type;
		this.creationDate = creationDate;
		this.notificationId = notificationId;
		this.category = category;
		this.link = link;
		this.description = description;
	}
	public String getName() {
		return name;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getMetroName() {
		return metroName;
	}
	public void setMetroName(String metroName) {
		this.metroName = metroName;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCount() {
		return this.count;
	}
	/*
	 * Station readings over the fields that DbController.getStationByName fills from
	 * dmrcStationInfo and insertStation writes back.
	 */
	public String getLine() {
		// The line shares endDate, so setEndDate also changes what getLine returns.
		return endDate;
	}
	public String getLongitude() {
		// Longitude is stored in placeName and latitude in metroName.
		return placeName;
	}
	public String getLatitude() {
		return metroName;
	}
	public String getPhoneNo() {
		// The two phone numbers occupy subject and message.
		return subject;
	}
	public String getLandLineNo() {
		return message;
	}
	public String getFirstTime() {
		// The two times occupy imageUrl and type.
		return imageUrl;
	}
	public String getSecondTime() {
		return type;
	}
	public String getParking() {
		// Parking uses creationDate, feeder services use notificationId and ATM uses link;
		// category, name, description and count have no station getter.
		return creationDate;
	}
	public String getFeederServices() {
		return notificationId;
	}
	public String getAtm() {
		return link;
	}

	
}
