package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinix.dps.DPSCard;
import com.belrinix.dps.DPSNewCardActivity;
import com.belrinix.dps.DPSPayment;
import com.belrinix.dps.DPSPxPost;
import com.belrinix.dps.DPSSelectCardActivity;
import com.belrinix.dps.Util;
import com.belrinix.dpspayment.R;
import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.stub.PayApi;
import com.belvinor.util.ALCUtils;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class PaymentTest extends BackendTest {
	private static final String VISA = "4111111111111111";

	private Activity host;

	@Before
	public void pointGatewayAtStandIn() {
		// Reset before each test because the field is static and two tests point it elsewhere.
		DPSPxPost.PXPOST_URL = backend.url() + "pxpost.aspx";
		GlobalVariables.getInstance().setRestaurantId("1001");
	}

	/** An order screen pays through DPSPayment; the DPS screen it opens is started. */
	private Activity startDps() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Merchant name, password, amount, currency, reference and allowed card types; the
		// reference holds an ampersand.
		DPSPayment.makePayment(host, "bistro", "secret", "12.50", "NZD", "Order 77 & drinks", new String[] { "Visa" });
		// The DPS screen is opened with startActivityForResult, so its intent is read from the
		// host's list of results-awaited starts.
		return start(shadowOf(host).getNextStartedActivityForResult());
	}

	private static Activity start(ShadowActivity.IntentForResult started) throws Exception {
		// The screen's class is known only from the intent, so it is loaded by name and checked to
		// be an Activity.
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void payWithNewCard(Activity screen, String number) {
		((EditText) screen.findViewById(R.id.dps_new_card_EtCardNumber)).setText(number);
		((EditText) screen.findViewById(R.id.dps_new_card_EtExpiry)).setText("1230");
		((EditText) screen.findViewById(R.id.dps_new_card_EtCvc)).setText("123");
		screen.findViewById(R.id.dps_new_card_BtnMakePayment).performClick();
	}

	private static AlertDialog waitForDialog(String title) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void newCardIsDeclinedByTheGatewayWithItsHelpText() throws Exception {
		Activity screen = startDps();
		assertTrue(screen instanceof DPSNewCardActivity);
		// The amount is shown with the currency's symbol in front and the code after it.
		assertEquals("$12.50 NZD", ((TextView) screen.findViewById(R.id.dps_transaction_info_tvAmount)).getText().toString());
		payWithNewCard(screen, VISA);
		assertEquals("Transaction Declined", message(waitForDialog("Payment Failed")));
		// A decline keeps the card screen open and saves no card.
		assertFalse(screen.isFinishing());
		assertFalse(Util.getCardsSavedPref(screen));
	}

	@Test
	public void amountShowsItsCurrencysSymbol() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DPSPayment.makePayment(host, "bistro", "secret", "17.80", "GBP", "Order 78", new String[] { "Visa" });
		Activity screen = start(shadowOf(host).getNextStartedActivityForResult());
		// The GBP amount gets the pound sign; getCurrencySymbol also covers codes with no DPS
		// screen opened.
		assertEquals("\u00a317.80 GBP", ((TextView) screen.findViewById(R.id.dps_transaction_info_tvAmount)).getText().toString());
		assertEquals("\u00a5", Util.getCurrencySymbol("JPY"));
		assertEquals("\u0e3f", Util.getCurrencySymbol("THB"));
	}

	@Test
	public void approvedNewCardPaysAndIsListedNextTime() throws Exception {
		// The backend declines unless told to approve the next transaction.
		PayApi.approveNext();
		Activity screen = startDps();
		payWithNewCard(screen, VISA);
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The gateway's raw reply goes back to the caller in the result intent.
		assertTrue(shadowOf(screen).getResultIntent().getStringExtra("raw_xml").contains("<Success>1</Success>"));

		Activity list = startDps();
		// Once a card has been saved, the next payment opens the card list instead of the new-card
		// form.
		assertTrue(list instanceof DPSSelectCardActivity);
		DPSCard saved = Util.getSavedDPSCards(list).getCards().get(0);
		assertEquals("Visa", saved.getCardName());
		// Only the first six and last two digits of the saved number are kept.
		assertEquals("411111........11", saved.getCardNumber());
		assertEquals(1, ((ListView) list.findViewById(R.id.dps_card_select_ListView)).getCount());
	}

	@Test
	public void gatewayFailureShowsSomethingWentWrong() throws Exception {
		DPSPxPost.PXPOST_URL = backend.url() + "v2/no_gateway.aspx";
		Activity screen = startDps();
		payWithNewCard(screen, VISA);
		// A gateway address that does not answer gives the generic failure text instead of a
		// gateway help text.
		assertEquals("something went wrong", message(waitForDialog("Payment Failed")));
	}

	@Test
	public void savedCardsAreSelectedPaidDeletedAndLeft() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Util.saveDPSCard(host, new DPSCard("0000000000000091", "Visa", "411111........11"));
		Util.saveDPSCard(host, new DPSCard("0000000000000092", "MasterCard", "555555........44"));
		Activity screen = startDps();
		assertTrue(screen instanceof DPSSelectCardActivity);
		ListView cards = (ListView) screen.findViewById(R.id.dps_card_select_ListView);
		// Robolectric lays out no list children on its own, so the rows are built before they are
		// counted or clicked.
		shadowOf(cards).populateItems();
		assertEquals(2, cards.getChildCount());

		screen.findViewById(R.id.dps_card_select_BtnMakePayment).performClick();
		// Paying with no card selected is refused with a toast and no request is sent.
		assertEquals("No Card Selected", ShadowToast.getTextOfLatestToast());

		// The first card, paid by its billing ID, is one the gateway has never stored.
		shadowOf(cards).performItemClick(0);
		screen.findViewById(R.id.dps_card_select_BtnMakePayment).performClick();
		assertEquals("The saved card is not known", message(waitForDialog("Payment Failed")));

		// Rows are built again after the failed payment before the second row's delete area is
		// clicked.
		shadowOf(cards).populateItems();
		cards.getChildAt(1).findViewById(R.id.dps_card_select_DeleteArea).performClick();
		waitForDialog("Delete Card").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is confirmed in a dialog and saved in the background, so the test waits for the
		// stored list to shrink.
		waitUntil(() -> Util.getSavedDPSCards(screen).getCards().size() == 1);
		assertEquals(1, cards.getCount());
		assertEquals("Visa", Util.getSavedDPSCards(screen).getCards().get(0).getCardName());

		// The Exit menu item closes the screen.
		shadowOf(screen).clickMenuItem(R.id.dps_payment_Exit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pxPostRequestIsEscapedAndTheReplyRead() throws Exception {
		DPSPxPost dps = new DPSPxPost("bistro", "secret");
		DPSPxPost.DPSOptionalElementHelper helper = dps.createNewOptionalElementHelper();
		helper.addCardNumber(VISA);
		helper.addExpiryDate("1230");
		helper.addMerchantReference("Fish & Chips <large>");
		helper.addAmount("9.90");
		helper.addTxnType("Auth");
		// A null currency is accepted when building the request.
		helper.addCurrency(null);
		DPSPxPost.DPSResponse response = dps.sendHttpPost(helper);
		// A request the gateway could not read would be answered "INVALID XML".
		assertFalse(response.isSuccess());
		assertEquals("Transaction Declined", response.getHelpText());
		assertTrue(response.getRawXml().contains("<ResponseText>DECLINED</ResponseText>"));
		// A declined transaction carries an empty billing ID, not null.
		assertEquals("", response.getDPSBillingID());

		DPSPxPost.PXPOST_URL = backend.url() + "v2/payment_cancel.php";
		try {
			dps.sendHttpPost(helper);
			// AssertionError is not an IOException, so it escapes the catch and fails the test
			// when no exception was thrown.
			throw new AssertionError("a reply that is not a Txn must throw");
		} catch (IOException expected) {
		}
	}

	// The web cart (DetailsWebViewActivity in CART mode) and its pay links.

	private DetailsWebViewActivity cart;

	private void follow(String link) {
		// The cart is opened on the first link of a test; JUnit makes a new test object per test,
		// so each test starts with none.
		if (cart == null) {
			Intent intent = new Intent().putExtra("launch_url", backend.url() + "cart.html").putExtra("launch_type", 2)
					.putExtra("webview_type", DetailsWebViewActivity.WebViewType.CART);
			intent.setClass(RuntimeEnvironment.getApplication(), DetailsWebViewActivity.class);
			cart = Robolectric.buildActivity(DetailsWebViewActivity.class, intent).setup().get();
		}
		WebView webView = (WebView) cart.findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		// Calls the WebViewClient's link handler directly, as if the page had navigated to this
		// link.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
	}

	/** The wallet stand-in the cart opened runs, and its answer goes back to the cart. */
	private Intent runWallet(Class<? extends Activity> wallet) throws Exception {
		// The cart fetches payment keys from the backend before starting the wallet, so the start
		// appears later.
		waitUntil(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(wallet.getName(), started.intent.getComponent().getClassName());
		Activity stand_in = start(started);
		// The wallet screen is run from the intent the cart sent, and its result code and intent
		// go back to the cart.
		shadowOf(cart).receiveResult(started.intent, shadowOf(stand_in).getResultCode(), shadowOf(stand_in).getResultIntent());
		return started.intent;
	}

	@Test
	public void payPalLinkWithFiveParametersIsCancelledOnTheServer() throws Exception {
		follow("alc://pay?method=paypal&amount=12.99&currency=NZD&orderno=A-5001&name=Ann");
		Intent payPal = runWallet(PaymentActivity.class);
		assertEquals("payments@bistro.example", payPal.getStringExtra("com.paypal.android.sdk.receiverEmail"));
		// The wallet screen returns without paying, and the cart then marks the order cancelled on
		// the server.
		waitUntil(() -> "cancelled".equals(PayApi.order("A-5001")));
	}

	@Test
	public void judoLinkWithFourParametersKeepsTheOrderNumber() throws Exception {
		follow("alc://pay?method=Judo&amount=8.50&currency=GBP&orderno=A-5002");
		Intent judo = runWallet(AddCardActivity2.class);
		assertEquals("A-5002", judo.getStringExtra("JudoPay-yourPaymentReference"));
		// The Judo id comes from the backend's payment keys for restaurant 1001.
		assertEquals("100200300", judo.getStringExtra("JudoPay-judoId"));
		waitUntil(() -> "cancelled".equals(PayApi.order("A-5002")));
	}

	@Test
	public void cartRecreatedDuringThePaymentStillCancelsOrConfirmsIt() throws Exception {
		follow("alc://pay?method=judo&amount=8.50&currency=GBP&orderno=A-5003");
		waitUntil(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
		Intent judo = shadowOf(cart).getNextStartedActivityForResult().intent;
		// Each pass saves the cart's state and rebuilds it from that state before the wallet's
		// result arrives, so the result must reach an activity that did not start the wallet.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			Bundle state = new Bundle();
			cart.onSaveInstanceState(state);
			cart = Robolectric.buildActivity(DetailsWebViewActivity.class, cart.getIntent()).setup(state).get();
			shadowOf(cart).receiveResult(judo, result, new Intent().putExtra(DetailsWebViewActivity.KEY_PAYMENT_RESPONSE, "ok"));
		}
		// The last result is a cancel, which must still reach the server through the rebuilt cart.
		waitUntil(() -> "cancelled".equals(PayApi.order("A-5003")));
	}

	@Test
	public void payLinkWithoutPaymentInfoTellsTheUser() {
		follow("alc://pay?method=paypal&amount=3.00&currency=NZD&orderno=");
		// An empty order number is refused at once, before any request is made.
		assertEquals("No information from the server", ShadowToast.getTextOfLatestToast());
		// The second restaurant takes no Judo: payment_start answers no keys.
		GlobalVariables.getInstance().setRestaurantId("1002");
		ShadowToast.reset();
		follow("alc://pay?method=judo&amount=3.00&currency=NZD&orderno=B-7");
		// This refusal comes only after the backend answers, so the test waits for the toast.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No information from the server", ShadowToast.getTextOfLatestToast());
		// No wallet screen is started when the keys are missing.
		assertNull(shadowOf(cart).getNextStartedActivityForResult());
	}

	@Test
	public void cartAlertAndContinueShoppingLinks() {
		follow("alc://alert?Your%20cart%20is%20empty");
		// The alert link's text is URL-decoded and shown in a dialog titled Alert.
		assertEquals("Your cart is empty", message(waitForDialog("Alert")));
		follow("alc://continue_shopping");
		// The continue-shopping link closes the cart.
		assertTrue(cart.isFinishing());
	}
}
