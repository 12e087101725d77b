/*
 * Mutable bag of share values: callers set what a given channel needs, and a reader takes the
 * values back through the getters. Every text field starts as "", so a getter returns "" until its
 * setter runs. A setter given null stores null, so empty defaults hold only while callers pass
 * non-null values.
 */
package com.belvinor.parse;

/**
 * What a share sends: the title and link (Twitter), the mail fields (email), the SMS text and the Facebook post
 * details. ShareContactUtils reads it; the mail getters give "" when unset, never null.
 */
public class ShareData {

	/**
	 * Text fields start as "" rather than null, so readers that concatenate or call isEmpty do not
	 * meet null when a channel skips a field.
	 */
	private String title = "";
	private String description = "";
	private String link = "";
	private String imageURL = "";
	private String fbImageURL = "";
	/**
	 * Stays at 0 until setFbShareType runs; unlike the text fields it has no "" default.
	 */
	private int fbShareType;
	private String mailTo = "";
	private String mailSubject = "";
	private String mailBody = "";
	private String mailAttachment = "";
	private String smsBody = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setFbImageURL(String fbImageURL) {
		this.fbImageURL = fbImageURL;
	}

	public void setFbShareType(int fbShareType) {
		this.fbShareType = fbShareType;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public String getMailAttachment() {
		return mailAttachment;
	}

	public void setMailAttachment(String mailAttachment) {
		this.mailAttachment = mailAttachment;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}
}
