/*
 * Holds one offer as nine strings fixed at construction, with getters under the names each caller
 * uses.
 */
package com.talnovan.nexttometro.model;

/**
 * An offer from dmrcOfferTable. Callers read some fields under two names: the id (userId, the
 * push notifiID) also as notification id and offer code, the creation date also as created date,
 * the expiry date also as end date, and the metro name also as station name. The terms flag is
 * n2moffer, "1" shows the terms link. The two-argument form holds only id and expiry.
 */
public class OfferItem {
	private String id, merchantName, offer, offerDetails, creationDate, expiryDate, imageUrl, metroName, termsFlag;

	/**
	 * Every field but id and expiryDate stays null here, so the other getters return null for such
	 * an item.
	 */
	public OfferItem(String id, String expiryDate) {
		this.id = id;
		this.expiryDate = expiryDate;
	}
	/**
	 * Arguments go in field order: id, merchant, offer, details, creation, expiry, image URL,
	 * metro name, terms flag; all are strings, so a swap still compiles.
	 */
	public OfferItem(String id, String merchantName, String offer, String offerDetails, String creationDate,
			String expiryDate, String imageUrl, String metroName, String termsFlag) {
		this.id = id;
		this.merchantName = merchantName;
		this.offer = offer;
		this.offerDetails = offerDetails;
		this.creationDate = creationDate;
		this.expiryDate = expiryDate;
		this.imageUrl = imageUrl;
		this.metroName = metroName;
		this.termsFlag = termsFlag;
	}
	public String getId() {
		return id;
	}
	public String getNotificationId() {
		return id;
	}
	public String getOfferCode() {
		return id;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public String getOffer() {
		return offer;
	}
	public String getOfferDetails() {
		return offerDetails;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public String getCreatedDate() {
		return creationDate;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public String getEndDate() {
		return expiryDate;
	}
	/**
	 * The image URL is stored as given; nothing here checks or loads it.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	public String getMetroName() {
		return metroName;
	}
	public String getStationName() {
		return metroName;
	}
	/**
	 * Returned as stored; deciding whether it equals "1" is left to the caller.
	 */
	public String getTermsFlag() {
		return termsFlag;
	}
}
