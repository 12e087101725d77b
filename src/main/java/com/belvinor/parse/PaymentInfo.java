/*
 * Immutable holder filled once through the constructor. Every field is final and is only read back
 * through the getters.
 */
package com.belvinor.parse;

import java.io.Serializable;

/**
 * The payment_start reply for one order: the keys of the wallet the pay link or the payment screen
 * names (Judo or PayPal) and the confirm URL, after ALCSettings.MENU_ORDER_SERVER_URL (empty, so the
 * server sends a full URL), that the verification is posted to. Serializable so that the web cart
 * (DetailsWebViewActivity) can keep it in its saved state.
 */
public class PaymentInfo implements Serializable {

	/**
	 * Kept fixed so that saved state written with this class still reads back.
	 */
	private static final long serialVersionUID = 1L;
	private final String judoID;
	private final String judoTOKEN;
	private final String judoSECRET;
	private final String paypalClientId;
	private final String paypalAccount;
	private final String confirmUrl;

	/**
	 * Arguments are stored as given, with no check for null or empty values, in this order: judo
	 * id, token, secret, PayPal client id, account, confirm URL.
	 */
	public PaymentInfo(String judoID, String judoTOKEN, String judoSECRET, String paypalClientId, String paypalAccount, String confirmUrl) {
		this.judoID = judoID;
		this.judoTOKEN = judoTOKEN;
		this.judoSECRET = judoSECRET;
		this.paypalClientId = paypalClientId;
		this.paypalAccount = paypalAccount;
		this.confirmUrl = confirmUrl;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public String getJudoID() {
		return judoID;
	}

	public String getJudoSECRET() {
		return judoSECRET;
	}

	public String getJudoTOKEN() {
		return judoTOKEN;
	}

	public String getPaypalAccount() {
		return paypalAccount;
	}

	public String getPaypalClientId() {
		return paypalClientId;
	}
}
