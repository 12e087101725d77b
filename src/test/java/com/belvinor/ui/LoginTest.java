/*
 * Drives LoginActivity under Robolectric against the backend object from BackendTest, filling the
 * email and password fields and calling the click handler directly. Each test checks where the
 * login ends up: a started ThemeActivity intent, a toast, or nothing at all, along with the
 * restaurant id, preferences and cache files it leaves behind. start() and submit() share the
 * login field, so a screen must be built before submit is called. Replies arrive asynchronously,
 * so waitForNextActivity polls until one of the two outcomes appears.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTest {

	/**
	 * Set by start() or from a controller; submit and waitForNextActivity always act on whichever
	 * screen was built last.
	 */
	private LoginActivity login;

	/**
	 * setup() creates, starts and resumes a fresh activity and replaces login, so a second call
	 * runs the launch logic again, as the client-build test relies on.
	 */
	private LoginActivity start() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return login;
	}

	private void submit(String email, String password) {
		((EditText) login.findViewById(ALCUtils.getResourceId("id", "email_txt"))).setText(email);
		((EditText) login.findViewById(ALCUtils.getResourceId("id", "pass_txt"))).setText(password);
		// The view argument is null, so the handler gets everything it needs from the two fields
		// set above.
		login.onLoginClick(null);
	}

	private Intent waitForNextActivity() {
		// Failures show a toast and start nothing, so the wait ends on either outcome. peek leaves
		// the intent queued so the next line can take it; the result is null when only a toast
		// appeared.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void demoLoginKeepsTheRestaurantAndOpensTheTheme() {
		start();
		// The form is visible only when no restaurant id is cached, since a cached one skips it
		// (see returningDemoUserSkipsTheForm).
		assertEquals(View.VISIBLE, login.findViewById(ALCUtils.getResourceId("id", "login_scroll")).getVisibility());
		submit("owner@harbourgrill.test", "grill2026");
		Intent next = waitForNextActivity();
		assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("tablet", false));
		assertEquals("1001", GlobalVariables.getInstance().getRestaurantId());
		// This cache file is what a later launch reads to skip the form.
		assertEquals("1001", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
		assertEquals("owner@harbourgrill.test", ALCUtils.getSharedPreference().getString("Username", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void screenGoneDuringTheLoginClosesItsDialogAndDropsTheReply() throws InterruptedException {
		// Baseline count, so the wait below matches exactly this test's one request.
		int requests = backend.requests("v2/get_rid.php");
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
		submit("owner@harbourgrill.test", "grill2026");
		// The latest dialog is the one onLoginClick shows while the request is in flight.
		Dialog validating = ShadowDialog.getLatestDialog();
		assertTrue(validating.isShowing());
		// Tearing the screen down mid-request must dismiss the dialog it owns.
		controller.pause().stop().destroy();
		assertFalse(validating.isShowing());
		// Waits until the backend has received the request and finished serving it, so the reply
		// is produced after the screen is gone.
		waitUntil(() -> backend.requests("v2/get_rid.php") == requests + 1 && backend.idle());
		// The sleep and the looper idle let any callback posted for the late reply run, so the
		// asserts see its effects if it had any.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheFormStays() {
		start();
		submit("owner@harbourgrill.test", "wrong");
		// A refused password gives only a toast, so waitForNextActivity returns null.
		assertNull(waitForNextActivity());
		assertEquals(login.getString(ALCUtils.getResourceId("string", "alert_login_failed")), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
	}

	@Test
	public void emptyFieldSendsNoRequest() {
		int requests = backend.requests("v2/get_rid.php");
		start();
		// An empty field is rejected before any request: the toast is already shown with no wait,
		// and the request count is unchanged.
		submit("owner@harbourgrill.test", "");
		assertEquals(login.getString(ALCUtils.getResourceId("string", "alert_empty_field")), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, backend.requests("v2/get_rid.php"));
	}

	@Test
	public void noServerAndNoNetworkEachToast() {
		// Points the API at an address where no server answers, so the request fails and the
		// server_error toast appears.
		ALCSettings.API_URL = "http://127.0.0.1:1/";
		start();
		submit("owner@harbourgrill.test", "grill2026");
		assertNull(waitForNextActivity());
		assertEquals(login.getString(ALCUtils.getResourceId("string", "server_error")), ShadowToast.getTextOfLatestToast());

		// Clears the first toast, so the next wait cannot end on it.
		ShadowToast.reset();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the no_network toast is shown rather than server_error, even
		// though the API address is still unreachable.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		submit("owner@harbourgrill.test", "grill2026");
		assertNull(waitForNextActivity());
		assertEquals(login.getString(ALCUtils.getResourceId("string", "no_network")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningDemoUserSkipsTheForm() {
		int requests = backend.requests("v2/get_rid.php");
		// A cached restaurant id makes setup itself start ThemeActivity with that id, so nothing
		// needs waiting for and no request is sent.
		FileLoader.cacheJSONResponseAsFile("1002", FileCache.LOGIN_RESTID());
		start();
		assertEquals(ThemeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1002", GlobalVariables.getInstance().getRestaurantId());
		assertEquals(requests, backend.requests("v2/get_rid.php"));
	}

	@Test
	public void anotherRestaurantWipesTheOldOnesData() {
		// Seeds another restaurant's id, update time and event cache. Logging in as restaurant
		// 1002 must replace the id and remove the other two.
		ALCUtils.setStringPreference("RestaurantID", "1001");
		ALCUtils.setStringPreference("last_updated_time", "01/01/2026 10:00:00");
		FileLoader.cacheJSONResponseAsFile("{}", FileCache.EVENT_JSON());
		start();
		submit("manager@olivecafe.test", "olive2026");
		// Only waits for the login to finish; the intent is not checked.
		waitForNextActivity();
		assertEquals("1002", ALCUtils.getSharedPreference().getString("RestaurantID", ""));
		assertFalse(ALCUtils.getSharedPreference().contains("last_updated_time"));
		assertEquals("manager@olivecafe.test", ALCUtils.getSharedPreference().getString("Username", ""));
		assertNull(FileLoader.getCacheJSONResponseFileAsString(FileCache.EVENT_JSON()));
	}

	@Test
	public void clientBuildCountsTheInstallOnceThenOpensTheTheme() {
		// With IS_DEMO_APP false the launch goes straight to the theme and registers this device
		// once under CLIENT_RESTAURANT_ID through v2/appCount.php.
		ALCSettings.IS_DEMO_APP = false;
		start();
		assertEquals(ThemeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The installation file appears once the count reply is stored; one request and one device
		// entry confirm a single registration.
		waitUntil(() -> FileLoader.getCacheJSONResponseFileAsString(FileCache.INSTALLATION_JSON()) != null);
		assertEquals(1, backend.requests("v2/appCount.php"));
		assertEquals(1, backend.data("restaurants").get(ALCSettings.CLIENT_RESTAURANT_ID).get("devices").size());

		// A second launch finds the installation file and does not count again, so the request
		// count stays at 1.
		start();
		assertEquals(ThemeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, backend.requests("v2/appCount.php"));
	}
}
