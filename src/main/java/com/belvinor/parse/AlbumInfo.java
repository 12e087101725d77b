/*
 * Filled by parseAlbumInfoResponse, which appends to the live list that the getter returns; every
 * value is a string, "" when absent.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The albums reply: one map per album with the keys album_id, albumname, thumbnail_imgurl and photocount.
 */
public class AlbumInfo {

	private ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();

	public ArrayList<HashMap<String, String>> getAlbumList() { return albumList; }
}
