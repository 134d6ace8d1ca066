/*
 * Holds one stored notification as eight strings fixed at construction and exposes six of them
 * under the names the list code reads.
 */
package com.talnovan.nexttometro.model;

/**
 * A stored push notification from notificationTable. The id is the uniqCode (the push notifiID),
 * the key deleteNotification takes. Action and detail are the place and metro names, which the
 * list joins as "place : metro" for its route button; a place of "update" marks an app update.
 */
public class NotificationItem {
	private String userId, subject, placeName, metroName, content, creationDate, expiryDate, uniqCode;

	public NotificationItem(String userId, String subject, String placeName, String metroName,
			String content, String creationDate, String expiryDate, String uniqCode) {
		this.userId = userId;
		this.subject = subject;
		this.placeName = placeName;
		this.metroName = metroName;
		this.content = content;
		this.creationDate = creationDate;
		this.expiryDate = expiryDate;
		this.uniqCode = uniqCode;
	}
	/**
	 * Returns uniqCode, the last constructor argument, not userId, the first; both are strings, so
	 * swapping them still compiles.
	 */
	public String getId() {
		return uniqCode;
	}
	public String getAction() {
		return placeName;
	}
	public String getDetail() {
		return metroName;
	}
	public String getContent() {
		return content;
	}
	/**
	 * Dates stay as stored text; any comparison or formatting happens in the caller.
	 */
	public String getCreationDate() {
		return creationDate;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
}
