/*
 * Holds one user profile as four strings fixed at construction and read through getters.
 */
package com.talnovan.nexttometro.model;

/**
 * The profile row kept in userProfile; metroCard is the metro column.
 */
public class LocalUserProfile {
	/**
	 * Whatever the constructor gets is stored as is, null included.
	 */
	private String name, mobile, email, metroCard;

	public LocalUserProfile(String name, String mobile, String email, String metroCard) {
		this.name = name;
		this.mobile = mobile;
		this.email = email;
		this.metroCard = metroCard;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getEmail() {
		return email;
	}
	public String getMetroCard() {
		return metroCard;
	}
}
