package com.belvinor.cache;

import com.belvinor.parse.MultiTierMenu;
import java.util.ArrayList;

public class FileLoader {
    public static void cacheJSONResponseAsFile(String content, String fileName) { }
    public static void deleteCacheJSONFile(String str) { }
    public static void deleteCacheJSONHasFileNameStr(String str) { }
    public static String getCacheJSONResponseFileAsString(String str) { return null; }
    public static ArrayList<MultiTierMenu> getFavorites() { return null; }
    public static String getFilePath(String str) { return null; }
    public static boolean isFileAvailable(String str) { return false; }
    public static boolean isMenuInFavorites(String menuID) { return false; }
    public static void saveToFavorites(ArrayList<MultiTierMenu> subMenuList) { }
}
