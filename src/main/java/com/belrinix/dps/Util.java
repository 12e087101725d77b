/*
 * Static helpers for currency display and for storing saved cards on the device. The card list is
 * one serialized DPSCards object in a private file, and a SharedPreferences flag records whether
 * any cards are stored. Each change loads the whole list, edits it and writes the whole file back,
 * so callers never keep the stored copy open between calls.
 */
package com.belrinix.dps;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Util {
	private static final String DPS_PREFS = "dps_preferences";
	private static final String ARE_CARDS_SAVED = "are_cards_saved";
	private static final String FILE_SAVED_CARDS = "dps_cards";
	
	/**
	 * Maps a currency code to a display symbol, for example "GBP" to "£" and "ZAR" to "R". An
	 * unlisted code gives an empty symbol. The currency must be non-null.
	 */
	public static String getCurrencySymbol(String currency) {
		String symbol = "";
		if (currency.equals("CAD") || currency.equals("HKD") || currency.equals("NZD") || currency.equals("USD")
				|| currency.equals("AUD") || currency.equals("") || currency.equals("WST") || currency.equals("SBD")
				|| currency.equals("FJD")) {
			symbol = "$";
		} else if (currency.equals("GBP")) {
			symbol = "\u00a3";
		} else if (currency.equals("JPY")) {
			symbol = "\u00a5";
		} else if (currency.equals("THB")) {
			symbol = "\u0e3f";
		} else if (currency.equals("ZAR")) {
			symbol = "R";
		} else if (currency.equals("TOP")) {
			symbol = "T$";
		} else if (currency.equals("MYR")) {
			symbol = "RM";
		}
		return symbol;
	}
	
	public static boolean getCardsSavedPref(Context context){
		SharedPreferences setting = context.getSharedPreferences(DPS_PREFS, Context.MODE_PRIVATE);
		return setting.getBoolean(ARE_CARDS_SAVED, false);
	}
	
	public static void setCardsSavedPref(Context context, boolean areCardsSaved){
		SharedPreferences setting = context.getSharedPreferences(DPS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(ARE_CARDS_SAVED, areCardsSaved);
		// commit writes synchronously, so the flag is stored before this returns.
		editor.commit();
	}
	
	/**
	 * Works on a fresh copy from the file rather than the caller's list. The flag is cleared when
	 * the last card goes, and the file is rewritten even when the card was not in it.
	 */
	public static void removeDPSCard(Context context, DPSCard card){
		DPSCards cards = getSavedDPSCards(context);
		cards.getCards().remove(card);
		if(cards.getCards().size() == 0){
			setCardsSavedPref(context, false);
		}
		saveDPSCards(context, cards);
	}
	
	/**
	 * A card already in the list is skipped entirely: nothing is written and the flag is
	 * unchanged.
	 */
	public static void saveDPSCard(Context context, DPSCard card){
		DPSCards cards = getSavedDPSCards(context);
		if(!cards.getCards().contains(card)){
			cards.add(card);
		
		setCardsSavedPref(context, true);
		saveDPSCards(context, cards);
		}
	}
	
	/**
	 * Never returns null. A missing file, a read error or an unknown class all give an empty
	 * DPSCards.
	 */
	public static DPSCards getSavedDPSCards(Context context){
		DPSCards cards = null;
		
		// The stream is closed also when reading fails.
		try (FileInputStream fileInputStream = context.openFileInput(FILE_SAVED_CARDS)) {
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			cards = (DPSCards) objectInputStream.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// no saved cards yet or unreadable file: fall back to an empty list
		}
		
		if(cards == null){
			cards = new DPSCards();
		}
		
		return cards;
	}

	private static void saveDPSCards(Context context, DPSCards cards){
		
		FileOutputStream fileOutputStream;
		try {
			// MODE_PRIVATE replaces the whole file. A failed write is only printed, so the file
			// can then lag behind the list in memory.
			fileOutputStream = context.openFileOutput(FILE_SAVED_CARDS, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(cards);
			objectOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
