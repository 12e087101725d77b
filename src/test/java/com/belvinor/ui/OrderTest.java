/*
 * Drives the ordering screens under Robolectric against the shared test backend: product options
 * and their price, the bag list, delivery or pick-up choices, personal details, the map address
 * picker, and payment by cash, card and wallet. Most tests write the settings and a bag into the
 * app's file caches with cache(), open a screen with start() or checkOut(), and move on with
 * follow(), which reuses the intent the last screen fired so its extras carry over. Results a
 * screen would hand back are passed in by hand with receiveResult. Every test first selects
 * restaurant 1001, and background loads are awaited with waitUntil before any assertion.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.stub.PayApi;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering: product options, bag, delivery or pick-up, details, payment, confirmation. */
public class OrderTest extends BackendTest {

	// Bag JSON (keys as the beans name them), written with ' for ".
	static final String COOKED = "{'caption':'Cooked','selectedFacet':[{'name':'Medium','price':0}]},";
	/**
	 * Worked total: each burger is 15 plus Bacon 2 and Cheese 1, so 18, and quantity 2 gives the
	 * subTotalPrice of 36. Medium is priced 0 and adds nothing.
	 */
	static final String BURGER = "{'productId':'121','productName':'Beef Burger','quantity':'2','selectedPrice':{'name':'Burger','price':15},"
			+ "'subTotalPrice':36,'selectedAddons':[" + COOKED + "{'caption':'Extras','selectedFacet':[{'name':'Bacon','price':2},{'name':'Cheese','price':1}]}]}";
	/**
	 * A single item at 6.5, so a bag holding BURGER and ROLLS totals 36 + 6.5 = 42.50.
	 */
	static final String ROLLS = "{'productId':'111','productName':'Rolls','quantity':'1','selectedPrice':{'name':'Four rolls','price':6.5},'subTotalPrice':6.5}";
	static final String SHIP_TO = "'shipTo':{'firstName':'Ana','lastName':'Lee','phone':'021555','email':'ana@x.test','address':'5 Beach Rd'}";
	/**
	 * The totalPrice of 36 equals the burger line alone. The billingInfo is there because a
	 * pick-up order without it is refused at payment, as the last test shows.
	 */
	static final String PICKUP_BAG = "{'totalPrice':36,'deliveryType':'pickup','selectedBranch':'1','pickupInfo':{'time':'1900000000'},"
			+ "'billingInfo':{'firstName':'Bo','email':'bo@x.test'},'comment':'No onions','items':[" + BURGER + "]}";
	/**
	 * Carries no totalPrice, so tests that need one splice it in before 'items' with replace.
	 */
	static final String SHIPPING_BAG = "{'deliveryType':'shipping','shippingInfo':{" + SHIP_TO + ",'shippingFee':{'caption':'Within 5 km'}},'items':[" + BURGER + "]}";

	@Before
	public void restaurant() {
		GlobalVariables.getInstance().setRestaurantId("1001");
	}

	static int id(String name) {
		// Looks the view id up by name at run time, so tests can name views by their layout ids as
		// strings.
		return ALCUtils.getResourceId("id", name);
	}

	/** The view of this type showing this text, searched from root. */
	static View find(View root, String text, Class<?> type) {
		// The cast to TextView holds because callers only pass TextView or CompoundButton, which
		// extends TextView.
		if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth-first and in child order, so the first match in layout order is returned. A view
		// that is not a ViewGroup skips the loop and yields null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean shows(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text, TextView.class) != null;
	}

	/** Taps the option (radio or check box) with this text. */
	static View click(Activity activity, String text) {
		// find returns null when no option shows this text, so performClick then throws and the
		// test fails at this line.
		View view = find(activity.getWindow().getDecorView(), text, CompoundButton.class);
		view.performClick();
		return view;
	}

	static void tap(Activity activity, String id) {
		activity.findViewById(id(id)).performClick();
	}

	static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(id(id))).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Settings as product_options.php sends them, and this bag, in the app's caches. */
	static void cache(String instruction, String bagJson) {
		// deepCopy keeps put from changing the backend's own stored settings, which later tests
		// read again.
		ObjectNode settings = backend.data("orders").get("1001").get("settings").deepCopy();
		if (instruction != null) {
			// A null instruction keeps the backend's message; an empty string replaces it, which
			// checkOutShowsTheInstructionThenDelivery uses to skip the instruction screen.
			settings.put("instruction_message", instruction);
		}
		FileLoader.cacheJSONResponseAsFile(settings.toString(), FileCache.ORDER_SETTINGS());
		// Turns the single-quoted constants into real JSON before caching.
		FileLoader.cacheJSONResponseAsFile(bagJson.replace('\'', '"'), FileCache.SHOPPING_BAG());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points the intent at the requested screen even when it came from another
		// activity, and setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** A check-out screen (delivery, payment) for this bag and the cached settings. */
	static <T extends Activity> T checkOut(Class<T> type, String bagJson) {
		cache(null, bagJson);
		MenuOrderCache cache = new MenuOrderCache();
		// The extras are read back through MenuOrderCache, so the screen gets the bag and settings
		// exactly as the app parses them from its caches.
		return start(type, new Intent().putExtra("shoppingBag", cache.getShoppingBagFromCache()).putExtra("menuOrderSettings", cache.getMenuOrderSettingsFromCache()));
	}

	/** The screen that this one opened, started with the extras it was given. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Failing here shows which screen was opened instead; the same intent is then started so
		// the next screen sees the extras it was sent.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private ProductOptionsActivity options(String productId) {
		ProductItem item = new ProductItem();
		item.setProductId(productId);
		ProductOptionsActivity activity = start(ProductOptionsActivity.class, new Intent().putExtra("key.type", 20).putExtra("productItem", item));
		// The options are fetched from the backend off the main thread; the loading view going
		// away marks the end of that load.
		waitUntil(() -> activity.findViewById(id("loading_view")).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void buyNowChecksTheOptionsAndAddsTheItemToTheBag() {
		ProductOptionsActivity activity = options("121");
		// The first tap comes before any choice, so the required Cooked group is reported and
		// nothing is added.
		tap(activity, "btn_left");
		assertEquals("Please select Cooked", toast());
		click(activity, "Medium");
		click(activity, "Bacon");
		click(activity, "Cheese");
		// With Bacon and Cheese already ticked, tapping Egg leaves it unticked.
		assertFalse(((CompoundButton) click(activity, "Egg")).isChecked());
		tap(activity, "btn_quantity_add");
		// Worked: (15 + 0 + 2 + 1) × 2 = 36.00.
		assertEquals("$36.00", text(activity, "right_text"));

		tap(activity, "btn_left");
		assertEquals("Item(s) added to cart", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(36.0, new MenuOrderCache().getShoppingBagFromCache().getItems().get(0).getSubTotalPrice(), 0.001);
		// The cart count follows the quantity, 2, not the single bag line.
		assertEquals(2, ALCUtils.getSharedPreference().getInt("CART_COUNT", 0));
	}

	@Test
	public void menuRowBuyNowAddsTheItemAndCountsItOnTheCartBadge() {
		MenuActivity menu = openTab("Menu");
		// Six rows are expected from the backend menu; the sixth row's buy-now button is the one
		// tapped.
		waitUntil(() -> menu.getListAdapter().getCount() == 6);
		menu.getListAdapter().getView(5, null, menu.getListView()).findViewById(id("btn_buy_now")).performClick();
		Intent buyNow = shadowOf(menu).getNextStartedActivity();
		ProductOptionsActivity options = start(ProductOptionsActivity.class, buyNow);
		waitUntil(() -> options.findViewById(id("btn_left")).isEnabled());
		tap(options, "btn_left");
		// Handing the option screen's result back to the menu is what makes the menu refresh its
		// cart badge.
		shadowOf(menu).receiveResult(buyNow, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals("1", menu.getHeaderCartBadge().getText().toString());
		assertEquals("Chef's Special", new MenuOrderCache().getShoppingBagFromCache().getItems().get(0).getProductName());
	}

	@Test
	public void itemTotalIsPriceAndOptionsTimesQuantity() {
		ProductOptionsActivity activity = options("122");
		// The starting price with no options ticked and quantity 1.
		assertEquals("$16.50", text(activity, "right_text"));
		click(activity, "Large");
		click(activity, "Aioli");
		tap(activity, "btn_quantity_add");
		// With Large and Aioli one unit comes to 20.00, so quantity 2 shows 40.00.
		assertEquals("$40.00", text(activity, "right_text"));
		tap(activity, "btn_quantity_remove");
		tap(activity, "btn_quantity_remove");
		// Two removals from quantity 2 leave 20.00, so the quantity stops at 1 and does not reach
		// 0.
		assertEquals("$20.00", text(activity, "right_text"));
	}

	@Test
	public void optionErrorsToastAndAddNothing() {
		// Product 999 makes the load fail, so the add button stays disabled and the connection
		// toast shows.
		assertFalse(options("999").findViewById(id("btn_left")).isEnabled());
		assertEquals("Unable to connect to the server. Please try again later.", toast());
		GlobalVariables.getInstance().setRestaurantId("1002");
		// Restaurant 1002 answers with a closed message, which is shown as the toast.
		assertFalse(options("121").findViewById(id("btn_left")).isEnabled());
		assertEquals("Online ordering is closed for maintenance.", toast());
	}

	private ShoppingBagActivity bag(String instruction, String... items) {
		cache(instruction, "{'items':[" + String.join(",", items) + "]}");
		return start(ShoppingBagActivity.class, new Intent());
	}

	private static void confirm() {
		// Idling lets the confirmation dialog show before its positive button is pressed; the
		// second idle runs the work the button posts.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ShoppingBagActivity activity, int position) {
		// Builds a fresh row view for this position straight from the adapter, since Robolectric
		// does not lay out list children.
		return activity.getListView().getAdapter().getView(position, null, activity.getListView());
	}

	@Test
	public void bagListsItemsWithTheTotalAndRemovesThem() {
		ShoppingBagActivity activity = bag(null, BURGER, ROLLS);
		// The count is of bag lines, not units: two lines, though the burger line has quantity 2.
		assertEquals("2 items", text(activity, "left_text"));
		assertEquals("Total : $42.50", text(activity, "right_text"));
		// Each selected facet is listed on its own line with a dash, in the order the add-ons were
		// stored.
		assertEquals("- Medium\n- Bacon\n- Cheese", ((TextView) row(activity, 0).findViewById(id("selected_options"))).getText().toString());
		row(activity, 0).findViewById(id("btn_delete")).performClick();
		confirm();
		// Deleting the burger line leaves only the rolls, 42.50 − 36 = 6.50, and the cart count
		// drops to that line's quantity of 1.
		assertEquals("Total : $6.50", text(activity, "right_text"));
		assertEquals(1, ALCUtils.getSharedPreference().getInt("CART_COUNT", 0));

		// The left button empties the whole bag once confirmed and closes the screen; reopening it
		// then shows the empty view.
		tap(activity, "btn_left");
		confirm();
		assertTrue(activity.isFinishing());
		activity = start(ShoppingBagActivity.class, new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(id("empty_view")).getVisibility());
		assertEquals(2, activity.findViewById(id("btn_left")).getTag());
	}

	@Test
	public void editedItemReplacesItsLineInPlace() {
		ShoppingBagActivity activity = bag(null, BURGER, ROLLS);
		row(activity, 1).findViewById(id("btn_edit")).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		ProductOptionsActivity options = start(ProductOptionsActivity.class, edit);
		waitUntil(() -> options.findViewById(id("btn_left")).isEnabled());
		tap(options, "btn_quantity_add");
		tap(options, "btn_left");
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals("Total : $49.00", text(activity, "right_text"));
		assertEquals("2", new MenuOrderCache().getShoppingBagFromCache().getItems().get(1).getQuantity());
	}

	@Test
	public void bagIsEmptiedOneDayAfterTheLastAdd() {
		for (int hours : new int[] { 23, 24 }) {
			// The bag's age is set back by 23 then 24 hours; at 23 the rolls line remains (count
			// 1), at 24 the bag is cleared (count 0).
			ALCUtils.getSharedPreference().edit().putLong("shopping.bag.last.updated.time", System.currentTimeMillis() - hours * 3600000L).commit();
			assertEquals(24 - hours, bag(null, ROLLS).getListAdapter().getCount());
		}
	}

	@Test
	public void checkOutShowsTheInstructionThenDelivery() {
		ShoppingBagActivity activity = bag(null, ROLLS);
		tap(activity, "btn_right");
		PaymentInstructionActivity instruction = follow(activity, PaymentInstructionActivity.class);
		// The instruction text comes from the backend settings, since cache(null, …) keeps it.
		assertTrue(shows(instruction, "Orders are prepared fresh. Please allow 30 minutes."));
		tap(instruction, "btn_left");
		assertTrue(shows(follow(instruction, DeliveryActivity.class), "Pick Up"));

		// With an empty instruction, check-out goes straight to the delivery screen.
		activity = bag("", ROLLS);
		tap(activity, "btn_right");
		follow(activity, DeliveryActivity.class);
	}

	private static void continueWith(Activity activity, String message) {
		tap(activity, "btn_left");
		// Each refusal is shown only as a toast, so reading the latest toast shows which check
		// stopped the step.
		assertEquals(message, toast());
	}

	/** The bag that the delivery screen hands on to payment. */
	private static ShoppingBag paymentBag(Activity delivery) {
		tap(delivery, "btn_left");
		// The bag reaches payment as a Parcelable extra, so reading it back shows what the
		// delivery screen decided.
		return follow(delivery, OrderPaymentActivity.class).getIntent().getParcelableExtra("shoppingBag");
	}

	@Test
	public void deliveryChecksEachChoice() {
		DeliveryActivity activity = checkOut(DeliveryActivity.class, "{'totalPrice':42.5,'items':[" + BURGER + "," + ROLLS + "]}");
		// The checks run in order: a delivery type, then a branch for pick-up, then a fee option
		// and an address for delivery.
		continueWith(activity, "Please choose one of the delivery option");
		click(activity, "Pick Up");
		continueWith(activity, "Please choose one of the branches");
		click(activity, "Delivery");
		continueWith(activity, "Please choose a delivery options");
		click(activity, "Within 5 km");
		continueWith(activity, "Please add the deliver to address");
		// No refused step may open the next screen.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A bag that already holds a delivery address gets past the address check, so only the fee
		// is asked for.
		String remembered = "{'totalPrice':42.5,'shippingInfo':{" + SHIP_TO + "},'items':[" + BURGER + "]}";
		activity = checkOut(DeliveryActivity.class, remembered);
		click(activity, "Delivery");
		continueWith(activity, "Please choose a delivery fee");
		click(activity, "5 to 10 km");
		// The chosen fee is priced from the cached settings, here 8.0 for this option.
		assertEquals(8.0, paymentBag(activity).getShippingInfo().getShippingFee().getFee(), 0.001);

		activity = checkOut(DeliveryActivity.class, SHIPPING_BAG.replace("'items'", "'totalPrice':60,'items'"));
		click(activity, "Delivery");
		// At a total of 60 only the free option is listed and the priced options are hidden, so
		// the bag goes on with no fee at all.
		assertTrue(shows(activity, "Free Delivery") && !shows(activity, "Within 5 km"));
		assertNull(paymentBag(activity).getShippingInfo().getShippingFee());
	}

	@Test
	public void pickUpOffersTheNearestBranchFirst() {
		// The device location is set before the screen opens, since the branch order is worked out
		// from it.
		GlobalVariables.getInstance().setCurrentLocation(at(-36.856, 174.745));
		DeliveryActivity activity = checkOut(DeliveryActivity.class, "{'totalPrice':6.5,'items':[" + ROLLS + "]}");
		click(activity, "Pick Up");
		ViewGroup branches = (ViewGroup) activity.findViewById(id("pickup_container"));
		View nearest = click(activity, "Ponsonby");
		// Each option sits inside a row, so the rows' positions in the container compare the
		// listed order: Ponsonby's row must come before City's.
		assertTrue(branches.indexOfChild((View) nearest.getParent()) < branches.indexOfChild((View) find(branches, "City", TextView.class).getParent()));
		// Ponsonby's branch id is what the bag carries on to payment.
		assertEquals("2", paymentBag(activity).getSelectedBranch());
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	private static void fill(Activity activity, String... idsAndTexts) {
		// Takes id and text pairs, so the argument count must be even or the loop reads past the
		// end.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById(id(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
		}
	}

	@Test
	public void personalDetailsAreCheckedAndReturnedInTheBag() {
		ShoppingBag shipping = new ShoppingBag();
		shipping.setDeliveryType("shipping");
		PersonalDetailActivity activity = start(PersonalDetailActivity.class, new Intent().putExtra("entry.type", 33).putExtra("shoppingBag", shipping));
		// The checks run in order: every delivery field, then a valid email, then a complete
		// billing block once any billing field is set.
		continueWith(activity, "Please enter all fields");
		fill(activity, "sfname", "Ana", "slname", "Lee", "sphone", "021555", "semail", "ana@", "saddress", "5 Beach Rd");
		continueWith(activity, "Please enter valid email");
		fill(activity, "semail", "ana@x.test", "fname", "Bo");
		continueWith(activity, "Please enter all billing fields");
		// Clearing the only billing field lets the details through, and the returned bag then has
		// no billing info at all.
		fill(activity, "fname", "");
		tap(activity, "btn_left");
		ShoppingBag bag = shadowOf(activity).getResultIntent().getParcelableExtra("mShoppingBag");
		assertEquals("5 Beach Rd", bag.getShippingInfo().getShipTo().getAddress());
		assertNull(bag.getBillingInfo());
	}

	@Test
	public void commentScreenReturnsTheComment() {
		// ViewType.COMMENNT makes the address screen collect a free-text comment instead of an
		// address.
		OrderAddressActivity comment = start(OrderAddressActivity.class, new Intent().putExtra("view.type", OrderAddressActivity.ViewType.COMMENNT));
		fill(comment, "address_field", "Ring twice");
		tap(comment, "btn_left");
		assertEquals("Ring twice", shadowOf(comment).getResultIntent().getStringExtra("comment"));
	}

	@Test
	public void mapPointAndTypedAddressBecomeTheDeliveryAddress() {
		OrderMapActivity map = start(OrderMapActivity.class, new Intent().putExtra("currentLocation", at(-36.85, 174.76)));
		waitUntil(() -> map.findViewById(id("spinner")).getVisibility() == View.GONE);
		fill(map, "article_search", "Oriental Parade, Wellington");
		((TextView) map.findViewById(id("article_search"))).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The address is looked up in the background, so the test waits for the address label to
		// change.
		waitUntil(() -> text(map, "address").startsWith("Oriental Parade"));
		// The camera is moved to the point found for the typed place.
		assertEquals(-41.2912, ((MapView) map.findViewById(id("mapview"))).getMap().getCameraPosition().target.latitude, 0.0001);

		// Tapping the address bubble opens the typed-address screen for a result.
		tap(map, "annotation_frame");
		Intent typed = shadowOf(map).getNextStartedActivity();
		OrderAddressActivity address = start(OrderAddressActivity.class, typed);
		fill(address, "address_field", "");
		// An empty address is refused with a toast and the screen stays open.
		continueWith(address, "Please enter address");
		fill(address, "address_field", "1 Queen Street, Auckland");
		tap(address, "btn_left");
		// The typed address is looked up before the screen closes, so the test waits for it to
		// finish.
		waitUntil(() -> address.isFinishing());
		shadowOf(map).receiveResult(typed, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		// The map hands back both the typed text and the point found for it.
		assertEquals("1 Queen Street, Auckland", shadowOf(map).getResultIntent().getStringExtra("address"));
		assertEquals(-36.8439, ((LatLng) shadowOf(map).getResultIntent().getParcelableExtra("latLng")).latitude, 0.0001);
	}

	@Test
	public void mapGivenAnAddressWithoutItsPointStartsAtTheCurrentLocation() {
		OrderMapActivity map = start(OrderMapActivity.class, new Intent().putExtra("shippingAddress", "5 Beach Rd").putExtra("currentLocation", at(-36.85, 174.76)));
		waitUntil(() -> map.findViewById(id("spinner")).getVisibility() == View.GONE);
		// An address given without a latLng extra leaves the camera at the current location.
		assertEquals(-36.85, ((MapView) map.findViewById(id("mapview"))).getMap().getCameraPosition().target.latitude, 0.0001);
	}

	/** Places the order for this bag by cash: its OrderComplete, or null when it was refused. */
	static OrderComplete payByCash(String bagJson) {
		OrderPaymentActivity payment = checkOut(OrderPaymentActivity.class, bagJson);
		click(payment, "Cash");
		// Clears earlier toasts so that only a toast from this tap counts as a refusal in the wait
		// below.
		ShadowToast.reset();
		tap(payment, "btn_left");
		// Either outcome ends the wait: a started confirmation screen means the order was placed,
		// and a toast means it was refused.
		waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		Intent next = shadowOf(payment).getNextStartedActivity();
		// No started screen means the order was refused and its toast was left for the caller to
		// check.
		return next == null ? null : next.getParcelableExtra("orderComplete");
	}

	@Test
	public void cashOrderIsPlacedAndConfirmed() {
		OrderComplete order = payByCash(PICKUP_BAG);
		Intent confirmation = new Intent().putExtra("orderComplete", order).putExtra("shoppingBag", new ShoppingBag());
		OrderPaymentConfirmationActivity activity = start(OrderPaymentConfirmationActivity.class, confirmation);
		assertEquals(order.getOrderInfo().getOrderNumber(), text(activity, "orderid_value"));
		// Items shows the total quantity, 2, and the total carries the currency code.
		assertEquals("2", text(activity, "items_value"));
		assertEquals("NZD 36.00", text(activity, "total_value"));
		assertEquals("Cash", text(activity, "payment_value"));
		assertEquals("City", text(activity, "branch_name"));
		// A pick-up order hides the delivery address, and the barcode image is filled in later in
		// the background.
		assertEquals(View.GONE, activity.findViewById(id("address_layout")).getVisibility());
		waitUntil(() -> ((ImageView) activity.findViewById(id("barcode_image"))).getDrawable() != null);

		order = payByCash(SHIPPING_BAG);
		// The server's total is 41.00 against the item's 36, so the order adds 5 for the chosen
		// delivery fee.
		assertEquals("41.00", order.getOrderInfo().getTotalPrice());
		assertEquals("5 Beach Rd", order.getOrderInfo().getShippingAddress());
	}

	@Test
	public void cardOrderIsPlacedOnceTheGatewayApproves() {
		OrderPaymentActivity payment = checkOut(OrderPaymentActivity.class, PICKUP_BAG);
		click(payment, "DPS");
		tap(payment, "btn_left");
		Intent card = shadowOf(payment).getNextStartedActivity();
		// The card screen is sent the bag total formatted to two decimals.
		assertEquals("36.00", card.getStringExtra("amount"));

		// The gateway's answer comes back as raw XML. Success 0 is refused with a toast and no
		// order is placed; the same card intent is then answered with Success 1.
		shadowOf(payment).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("raw_xml", "<Txn><Success>0</Success></Txn>"));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("The card payment was not approved", toast());
		shadowOf(payment).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("raw_xml", "<Txn><Success>1</Success></Txn>"));
		waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
		assertEquals("DPS", ((OrderComplete) shadowOf(payment).getNextStartedActivity().getParcelableExtra("orderComplete")).getOrderInfo().getPaymentMethod());
	}

	/** Answers the wallet that the payment screen opened for the placed order: by its stand-in, or paid with this reply. */
	private static Intent answerWallet(OrderPaymentActivity payment, Class<? extends Activity> wallet, Intent paid) {
		// The wallet is started only after the order is placed on the server, so the test waits
		// for that start.
		waitUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(payment).getNextStartedActivityForResult().intent;
		// startActivityForResult is also recorded among started activities; consuming that entry
		// here keeps it from being taken as the confirmation screen later.
		assertEquals(wallet.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		if (paid == null) {
			// With no reply given, the wallet screen itself is run and its own result code and
			// intent are returned to the payment screen.
			Activity standIn = start(wallet, started);
			shadowOf(payment).receiveResult(started, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		} else {
			shadowOf(payment).receiveResult(started, Activity.RESULT_OK, paid);
		}
		return started;
	}

	@Test
	public void walletOrderIsPlacedThenPaidOrCancelled() {
		OrderPaymentActivity payment = checkOut(OrderPaymentActivity.class, PICKUP_BAG);
		click(payment, "PayPal");
		tap(payment, "btn_left");
		assertEquals("payments@bistro.example", answerWallet(payment, PaymentActivity.class, null).getStringExtra("com.paypal.android.sdk.receiverEmail"));
		// Running the PayPal screen without a payment returns a cancel, which the payment screen
		// reports with a toast.
		waitUntil(() -> "The payment was cancelled".equals(toast()));

		click(payment, "Judo");
		tap(payment, "btn_left");
		// The Judo screen is given the placed order's number as its payment reference, so the
		// backend's record of that number shows whether it was paid.
		String number = answerWallet(payment, AddCardActivity2.class, new Intent().putExtra("payment.response", "{\"result\":\"Success\"}"))
				.getStringExtra("JudoPay-yourPaymentReference");
		waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
		assertEquals("paid", PayApi.order(number));
		assertEquals(number, ((OrderComplete) shadowOf(payment).getNextStartedActivity().getParcelableExtra("orderComplete")).getOrderInfo().getOrderNumber());
	}

	@Test
	public void paymentNeedsBillingForPickUpAndAMatchingBag() {
		String noBilling = "{'deliveryType':'pickup','selectedBranch':'1','items':[" + ROLLS + "]}";
		// A pick-up bag with no billing details is refused before any order is placed.
		assertNull(payByCash(noBilling));
		assertEquals("Please add the billing details", toast());
		OrderPaymentActivity payment = checkOut(OrderPaymentActivity.class, noBilling);
		// Tapping the address line opens the details screen for billing, and its result fills the
		// line with the entered name.
		tap(payment, "shipping_address_text");
		Intent billing = shadowOf(payment).getNextStartedActivity();
		PersonalDetailActivity details = start(PersonalDetailActivity.class, billing);
		fill(details, "fname", "Bo", "lname", "Ray", "phone", "1", "email", "bo@x.test", "address", "1 Road");
		tap(details, "btn_left");
		shadowOf(payment).receiveResult(billing, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertTrue(text(payment, "shipping_address_text").startsWith("Bo Ray"));
		// Dropping the Cooked add-on from the burger makes the order fail its option check, so it
		// is refused with a toast.
		assertNull(payByCash(PICKUP_BAG.replace(COOKED, "")));
		assertEquals("Please check Cooked", toast());
	}
}
