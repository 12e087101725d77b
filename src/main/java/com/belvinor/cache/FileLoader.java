/*
 * Reads and writes UTF-8 text files in a "cache" folder under the app's files directory, creating
 * the folder on every access. It keeps the favourites as one serialized list in a separate file
 * beside that folder. Failures never throw: writes are logged through ALCUtils and dropped, and
 * reads return null or an empty list. Every method gets the context from ALCUtils, so the context
 * must be set before first use.
 */
package com.belvinor.cache;

import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The app's cache files (the backend's replies, the pages built from templates) in the app's own storage.
 */
public class FileLoader {
	private static final String LOGID = FileLoader.class.getSimpleName();

	static File getCacheDirectory() {
		File dir = new File(ALCUtils.getContext().getFilesDir(), "cache");
		// The result of mkdirs is ignored; it is false when the folder already exists, which is
		// the usual case.
		dir.mkdirs();
		return dir;
	}

	public static void cacheJSONResponseAsFile(String content, String fileName) {
		try {
			// Files.write creates or truncates the file, so a new reply completely replaces the
			// old one.
			Files.write(new File(getCacheDirectory(), fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Unable to cache " + fileName + ": " + e);
		}
	}

	/** The cached file's content, or null when there is none. */
	public static String getCacheJSONResponseFileAsString(String fileName) {
		File file = new File(getCacheDirectory(), fileName);
		try {
			// Uses isFile rather than exists, so a missing file and a folder with that name both
			// give null without throwing.
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isFileAvailable(String fileName) {
		return new File(getCacheDirectory(), fileName).isFile();
	}

	/** The cached file as a URL that a WebView loads. */
	public static String getFilePath(String fileName) {
		return "file://" + new File(getCacheDirectory(), fileName).getAbsolutePath();
	}

	public static void deleteCacheJSONFile(String fileName) {
		new File(getCacheDirectory(), fileName).delete();
	}

	/** Deletes every cached file whose name contains the text. */
	public static void deleteCacheJSONHasFileNameStr(String text) {
		File[] files = getCacheDirectory().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// A plain substring match: the text "menu" removes menu_12.json and
			// directory_menu_12.json alike.
			if (files[i].getName().contains(text)) {
				files[i].delete();
			}
		}
	}

	/** The favourites file, beside the cache directory, so no cache clean-up touches it. */
	private static File getFavoritesFile() {
		return new File(ALCUtils.getContext().getFilesDir(), "favorites.ser");
	}

	/** The saved favourite items (menu and directory), in the order they were added; empty when there are none. */
	@SuppressWarnings("unchecked")
	public static ArrayList<MultiTierMenu> getFavorites() {
		// A missing or unreadable file, or one written with incompatible classes, yields a new
		// empty list; the cast assumes the ArrayList that saveToFavorites writes.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFavoritesFile()))) {
			return (ArrayList<MultiTierMenu>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return new ArrayList<MultiTierMenu>();
		}
	}

	/** Whether a favourite has this menu id (any case). */
	public static boolean isMenuInFavorites(String menuID) {
		for (MultiTierMenu favorite : getFavorites()) {
			// Every favourite is cast to SubMenu, so every saved item must be a SubMenu. The file
			// is read again on every call.
			if (((SubMenu) favorite).getMenuID().equalsIgnoreCase(menuID)) {
				return true;
			}
		}
		return false;
	}

	/** Replaces the saved favourites with this list. */
	public static void saveToFavorites(ArrayList<MultiTierMenu> subMenuList) {
		// FileOutputStream truncates first, so the whole list is rewritten; to add one item, read
		// with getFavorites, add it, then save.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFavoritesFile()))) {
			out.writeObject(subMenuList);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Unable to save the favourites: " + e);
		}
	}
}
