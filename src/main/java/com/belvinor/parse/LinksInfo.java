/*
 * Holds the Links tab entries in a list that starts empty and is filled through the list the
 * getter returns.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The links of the Links tab; each link is a {@link Tab} with a type, a title and a target.
 */
public class LinksInfo {

	private ArrayList<Tab> linksList = new ArrayList<Tab>();

	public ArrayList<Tab> getLinksList() {
		return linksList;
	}
}
