/*
 * Tests the stamp card and QR scanner screens; a scan runs through CaptureActivity, which decodes
 * the QR image that showToCamera writes to the file named by CameraManager.FRAME_FILE. A click
 * starts CaptureActivity, and scan builds that screen from the recorded intent and waits until it
 * finishes; after that the stamp screen reloads its card on resume, and the scanner acts in
 * onActivityResult. Card counts and branches come from the backend, and some tests change its data
 * or the cache before opening a screen. The helpers open, string, text and view are shared with
 * CouponsBannersTest.
 */
package com.belvinor.ui;

import static com.belvinor.ui.CouponsBannersTest.open;
import static com.belvinor.ui.CouponsBannersTest.string;
import static com.belvinor.ui.CouponsBannersTest.text;
import static com.belvinor.ui.CouponsBannersTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.qrcode.CameraManager;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StampsTest extends BackendTest {

	/** Puts a QR code of this text in front of the camera stand-in: its frame file, a PGM image. */
	static void showToCamera(String text) throws Exception {
		// The code is encoded into a 160 by 160 matrix, one image pixel per matrix cell.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		try (OutputStream out = new FileOutputStream(new File(ALCUtils.getContext().getFilesDir(), CameraManager.FRAME_FILE))) {
			// Binary PGM header: "P5", width and height 160, maximum value 255; 160 × 160 = 25,600
			// one-byte pixels follow, row by row.
			out.write(("P5\n160 160\n255\n").getBytes(StandardCharsets.US_ASCII));
			for (int y = 0; y < 160; y++) {
				for (int x = 0; x < 160; x++) {
					// A set cell is written black (0), an unset one white (255).
					out.write(code.get(x, y) ? 0 : 255);
				}
			}
		}
	}

	/** Runs the scan screen that the activity started last, until it finishes. */
	static ActivityController<CaptureActivity> scan(Activity from) {
		// Takes the next started intent, so this must follow the click that launched the scan,
		// with no other start in between.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		waitUntil(() -> capture.get().isFinishing());
		return capture;
	}

	/**
	 * Waits until the pager holds one card whose count text matches, and returns that card;
	 * waiting on the text is what lets a test see a reload land.
	 */
	private static View page(StampsActivity stamps, String countText) {
		PagedView pages = (PagedView) view(stamps.getWindow().getDecorView(), "paged_view");
		waitUntil(() -> pages.getChildCount() == 1 && text(pages.getChildAt(0), "stamp_count").equals(countText));
		return pages.getChildAt(0);
	}

	@Test
	public void stampCardPerBranchAndAScanAddsAStamp() throws Exception {
		ActivityController<StampsActivity> controller = open(StampsActivity.class, "1001", "Stamp");
		StampsActivity stamps = controller.get();
		// Two branches give two page indicators; the first card, City Centre, starts empty with
		// its offer hidden.
		View card = page(stamps, "0 of 3 stamps");
		assertEquals("City Centre", text(card, "stamp_branch_name"));
		assertEquals(2, ((LinearLayout) view(stamps.getWindow().getDecorView(), "page_indicator_container")).getChildCount());
		assertEquals(View.GONE, view(card, "stamp_offer").getVisibility());

		showToCamera("STAMP-BR1");
		view(card, "btn_get_stamp").performClick();
		scan(stamps);
		// A successful scan sets this flag; pausing and resuming reloads the card to 1 stamp and
		// clears the flag.
		assertTrue(GlobalVariables.IS_FROM_PASSCODE_SUCCESS);
		controller.pause().resume();
		page(stamps, "1 of 3 stamps");
		assertFalse(GlobalVariables.IS_FROM_PASSCODE_SUCCESS);

		showToCamera("STAMP-BR2");
		// A BR2 code scanned from the BR1 card ends in the server_error toast.
		view(page(stamps, "1 of 3 stamps"), "btn_get_stamp").performClick();
		scan(stamps);
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fullCardShowsTheOfferUntilResetAndAnExpiredCardSaysSo() {
		((ObjectNode) backend.data("content").get("1001")).withObjectProperty("cards").put(ALCUtils.getDeviceID() + "|BR1", 3);
		StampsActivity stamps = open(StampsActivity.class, "1001", "Stamp").get();
		View card = page(stamps, "3 of 3 stamps");
		assertEquals(View.VISIBLE, view(card, "stamp_offer").getVisibility());
		assertEquals("Free coffee", text(card, "stamp_offer"));
		// Reset brings the count back to 0 and hides the offer.
		view(card, "btn_stamp_reset").performClick();
		assertEquals(View.GONE, view(page(stamps, "0 of 3 stamps"), "stamp_offer").getVisibility());

		// A swipe to the left turns to the next branch's card.
		PagedView pages = (PagedView) view(stamps.getWindow().getDecorView(), "paged_view");
		// A 200 px drag to the left within 100 ms, from x 300 to x 100, turns to page index 1.
		long now = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals(1, GlobalVariables.getInstance().getCurrentPageIndex());
		// The second branch's card has 5 places, shows its expiry date and hides the get-stamp
		// button.
		View expired = page(stamps, "0 of 5 stamps");
		assertEquals("Expired on 2025-12-31", text(expired, "stamp_expiry"));
		assertEquals(View.GONE, view(expired, "btn_get_stamp").getVisibility());
	}

	@Test
	public void aCardThatFailedOffersReload() {
		loadTheme();
		// Only BR1 is cached, so the branch list is there without the network while the card
		// itself cannot load.
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"1\",\"branches\":[{\"id\":\"BR1\",\"name\":\"City Centre\"}]}",
				FileCache.BRANCHES_JSON());
		ConnectivityManager network = (ConnectivityManager) ALCUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The current network info is kept so it can be restored below; a null active network
		// means offline.
		shadowOf(network).setActiveNetworkInfo(null);
		StampsActivity stamps = open(StampsActivity.class, "1001", "Stamp").get();
		PagedView pages = (PagedView) view(stamps.getWindow().getDecorView(), "paged_view");
		// Offline, the card body is hidden and the reload button is shown instead.
		waitUntil(() -> pages.getChildCount() == 1 && view(pages.getChildAt(0), "btn_stamp_reload").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(pages.getChildAt(0), "stamp_card").getVisibility());

		// Back online, reload fetches the card and shows 0 of 3.
		shadowOf(network).setActiveNetworkInfo(online);
		view(pages.getChildAt(0), "btn_stamp_reload").performClick();
		page(stamps, "0 of 3 stamps");
	}

	@Test
	public void unreadableCachedBranchesGiveWayToTheServersList() {
		// The cached branches stop in the middle of a key and cannot parse; the server's City
		// Centre branch must still appear.
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"1\",\"bran", FileCache.BRANCHES_JSON());
		StampsActivity stamps = open(StampsActivity.class, "1001", "Stamp").get();
		PagedView pages = (PagedView) view(stamps.getWindow().getDecorView(), "paged_view");
		waitUntil(() -> pages.getChildCount() == 1 && text(pages.getChildAt(0), "stamp_branch_name").equals("City Centre"));
	}

	@Test
	public void noBranchesShowTheEmptyViewAndAFailureToasts() {
		// Restaurant 9999's request fails with the server_error toast; 1002 has no branches and
		// shows no_offer_layout.
		open(StampsActivity.class, "9999", "Stamp");
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
		StampsActivity none = open(StampsActivity.class, "1002", "Stamp").get();
		waitUntil(() -> view(none.getWindow().getDecorView(), "no_offer_layout").getVisibility() == View.VISIBLE);
	}

	@Test
	public void stampExpiresOnlyAfterItsDay() throws Exception {
		StampsActivity stamps = open(StampsActivity.class, "1002", "Stamp").get();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		// A stamp stays valid through its whole expiry day, 23:59 included, and is expired from
		// the midnight after; a date that does not parse is not counted as expired, and converting
		// such text returns null.
		assertFalse(stamps.isStampExpired("2027-03-10", day.parse("2027-03-09 23:59")));
		assertFalse(stamps.isStampExpired("2027-03-10", day.parse("2027-03-10 23:59")));
		assertTrue(stamps.isStampExpired("2027-03-10", day.parse("2027-03-11 00:00")));
		assertFalse(stamps.isStampExpired("soon", day.parse("2027-03-11 00:00")));
		assertNull(stamps.convertServerToLocalTimeZone("yesterday"));
	}

	@Test
	public void scannedEventOrCouponOpensItsTab() throws Exception {
		QRScannerActivity scanner = open(QRScannerActivity.class, "1001", "QR Scanner").get();
		// The text before ':' picks the tab and the rest is the item id.
		showToCamera("Coupon:C102");
		view(scanner.getWindow().getDecorView(), "btn_qrscan").performClick();
		ActivityController<CaptureActivity> capture = scan(scanner);
		// CaptureActivity finishes with result code 1 and the decoded text under QR_RESULT.
		assertEquals(1, shadowOf(capture.get()).getResultCode());
		Intent result = shadowOf(capture.get()).getResultIntent();
		assertEquals("Coupon:C102", result.getStringExtra("QR_RESULT"));

		// The result is passed back by hand: "Coupon:C102" opens CouponsActivity and stores C102
		// as the scanned item id.
		scanner.onActivityResult(1, 1, result);
		assertEquals(CouponsActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		assertEquals("C102", GlobalVariables.getInstance().getScannedItemId());

		// Text without a known type prefix, such as a web address, starts nothing.
		scanner.onActivityResult(1, 1, new Intent().putExtra("QR_RESULT", "http://example.com/menu"));
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}
}
