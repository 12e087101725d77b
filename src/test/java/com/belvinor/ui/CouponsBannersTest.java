/*
 * Robolectric tests of the coupons and banners screens against the test backend. They cover
 * loading and cached lists, the redeem and share-to-redeem buttons, the redeem records kept on the
 * device, failed requests, and the looping, auto-scrolling banner pager. Screens are opened with
 * the tab bundle the app builds. Views are found by resource name and examined only once the pager
 * holds the expected number of pages.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Banner;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

public class CouponsBannersTest extends BackendTest {

	/** Opens restaurant rid's screen for the demo theme's tab of this type, with the extras the app gives it. */
	static <T extends BaseActivity> ActivityController<T> open(Class<T> screen, String rid, String tabType) {
		// The theme is loaded only when missing. The restaurant id is set afterwards because
		// loadTheme sets its own id, and rid must win.
		if (GlobalVariables.getInstance().getThemeInfo() == null) {
			loadTheme();
		}
		GlobalVariables.getInstance().setRestaurantId(rid);
		Intent tab = new Intent().putExtras(NavigationUtils.getCommonBundle(NavigationUtils.getRequiredTab(tabType)));
		return Robolectric.buildActivity(screen, tab).setup();
	}

	static View view(View root, String id) {
		return root.findViewById(ALCUtils.getResourceId("id", id));
	}

	static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	static String string(String name) {
		return ALCUtils.getContext().getString(ALCUtils.getResourceId("string", name));
	}

	private static ViewPager pager(BaseActivity activity, int pages) {
		ViewPager pager = (ViewPager) view(activity.getWindow().getDecorView(), "view_pager");
		// The adapter arrives with the reply, its count shows the whole list is in, and a child
		// shows that at least one page view exists to search.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages && pager.getChildCount() > 0);
		return pager;
	}

	/** The coupon page view that shows this offer. */
	private static View couponPage(ViewPager pager, String offer) {
		// Only the pages the pager currently holds as child views are searched.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), "coupon_item_title").equals(offer)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + offer);
	}

	@Test
	public void redeemShowsTheDateRecordsItAndKeepsTheButtonGone() {
		// A record of another coupon is seeded, as id|time and a comma, so the test can show that
		// redeeming appends instead of replacing.
		FileLoader.cacheJSONResponseAsFile("C900|2026-11-01 09:00:00,", string("redeemed_promotions"));
		CouponsActivity coupons = open(CouponsActivity.class, "1001", "Coupon").get();
		View page = couponPage(pager(coupons, 3), "Free Dessert");
		assertEquals("A free dessert with any main course.", text(page, "coupon_item_description"));
		assertEquals("Expires: Jun 30, 2027", text(page, "coupon_item_expiry_date"));
		assertEquals(View.VISIBLE, view(page, "btn_redeem").getVisibility());

		view(page, "btn_redeem").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Advancing the paused main looper by 1.1 s runs the tasks the screen posted with delays
		// of up to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, view(page, "redeemed_frame").getVisibility());
		// Today's date, in the MMM dd, yyyy pattern with English month names.
		assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()), text(page, "redeemed_date"));
		String key = ALCUtils.getDeviceID() + "|C101";
		// The redeem reaches the backend from a background thread, so the test polls for the
		// device id and coupon id key.
		waitUntil(() -> backend.data("content").at("/1001/redeems").has(key));
		// Both records stay in the file.
		String records = FileLoader.getCacheJSONResponseFileAsString(string("redeemed_promotions"));
		assertTrue(records, records.startsWith("C900|") && records.contains(",C101|"));

		coupons.finish();
		View reopened = couponPage(pager(open(CouponsActivity.class, "1001", "Coupon").get(), 3), "Free Dessert");
		// A new screen takes this state from the record file alone.
		assertEquals(View.INVISIBLE, view(reopened, "btn_redeem_frame").getVisibility());
		assertEquals(View.VISIBLE, view(reopened, "redeemed_frame").getVisibility());
	}

	@Test
	public void redeemConfirmedJustBeforeLeavingTheScreenIsStillSent() {
		// The key is removed from the backend first, so the later wait passes only if this test's
		// request arrives.
		String key = ALCUtils.getDeviceID() + "|C101";
		((ObjectNode) backend.data("content").get("1001")).withObjectProperty("redeems").remove(key);
		ActivityController<CouponsActivity> coupons = open(CouponsActivity.class, "1001", "Coupon");
		view(couponPage(pager(coupons.get(), 3), "Free Dessert"), "btn_redeem").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen is destroyed right after the confirmation and before its delayed work runs;
		// the request must still go out.
		coupons.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitUntil(() -> backend.data("content").at("/1001/redeems").has(key));
	}

	@Test
	public void redeemStateFollowsStatusTypeAndTheDeviceRecords() {
		FileLoader.cacheJSONResponseAsFile("C101|2026-12-01 10:00:00,", string("redeemed_promotions"));
		ViewPager pager = pager(open(CouponsActivity.class, "1001", "Coupon").get(), 3);
		View normal = couponPage(pager, "Free Dessert");
		// The stored record time is shown in the MMM dd, yyyy pattern.
		assertEquals("Dec 01, 2026", text(normal, "redeemed_date"));
		assertEquals(View.INVISIBLE, view(normal, "btn_redeem_frame").getVisibility());
		// This coupon's redeem type is None, so neither the button frame nor the redeemed frame
		// shows.
		View none = couponPage(pager, "10% Off Lunch");
		assertEquals(View.INVISIBLE, view(none, "btn_redeem_frame").getVisibility());
		assertEquals(View.INVISIBLE, view(none, "redeemed_frame").getVisibility());
		// Share-to-redeem: not shared yet, so Share only; the stand-in Facebook never signs in, so it stays so.
		View share = couponPage(pager, "2 for 1 Pizza");
		assertEquals(View.VISIBLE, view(share, "btn_share_to_redeem").getVisibility());
		assertEquals(View.INVISIBLE, view(share, "btn_redeem").getVisibility());
		view(share, "btn_share_to_redeem").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(share, "btn_share_to_redeem").getVisibility());
	}

	@Test
	public void sharedCouponOffersRedeemAndAClosedCouponNone() {
		// A share record on the device makes the share-to-redeem coupon offer Redeem instead of
		// Share.
		FileLoader.cacheJSONResponseAsFile("C102|2026-12-01 10:00:00,", string("shared_promotions"));
		// Redeem status "false" hides the buttons even of a Normal coupon.
		ObjectNode lunch = (ObjectNode) backend.data("content").at("/1001/coupons/list/2");
		// The backend node is changed in place and shared by every test of the class, so the
		// finally block restores its values.
		lunch.put("redeem_type", "Normal").put("redeem_status", "false");
		try {
			ViewPager pager = pager(open(CouponsActivity.class, "1001", "Coupon").get(), 3);
			View share = couponPage(pager, "2 for 1 Pizza");
			assertEquals(View.VISIBLE, view(share, "btn_redeem").getVisibility());
			assertEquals(View.INVISIBLE, view(share, "btn_share_to_redeem").getVisibility());
			View closed = couponPage(pager, "10% Off Lunch");
			assertEquals(View.INVISIBLE, view(closed, "btn_redeem_frame").getVisibility());
			assertEquals(View.INVISIBLE, view(closed, "redeemed_frame").getVisibility());
		} finally {
			lunch.put("redeem_type", "None").put("redeem_status", "true");
		}
	}

	@Test
	public void scannedCouponOpensItsPageAndNoCouponsShowTheEmptyImage() {
		// The id is given in lower case, and the third page (index 2) is still selected.
		GlobalVariables.getInstance().setScannedItemId("c103");
		ViewPager pager = pager(open(CouponsActivity.class, "1001", "Coupon").get(), 3);
		assertEquals(2, pager.getCurrentItem());
		// The id is cleared once used, so a later opening doesn't jump to it again.
		assertEquals(null, GlobalVariables.getInstance().getScannedItemId());
		// The page change is tracked as a page view of that coupon.
		assertTrue(ShadowLog.getLogsForTag("GAUtils").stream().anyMatch(log -> log.msg.endsWith(" / 10% Off Lunch")));

		CouponsActivity empty = open(CouponsActivity.class, "1002", "Coupon").get();
		waitUntil(() -> view(empty.getWindow().getDecorView(), "no_coupon_view").getVisibility() == View.VISIBLE);
	}

	@Test
	public void failedCouponsOrBannersRequestToasts() {
		// Requests for restaurant 9999 fail, so the server_error toast shows.
		open(CouponsActivity.class, "9999", "Coupon");
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, the second wait could pass on the first screen's toast.
		ShadowToast.reset();
		open(BannersActivity.class, "9999", "Banners");
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreadableCachedCouponsOrBannersGiveWayToTheServersList() {
		// A truncated cache file must not block the screen: it ends with the server's 3 coupons,
		// and the banners screen with its 30 looped items.
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"1\",\"coup", FileCache.PROMOTION_JSON());
		pager(open(CouponsActivity.class, "1001", "Coupon").get(), 3);
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"1\",\"bann", FileCache.BANNERS_JSON());
		pager(open(BannersActivity.class, "1001", "Banners").get(), 30);
	}

	@Test
	public void failedBannerReloadHidesTheLoaderAndAutoScrollGoesOn() {
		// No page view exists while the request fails, so a scroll then scales nothing.
		open(BannersActivity.class, "9999", "Banners").get().onPageScrolled(1, 0.5f, 0);
		BannersActivity banners = open(BannersActivity.class, "1001", "Banners").get();
		ViewPager pager = pager(banners, 30);
		// Changing the restaurant after the first load makes only the reload request fail.
		GlobalVariables.getInstance().setRestaurantId("9999");
		ShadowToast.reset();
		view(banners.getWindow().getDecorView(), "btn_right1").performClick();
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, view(banners.getWindow().getDecorView(), "promo_loading_view").getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// 5 s of looper time moves the pager one step, from 15 to 16, so the failed reload left
		// auto-scroll running.
		assertEquals(16, pager.getCurrentItem());
	}

	@Test
	public void bannersLoopFromTheMiddleAndAutoScroll() {
		BannersActivity banners = open(BannersActivity.class, "1001", "Banners").get();
		ViewPager pager = pager(banners, 30);
		// 3 banners give a 30-item adapter that starts in the middle, at item 15, with items on
		// both sides.
		assertEquals(15, pager.getCurrentItem());
		// Item i shows banner i % 3.
		BannersActivity.BannersPageAdapter adapter = (BannersActivity.BannersPageAdapter) pager.getAdapter();
		// 23 % 3 = 2 gives the third banner, B3; 15 % 3 = 0 gives B1.
		assertEquals("B3", ((Banner) adapter.getItem(23).getArguments().getSerializable("banner")).getBannerID());
		assertEquals("B1", ((Banner) adapter.getItem(15).getArguments().getSerializable("banner")).getBannerID());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(16, pager.getCurrentItem());

		// Half way between pages 16 and 17, the three pages meet at 0.85.
		banners.onPageScrolled(16, 0.5f, 0);
		// instantiateItem returns the fragment already made for item 17; the horizontal scale of
		// its root view is read.
		assertEquals(0.85f, ((BannerPageFragment) adapter.instantiateItem(pager, 17)).getView()
				.findViewById(ALCUtils.getResourceId("id", "root")).getScaleX(), 0.001f);

		// The page kept on leaving comes back 3 before its place in the middle loop.
		GlobalVariables.getInstance().setBannerCurrentPage(2);
		ActivityController<BannersActivity> again = open(BannersActivity.class, "1001", "Banners");
		// The middle loop's copy of page 2 is item 15 + 2 = 17, and the pager reopens at 17 - 3 =
		// 14.
		assertEquals(14, pager(again.get(), 30).getCurrentItem());
	}

	@Test
	public void oneBannerDoesNotLoopAndReloadRebuilds() {
		BannersActivity banners = open(BannersActivity.class, "1002", "Banners").get();
		ViewPager pager = pager(banners, 1);
		// A single banner gets a one-item adapter that starts at 0 and does not loop.
		assertEquals(0, pager.getCurrentItem());
		view(banners.getWindow().getDecorView(), "btn_right1").performClick();
		View loading = view(banners.getWindow().getDecorView(), "promo_loading_view");
		// The loading view shows as soon as reload is tapped, before any reply.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntil(() -> loading.getVisibility() == View.GONE);
		assertEquals(1, pager.getAdapter().getCount());
	}
}
