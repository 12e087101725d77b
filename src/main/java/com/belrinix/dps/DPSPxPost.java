/*
 * Builds a PxPost request as a flat XML Txn, posts it over HttpURLConnection and parses the reply.
 * A caller creates a DPSOptionalElementHelper, adds elements, and passes it to sendHttpPost.
 * sendHttpPost serializes the elements after the account's credentials, reads the whole body as
 * UTF-8 and hands it to DPSResponse. The response keeps the raw XML and a name-to-text map of its
 * elements, and its getters return "" for anything absent.
 */
package com.belrinix.dps;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One PxPost call: a "Txn" XML document with the account's PostUsername and PostPassword and the
 * elements added through a DPSOptionalElementHelper, posted to the gateway at PXPOST_URL; the
 * gateway's "Txn" reply is read into a DPSResponse.
 */
public class DPSPxPost {
	/**
	 * The gateway address, a setting: from the system property belrinix.dps.url, by default the gateway stand-in
	 * beside the backend's on this machine; the tests and the start command point it at the running stand-in.
	 */
	public static String PXPOST_URL = System.getProperty("belrinix.dps.url", "http://127.0.0.1:8080/pxpost.aspx");

	private final String userName;
	private final String password;

	public DPSPxPost(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public DPSPxPost.DPSOptionalElementHelper createNewOptionalElementHelper() {
		return new DPSOptionalElementHelper();
	}

	/** Posts the request; throws when the gateway can't be reached or its reply is not a Txn. */
	public DPSPxPost.DPSResponse sendHttpPost(DPSPxPost.DPSOptionalElementHelper helper) throws IOException {
		// Opens a new connection on every call; the finally block disconnects it on success and on
		// every exception.
		HttpURLConnection connection = (HttpURLConnection) new URL(PXPOST_URL).openConnection();
		try {
			// With output enabled, HttpURLConnection sends the request as a POST with this body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(helper.toXml(userName, password).getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends the call as an IOException naming the code, before
			// any body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("PxPost HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until the stream ends, so the whole reply is in
			// memory before parsing starts.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new DPSResponse(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The gateway's reply. Success is "1" only for an approved transaction; HelpText explains a
	 * decline to the user. A new card added with EnableAddBillCard comes back with its DpsBillingId,
	 * CardName and masked CardNumber inside the reply's Transaction element.
	 */
	public static class DPSResponse {
		private final String rawXml;
		private final Map<String, String> elements = new HashMap<String, String>();

		DPSResponse(String rawXml) throws IOException {
			this.rawXml = rawXml;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(rawXml));
				// nextTag skips the XML declaration and leading whitespace. require then throws
				// unless the root element is Txn, and that becomes the IOException below.
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "Txn");
				// Every leaf element by name; the first one of a name wins.
				String name = null;
				// Stores text under the most recent start tag, so nested fields are found without
				// naming their parent:
				// <Txn><Transaction><CardName>Visa</CardName></Transaction></Txn> gives
				// CardName=Visa. Whitespace between a parent's start tag and its first child is
				// stored, trimmed, as an empty value under the parent's name.
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						name = parser.getName();
					} else if (event == XmlPullParser.TEXT && name != null && !elements.containsKey(name)) {
						elements.put(name, parser.getText().trim());
					} else if (event == XmlPullParser.END_TAG) {
						name = null;
					}
				}
			} catch (XmlPullParserException e) {
				// Parse errors are rethrown as IOException, the one checked exception that
				// sendHttpPost declares.
				throw new IOException("PxPost reply is not a Txn: " + e.getMessage());
			}
		}

		private String get(String name) {
			String value = elements.get(name);
			// A missing element reads as "", never null, so callers can call length() or equals on
			// any getter's result.
			return value == null ? "" : value;
		}

		public String getHelpText() {
			return get("HelpText");
		}

		public String getRawXml() {
			return rawXml;
		}

		public boolean isSuccess() {
			// Only the exact text "1" counts as success; "0", an empty value or any other text is
			// a failure.
			return "1".equals(get("Success"));
		}

		public String getDPSBillingID() {
			return get("DpsBillingId");
		}

		public String getCardName() {
			return get("CardName");
		}

		public String getCardNumber() {
			return get("CardNumber");
		}
	}

	/** The elements of one request, in the order they are added; an element given null is left out. */
	public static class DPSOptionalElementHelper {
		private final Map<String, String> elements = new LinkedHashMap<String, String>();

		/**
		 * Null values are dropped. Adding a name again replaces its value but keeps its first
		 * position in the LinkedHashMap.
		 */
		private void add(String name, String value) {
			if (value != null) {
				elements.put(name, value);
			}
		}

		public void addAmount(String amount) {
			add("Amount", amount);
		}

		public void addCardNumber(String cardNumber) {
			add("CardNumber", cardNumber);
		}

		public void addCurrency(String currency) {
			add("InputCurrency", currency);
		}

		public void addCvc2(String cvv) {
			add("Cvc2", cvv);
		}

		public void addCvc2Presence(int presence) {
			add("Cvc2Presence", String.valueOf(presence));
		}

		public void addDPSBillingID(String dpsBillingID) {
			add("DpsBillingId", dpsBillingID);
		}

		public void addEnableAddBillCard(int enable) {
			add("EnableAddBillCard", String.valueOf(enable));
		}

		public void addExpiryDate(String expiryDate) {
			add("DateExpiry", expiryDate);
		}

		public void addMerchantReference(String description) {
			add("MerchantReference", description);
		}

		public void addTxnType(String txnType) {
			add("TxnType", txnType);
		}

		String toXml(String userName, String password) {
			// Credentials always come first, then the added elements in insertion order: adding
			// Amount and then InputCurrency gives
			// <Txn><PostUsername>…</PostUsername><PostPassword>…</PostPassword><Amount>1.00</Amount><InputCurrency>NZD</InputCurrency></Txn>.
			StringBuilder xml = new StringBuilder("<Txn>");
			element(xml, "PostUsername", userName);
			element(xml, "PostPassword", password);
			for (Map.Entry<String, String> entry : elements.entrySet()) {
				element(xml, entry.getKey(), entry.getValue());
			}
			return xml.append("</Txn>").toString();
		}

		private static void element(StringBuilder xml, String name, String value) {
			// Escapes & first, so the ampersands in &lt; and &gt; are not escaped again; "A&B"
			// becomes "A&amp;B". A null credential becomes an empty element.
			String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
		}
	}
}
