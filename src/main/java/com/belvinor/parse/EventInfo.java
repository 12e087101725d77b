package com.belvinor.parse;

import java.util.ArrayList;

public class EventInfo {
    public ArrayList<Event> getEventsList() { return null; }
}
