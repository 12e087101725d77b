/*
 * Stores the shopping bag and the menu order settings as indented JSON text in cache files using
 * Jackson, and rebuilds them on read. A read returns a new empty object when the file text is
 * empty or "null". Reading the bag first runs the one-day check, which compares the current time
 * with a millisecond timestamp kept in shared preferences and overwrites the cached bag with an
 * empty one once a day or more has passed. Saving the bag also sums item quantities into the
 * CART_COUNT preference; saving does not refresh the timestamp.
 */
package com.belvinor.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

public class MenuOrderCache {

	private final String LOGID = MenuOrderCache.class.getSimpleName();

	/**
	 * Returns the cached bag, or a new empty bag when nothing usable is stored; if the text is
	 * present but fails to parse, the exception is only printed and null is returned.
	 */
	public ShoppingBag getShoppingBagFromCache() {
		ALCUtils.debugLog(LOGID, "getShoppingBagFromCache()");
		// Runs before the file is read, so a stale bag is replaced on disk and the read below
		// already sees the empty bag.
		clearShoppingBagIfOneDayOld();

		ShoppingBag shoppingBag = null;

		String responseString = FileLoader.getCacheJSONResponseFileAsString(FileCache.SHOPPING_BAG());

		ObjectMapper objectMapper = new ObjectMapper();
		// Jackson writes the literal null for a null value, so that text, in any case, is handled
		// like an empty file.
		if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase("null")) {
			try {
				// Unknown JSON fields are ignored, so a cached file with extra fields still loads
				// instead of failing.
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				shoppingBag = objectMapper.readValue(responseString, ShoppingBag.class);
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			catch (JsonMappingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			shoppingBag = new ShoppingBag();
		}

		return shoppingBag;
	}

	/**
	 * Writes the file first and then recomputes the count; if serializing or writing throws,
	 * CART_COUNT keeps its previous value.
	 */
	public void saveShoppingBagToCache(ShoppingBag shoppingBag) {
		ALCUtils.debugLog(LOGID, "saveShoppingBagToCache()");

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		StringWriter stringWriter = new StringWriter();
		try {
			objectMapper.writeValue(stringWriter, shoppingBag);

			FileLoader.cacheJSONResponseAsFile(stringWriter.toString(), FileCache.SHOPPING_BAG());

			// Quantities are parsed from their values, e.g. items with 2 and 3 give 5; a
			// non-numeric quantity throws and lands in the last catch after the file was already
			// written, leaving the count unchanged.
			int cartCount = 0;
			for (ProductItem pItem : shoppingBag.getItems()) {
				cartCount = cartCount + Integer.valueOf(pItem.getQuantity());
			}

			if (cartCount > 0) {
				ALCUtils.setIntPreference("CART_COUNT", cartCount);
			}
			else {
				// An empty bag stores -1 rather than 0.
				ALCUtils.setIntPreference("CART_COUNT", -1);
			}

		}
		catch (JsonGenerationException e) {
			e.printStackTrace();
		}
		catch (JsonMappingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same read pattern as the bag, but without any age check.
	 */
	public MenuOrderSettings getMenuOrderSettingsFromCache() {
		ALCUtils.debugLog(LOGID, "getMenuOrderSettingsFromCache()");

		MenuOrderSettings menuOrderSettings = null;

		String responseString = FileLoader.getCacheJSONResponseFileAsString(FileCache.ORDER_SETTINGS());

		ObjectMapper objectMapper = new ObjectMapper();
		if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase("null")) {
			try {
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				menuOrderSettings = objectMapper.readValue(responseString, MenuOrderSettings.class);
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			catch (JsonMappingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			menuOrderSettings = new MenuOrderSettings();
		}

		return menuOrderSettings;
	}

	public void saveMenuOrderSettingsToCache(MenuOrderSettings menuOrderSettings) {
		ALCUtils.debugLog(LOGID, "saveShoppingBagToCache()");

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		StringWriter stringWriter = new StringWriter();
		try {
			objectMapper.writeValue(stringWriter, menuOrderSettings);
			FileLoader.cacheJSONResponseAsFile(stringWriter.toString(), FileCache.ORDER_SETTINGS());
		}
		catch (JsonGenerationException e) {
			e.printStackTrace();
		}
		catch (JsonMappingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current time in milliseconds under the key read by
	 * getShoppingBagLastUpdatedDateTime.
	 */
	public void saveShoppingBagUpdatedDateTime() {
		long currentTimeInMillis = System.currentTimeMillis();
		SharedPreferences.Editor editor = ALCUtils.getSharedPreference().edit();
		editor.putLong("shopping.bag.last.updated.time", currentTimeInMillis);
		editor.commit();
	}

	public long getShoppingBagLastUpdatedDateTime() {
		SharedPreferences prefs = ALCUtils.getSharedPreference();
		// 0 means no timestamp was ever saved, which the one-day check treats as nothing to clear.
		return prefs.getLong("shopping.bag.last.updated.time", 0);
	}

	public void clearShoppingBagIfOneDayOld() {
		ALCUtils.debugLog(LOGID, "clearShoppingBagIfOneDayOld()");
		// 86,400,000 ms, small enough that the int arithmetic does not overflow before widening to
		// long.
		long ONE_DAY = 1 * 24 * 60 * 60 * 1000;

		if (getShoppingBagLastUpdatedDateTime() > 0) {
			long difference = System.currentTimeMillis() - getShoppingBagLastUpdatedDateTime();

			// Example: saved 25 hours ago gives 90,000,000 ms, which is at least ONE_DAY, so the
			// bag is emptied; the timestamp is not changed here, so later reads keep clearing the
			// cache until it is saved again.
			if (difference >= ONE_DAY) {
				ALCUtils.debugLog(LOGID, "Shopping bag items are ONE DAY OLD, Cleared");
				saveShoppingBagToCache(new ShoppingBag());
			}
		}
	}

	/**
	 * Changes the caller's bag in place and then saves it, so the passed object itself is left
	 * reset.
	 */
	public void clearAndUpdateShoppingBag(final ShoppingBag shoppingBag) {

		shoppingBag.setDeliveryType(null);
		shoppingBag.getItems().clear();

		// Reset all other attributes in shopping bag
		shoppingBag.setCurrencyCode(null);
		shoppingBag.setTotalPrice(0.0);

		if (shoppingBag.getShippingInfo() != null) {
			shoppingBag.getShippingInfo().setShippingFee(null);

			// The preference defaults to true, so delivery and billing details are kept unless the
			// flag was explicitly stored as false.
			if (ALCUtils.getSharedPreference().getBoolean("RememberDeliveryDetail", true) == false) {
				shoppingBag.getShippingInfo().setShipTo(null);
			}
		}

		if (ALCUtils.getSharedPreference().getBoolean("RememberBillingDetail", true) == false) {
			shoppingBag.setBillingInfo(null);
		}

		shoppingBag.setComment("");
		shoppingBag.setPickupInfo(null);
		shoppingBag.setSelectedBranch(null);

		// Reset Payment Method
		shoppingBag.setSelectedPaymentMethod(null);

		saveShoppingBagToCache(shoppingBag);
	}

}
