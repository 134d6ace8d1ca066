/*
 * Holds one card's id, title, details, expiry date and favourite flag, all as strings fixed at
 * construction.
 */
package com.talnovan.nexttometro.model;

/**
 * A "do you know" card from the doyouknow table. Favourite is isFab ('0' or '1'); the
 * four-argument form leaves it null.
 */
public class DoYouKnowCard {
	private String id, title, details, expiryDate, favourite;

	public DoYouKnowCard(String id, String title, String details, String expiryDate) {
		this.id = id;
		this.title = title;
		this.details = details;
		this.expiryDate = expiryDate;
	}
	public DoYouKnowCard(String id, String title, String details, String expiryDate, String favourite) {
		// Chains to the four-argument form, so both share the same field setup and only favourite
		// is added.
		this(id, title, details, expiryDate);
		this.favourite = favourite;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDetails() {
		return details;
	}
	public String getExpiryDate() {
		// The expiry date is kept as stored text, not parsed.
		return expiryDate;
	}
	public String getFavourite() {
		return favourite;
	}
}
