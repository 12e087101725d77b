package com.belvinor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvinor.stub.Backend;
import com.belvinor.util.ALCSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads), at most 10 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
