/*
 * Serves both as a row and as the reply holder: the parsed reply's notificationList holds one
 * Notification per row. Message and date start empty, not null.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One push notification of the history; the parsed reply is a Notification whose list holds the
 * rows.
 */
public class Notification {

	private String message = "";
	private String date = "";
	private List<Notification> notificationList = new ArrayList<Notification>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Notification> getNotificationList() {
		return notificationList;
	}
}
