package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumInfo {
    public ArrayList<HashMap<String,String>> getAlbumList() { return null; }
}
