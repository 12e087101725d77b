/*
 * Has no getter, so Jackson's field access is what writes the time out when the object is
 * serialized.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The pick-up (or preferred delivery) time, in Unix seconds.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PickupInfo {

	private String time;

	public void setTime(String time) {
		this.time = time;
	}
}
