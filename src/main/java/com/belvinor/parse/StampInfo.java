/*
 * Built in one of two ways: empty, for a fetch that failed, or from one card JSON object whose
 * keys map straight onto the fields. Two setters let callers later change the collected count and
 * the offer flag without a new reply.
 */
package com.belvinor.parse;

import org.json.JSONObject;

/**
 * This device's stamp card at one branch. getSuccess() is false when the card could not be fetched.
 */
public class StampInfo {

	private boolean success, isValidForOffer;
	private int stampCollected, stampRequired;
	/**
	 * These start as "" so that the no-argument card never returns null text.
	 */
	private String offer = "", expiryDate = "", serverTime = "";

	/** A card that failed to load. */
	public StampInfo() { }

	public StampInfo(JSONObject card) {
		// The opt calls never throw. A missing key gives false, 0 or "", so an incomplete card
		// still builds, and success stays false unless the reply sets it.
		success = card.optBoolean("success");
		stampCollected = card.optInt("stamps_collected");
		stampRequired = card.optInt("stamps_required");
		offer = card.optString("offer");
		isValidForOffer = card.optBoolean("valid_for_offer");
		expiryDate = card.optString("expiry_date");
		serverTime = card.optString("server_time");
	}

	public boolean getSuccess() { return success; }
	public int getStampCollected() { return stampCollected; }
	public int getStampRequired() { return stampRequired; }
	public String getOffer() { return offer; }
	public boolean isValidForOffer() { return isValidForOffer; }
	public String getExpiryDate() { return expiryDate; }
	public String getServerTime() { return serverTime; }
	public void setIsValidForOffer(boolean isValidForOffer) { this.isValidForOffer = isValidForOffer; }
	public void setStampCollected(int stampCollected) { this.stampCollected = stampCollected; }
}
