/*
 * Parcelable model of one event, so a list row can be handed to the detail screen. Every field
 * starts at a default that readEvent keeps when the JSON lacks that key. That is why a list row
 * and then a detail reply can fill the same instance in turn. writeToParcel and CREATOR have to
 * stay in step: twelve strings in one array, then latitude, longitude, and validParse as an int.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event of the events list; the detail reply fills in the description (see
 * JSONResponseParseHandler.parseEventResponse and parseEventDetail). Text fields are never null; a missing position
 * is NaN.
 */
public class Event implements Parcelable {
	String newsID = "";
	String title = "";
	String synopsis = "";
	String description = "";
	/**
	 * Default for a missing "datetime"; the value stays text and is not parsed here.
	 */
	String eventDateTime = "0000-00-00 00:00:00";
	String imageDate = "";
	String thumbnailImageURL = "";
	String originalImageURL = "";
	String mediaURL = "";
	String phone = "";
	String address = "";
	String shareURL = "";
	/**
	 * NaN rather than 0, so a missing coordinate can be told apart from a real one on the equator
	 * or the prime meridian. Test it with Double.isNaN, because NaN never equals itself.
	 */
	double latitude = Double.NaN;
	double longitude = Double.NaN;
	boolean validParse = false;

	/**
	 * Package-private, so only code in this package, such as the parser and CREATOR, creates
	 * events.
	 */
	Event() {
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getEventDateTime() {
		return eventDateTime;
	}

	public String getImageDate() {
		return imageDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public String getNewsID() {
		return newsID;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public String getPhone() {
		return phone;
	}

	public String getShareURL() {
		return shareURL;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public String getTitle() {
		return title;
	}

	/** True once a detail reply for this event has been parsed. */
	public boolean isValidParse() {
		return validParse;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { newsID, title, synopsis, description, eventDateTime, imageDate,
				thumbnailImageURL, originalImageURL, mediaURL, phone, address, shareURL });
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		// The flag travels as 1 or 0 and reads back as true only for 1.
		dest.writeInt(validParse ? 1 : 0);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			Event event = new Event();
			String[] text = in.createStringArray();
			event.newsID = text[0];
			event.title = text[1];
			event.synopsis = text[2];
			event.description = text[3];
			event.eventDateTime = text[4];
			event.imageDate = text[5];
			event.thumbnailImageURL = text[6];
			event.originalImageURL = text[7];
			event.mediaURL = text[8];
			event.phone = text[9];
			event.address = text[10];
			event.shareURL = text[11];
			event.latitude = in.readDouble();
			event.longitude = in.readDouble();
			event.validParse = in.readInt() == 1;
			return event;
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
