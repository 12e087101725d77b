package com.belvinor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrinix.dps.DPSPxPost;
import com.belvinor.ui.LoginActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its launcher against the backend stand-in: logs in with the demo restaurant's account where the
 * form shows, then follows each activity that the app starts and prints the texts that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Backend backend = new Backend();
		ALCSettings.API_URL = backend.url();
		DPSPxPost.PXPOST_URL = backend.url() + "pxpost.aspx";
		ALCSettings.GEOCODE_API_URL = backend.url() + "maps/api/geocode/json";
		System.out.println("Backend stand-in at " + backend.url());
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		show(activity);
		EditText email = activity.findViewById(ALCUtils.getResourceId("id", "email_txt"));
		if (email != null && email.isShown()) {
			email.setText(backend.data("restaurants").path("1001").path("accounts").path(0).path("email").asText());
			((EditText) activity.findViewById(ALCUtils.getResourceId("id", "pass_txt")))
					.setText(backend.data("restaurants").path("1001").path("accounts").path(0).path("pw").asText());
			System.out.println("[typed the demo account and tapped Login]");
			((LoginActivity) activity).onLoginClick(null);
			settle();
		}
		for (int screens = 0; screens < 10; screens++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			show(activity);
		}
		backend.stop();
	}

	/** Lets replies arrive: runs the main looper for up to 3 s while requests are answered. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0) {
				System.out.println("  " + text);
			} else if (hint != null) {
				System.out.println("  [" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
