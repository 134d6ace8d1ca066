/*
 * Plain holder for one offer's strings, with a summary built once at construction and a terms
 * field exposed as a code.
 */
package com.talnovan.nexttometro.model;

public class OfferRecord {
	String id;
	String title;
	String createdOn;
	String expiresOn;
	String shopName;
	String discount;
	String imageUrl;
	String link;
	/**
	 * Starts empty, so a record built by the no-argument constructor returns "" from getCode
	 * rather than null.
	 */
	String terms = "";
	String description;
	String summary;

	public OfferRecord(){}

	/**
	 * Summary is built from the parameters, so it starts with "!" and nulls show as "null". For
	 * example expiresOn "x", shopName "S", terms "T" and discount "10" give "!x!S!T!10".
	 */
	public OfferRecord(String id,  String title, String createdOn, String expiresOn, String shopName, String discount,
					   String imageURL, String link,String terms){
		this.id = id;
		this.title = title;
		this.createdOn = createdOn;
		this.expiresOn = expiresOn;
		this.shopName = shopName;
		this.discount = discount;
		// "!"-separated expiry, shop, terms and discount
		summary = "!"+expiresOn+"!"+shopName+"!"+terms+"!"+discount;
		this.imageUrl = imageURL;
		this.link = link;
		this.terms = terms;

	}
	/**
	 * Sets description and terms but leaves id, imageUrl, link and summary null, so getSummary
	 * returns null for records built this way.
	 */
	public OfferRecord(String title, String createdOn, String expiresOn, String shopName, String terms, String discount,
					   String description){
		this.title = title;
		this.createdOn = createdOn;
		this.expiresOn = expiresOn;
		this.shopName = shopName;
		this.terms = terms;
		this.discount = discount;
		this.description = description;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
	public String getExpiresOn() {
		return expiresOn;
	}
	public void setExpiresOn(String expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	/**
	 * Computed only in the nine-argument constructor; later setter calls leave it as it was.
	 */
	public String getSummary() {
		return summary;
	}
	/**
	 * Code and terms are the same field.
	 */
	public void setCode(String terms) {
		this.terms = terms;
	}
	public String getCode() {
		return terms;
	}
	public void setImageUrl(String url) {
		this.imageUrl = url;
	}
	public String getImageUrl() {
		return imageUrl;
	}
}
