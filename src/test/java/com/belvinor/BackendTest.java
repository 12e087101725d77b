package com.belvinor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvinor.stub.Backend;
import com.belvinor.ui.FreestyleActivity;
import com.belvinor.ui.NavigationUtils;
import com.belvinor.ui.ThemeActivity;
import com.belvinor.util.ALCSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: one backend stand-in per test class, the app pointed at it, state reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new Backend();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void pointAppAtBackend() {
		ALCSettings.API_URL = backend.url();
		ALCSettings.IS_DEMO_APP = true;
		GlobalVariables.getInstance().setRestaurantId(null);
		GlobalVariables.getInstance().clearAllData();
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		GlobalVariables.IS_FROM_PASSCODE_SUCCESS = false;
		GlobalVariables.IS_UPDATING_BRANCH_STAMPS = false;
		GlobalVariables.isComingFromMoreTabs = false;
	}

	/** Lets the replies still on their way land in this test, not in the next one's storage. */
	@After
	public void drainReplies() throws InterruptedException {
		for (int i = 0; i < 200 && !backend.idle(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads), at most 20 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 20 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Loads restaurant rid's theme the way the app does after the login (ThemeActivity); returns the intent of the
	 * home it opens, or null when it failed.
	 */
	protected static Intent loadTheme(String rid) {
		GlobalVariables.getInstance().setRestaurantId(rid);
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("tablet", true)).setup().get();
		waitUntil(() -> theme.isFinishing());
		return shadowOf(theme).getNextStartedActivity();
	}

	/** Loads the demo restaurant 1001's theme (freestyle interface). */
	protected static Intent loadTheme() {
		return loadTheme("1001");
	}

	/**
	 * Opens the theme's tab of this type as the app does (a tap in the slide menu of the home: startRequiredActivity)
	 * and returns the started screen. Loads restaurant 1001's theme first when none is loaded.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openTab(String type) {
		if (GlobalVariables.getInstance().getThemeInfo() == null) {
			loadTheme();
		}
		FreestyleActivity home = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
		home.startRequiredActivity(home.getThemeInfo().getTabsList().indexOf(NavigationUtils.getRequiredTab(type)), false);
		Intent intent = shadowOf(home).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) NavigationUtils.getRequiredActivity(NavigationUtils.getRequiredTab(type)), intent).setup().get();
	}
}
