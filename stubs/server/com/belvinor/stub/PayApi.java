/*
 * payment_start marks an order pending, and end() lets cancel or confirm move only a pending
 * order, so a second cancel or confirm of the same order gets a 404. OrderApi reads these states
 * through order(). pxPost runs its checks in a fixed order, and each failure answers Success 0.
 * Only after all the checks pass does it spend one approval. A saved DpsBillingId skips the
 * card-number and expiry checks.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The payment endpoints of the backend stand-in, and a stand-in for the DPS PxPost gateway (a
 * billing service that can't be had). The web cart's wallets: payment_start answers the restaurant's
 * keys (stubs/data/payments.json) for the method and marks the order pending, payment_cancel and
 * payment_confirm end it. The gateway checks a PxPost Txn as a gateway would and then declines it:
 * only a test's own call to approveNext() makes it approve one transaction.
 */
public class PayApi {
	/** Order number to "pending|cancelled|paid", for the life of the server. */
	private static final Map<String, String> orders = new HashMap<String, String>();
	/** Billing ID to card number, for cards added with EnableAddBillCard. */
	private static final Map<String, String> billingCards = new HashMap<String, String>();
	private static int approvals;

	static void register(Backend b) {
		b.on("v2/payment_start.php", r -> {
			b.restaurant(r.param("rid"));
			JsonNode keys = b.data("payments").path(r.param("rid")).path(r.param("method").toLowerCase());
			ObjectNode reply = Backend.JSON.createObjectNode();
			reply.put("success", !keys.isMissingNode() && r.param("oid") != null);
			if (keys.isMissingNode() || r.param("oid") == null) {
				return reply.toString();
			}
			orders.put(r.param("oid"), "pending");
			reply.put("judo_id", keys.path("id").asText());
			reply.put("judo_token", keys.path("token").asText());
			reply.put("judo_secret", keys.path("secret").asText());
			reply.put("paypal_client_id", keys.path("client_id").asText());
			reply.put("paypal_account", keys.path("account").asText());
			reply.put("confirm_url", b.url() + "v2/payment_confirm.php?rid=" + r.param("rid") + "&oid=" + r.param("oid"));
			return reply.toString();
		});
		b.on("v2/payment_cancel.php", r -> end(r.param("oid"), "cancelled"));
		b.on("v2/payment_confirm.php", r -> {
			if (r.param("verification") == null || r.param("verification").isEmpty()) {
				throw new Backend.Reply(400, "no verification");
			}
			end(r.param("oid"), "paid");
			return "<html><body><h3>Thank you</h3><p>Order " + r.param("oid") + " is paid.</p></body></html>";
		});
		b.on("pxpost.aspx", r -> pxPost(r.body));
	}

	/** The state of an order's payment, or null (tests). */
	public static synchronized String order(String oid) {
		return orders.get(oid);
	}

	/** The next PxPost transaction that passes the checks is approved (tests only). */
	public static synchronized void approveNext() {
		approvals++;
	}

	private static synchronized String end(String oid, String state) {
		if (!"pending".equals(orders.get(oid))) {
			throw new Backend.Reply(404, "no pending payment for order " + oid);
		}
		orders.put(oid, state);
		return "{\"success\":true}";
	}

	private static synchronized String pxPost(String body) throws Exception {
		Element txn;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
			txn = doc.getDocumentElement();
		} catch (Exception e) {
			return reply("0", "IU", "INVALID XML", "The request is not a PxPost Txn", null, null);
		}
		String type = text(txn, "TxnType");
		String billingId = text(txn, "DpsBillingId");
		String number = billingId.isEmpty() ? text(txn, "CardNumber") : billingCards.get(billingId);
		// A real PxPost account checks these credentials, but this accepts any non-empty pair.
		if (!txn.getTagName().equals("Txn") || text(txn, "PostUsername").isEmpty() || text(txn, "PostPassword").isEmpty()) {
			return reply("0", "IU", "INVALID USER", "Invalid PostUsername or PostPassword", null, null);
		}
		if (!type.equals("Auth") && !type.equals("Purchase")) {
			return reply("0", "IU", "INVALID TXNTYPE", "Invalid transaction type", null, null);
		}
		if (!text(txn, "Amount").matches("\\d+\\.\\d{2}")) {
			return reply("0", "IU", "INVALID AMOUNT", "Invalid amount", null, null);
		}
		if (number == null) {
			return reply("0", "IU", "BILLING ID NOT FOUND", "The saved card is not known", null, null);
		}
		if (billingId.isEmpty() && !luhn(number)) {
			return reply("0", "IU", "INVALID CARD NUMBER", "The card number is invalid", null, null);
		}
		if (billingId.isEmpty() && expired(text(txn, "DateExpiry"))) {
			return reply("0", "54", "EXPIRED CARD", "The card has expired", null, null);
		}
		if (approvals == 0) {
			return reply("0", "51", "DECLINED", "Transaction Declined", number, null);
		}
		approvals--;
		if (billingId.isEmpty() && text(txn, "EnableAddBillCard").equals("1")) {
			billingId = String.format("%016d", billingCards.size() + 1000000000000001L);
			billingCards.put(billingId, number);
		}
		return reply("1", "00", "APPROVED", "Transaction Approved", number, billingId);
	}

	private static String text(Element txn, String name) {
		return txn.getElementsByTagName(name).getLength() == 0 ? "" : txn.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	private static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
		}
		return sum % 10 == 0;
	}

	/** DateExpiry is MMYY; a card is good to the end of that month. */
	private static boolean expired(String mmyy) {
		if (!mmyy.matches("(0[1-9]|1[0-2])\\d\\d")) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		int expiry = (2000 + Integer.parseInt(mmyy.substring(2))) * 12 + Integer.parseInt(mmyy.substring(0, 2));
		return expiry < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	private static String reply(String success, String reCo, String responseText, String helpText, String number, String billingId) {
		String masked = number == null ? "" : number.substring(0, 6) + number.substring(6, number.length() - 2).replaceAll("\\d", ".") + number.substring(number.length() - 2);
		String cardName = number == null ? "" : number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card";
		return "<Txn><Transaction success=\"" + success + "\" reco=\"" + reCo + "\" responseText=\"" + responseText + "\">"
				+ "<Authorized>" + success + "</Authorized><CardName>" + cardName + "</CardName><CardNumber>" + masked + "</CardNumber>"
				+ "<DpsBillingId>" + (billingId == null ? "" : billingId) + "</DpsBillingId></Transaction>"
				+ "<ReCo>" + reCo + "</ReCo><ResponseText>" + responseText + "</ResponseText><HelpText>" + helpText + "</HelpText>"
				+ "<Success>" + success + "</Success></Txn>";
	}
}
