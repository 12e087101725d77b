/*
 * Package-private final list that parseEventResponse appends to directly; the getter returns it
 * live.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/** The parsed events list (JSONResponseParseHandler.parseEventResponse). */
public class EventInfo {
	final ArrayList<Event> eventsList = new ArrayList<Event>();

	public ArrayList<Event> getEventsList() {
		return eventsList;
	}
}
