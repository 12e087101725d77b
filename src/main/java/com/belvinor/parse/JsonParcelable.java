/*
 * Lets a bean cross an intent as a single string. writeToParcel turns the whole object into JSON
 * with the shared MAPPER, and the Creator built by creator reads that string back into the given
 * class. A subclass only declares a CREATOR from creator(its own class). Jackson reads and writes
 * the fields directly, so the beans need no getters or setters for this.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Base of the ordering beans that travel in intents: the parcel carries the bean's Jackson JSON, the same form
 * in which MenuOrderCache keeps the bag and the settings and in which the server sends them.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public abstract class JsonParcelable implements Parcelable {

	/**
	 * Shared by every subclass; unknown properties are ignored, so JSON carrying extra keys still
	 * maps onto a bean.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(MAPPER.writeValueAsString(this));
		}
		catch (IOException e) {
			// A bean that can't be written stops the parcel write instead of leaving an empty
			// string in its place.
			throw new IllegalStateException(e);
		}
	}

	static <T> Parcelable.Creator<T> creator(final Class<T> type) {
		return new Parcelable.Creator<T>() {
			public T createFromParcel(Parcel in) {
				try {
					// The class passed to creator decides what gets built, so each subclass must
					// pass its own class.
					return MAPPER.readValue(in.readString(), type);
				}
				catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}

			@SuppressWarnings("unchecked")
			public T[] newArray(int size) {
				return (T[]) Array.newInstance(type, size);
			}
		};
	}
}
