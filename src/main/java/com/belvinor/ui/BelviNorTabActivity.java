/*
 * Adds to BaseActivity a content frame for detail screens and a theme callback. A hosted fragment
 * registers a ThemeUpdateListener, which is called on every resume. pushDetailFragment sends a
 * class either to a fragment replace in the frame or to an activity start for a result.
 * resetHeaderButtons clears the shared header before the next fragment sets its own.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvinor.util.ALCUtils;

/**
 * A BaseActivity that hosts detail screens as fragments in its content frame (BaseWebViewFragment
 * and its kind borrow its header buttons). FreestyleActivity, the freestyle home, is one.
 */
public class BelviNorTabActivity extends BaseActivity {

	/**
	 * Only one listener is kept. A later registration replaces the earlier one, and it is never
	 * cleared here.
	 */
	private ThemeUpdateListener mThemeUpdateListener;

	public interface ThemeUpdateListener {
		void onThemeUpdateListener();
	}

	public void setThemeUpdateListener(ThemeUpdateListener themeUpdateListener) {
		mThemeUpdateListener = themeUpdateListener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The hosted fragment applies the current theme again each time the host comes back.
		if (mThemeUpdateListener != null) {
			mThemeUpdateListener.onThemeUpdateListener();
		}
	}

	/**
	 * Shows cls with these arguments: a Fragment goes into the content frame (on the back stack
	 * when addToBackStack), an Activity starts for a result with requestCode.
	 */
	public void pushDetailFragment(Class<?> cls, Bundle bundle, int requestCode, boolean addToBackStack) {
		// The branch is chosen from the class itself. Any class that is not a Fragment is started
		// as an Activity.
		if (Fragment.class.isAssignableFrom(cls)) {
			Fragment fragment = Fragment.instantiate(this, cls.getName(), bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
					.replace(ALCUtils.getResourceId("id", "view_containter"), fragment);
			if (addToBackStack) {
				// Without the back stack, back leaves the activity instead of returning to the
				// fragment that was replaced.
				transaction.addToBackStack(null);
			}
			transaction.commit();
		} else {
			// For an activity, the bundle is copied into the intent's extras and the result comes
			// back to this activity with requestCode.
			startActivityForResult(new Intent(this, cls).putExtras(bundle), requestCode);
		}
	}

	/** Hides the header's right buttons and the cart badge before a fragment claims its own. */
	public void resetHeaderButtons() {
		getHeaderRightBtn1(40, 31).setVisibility(View.GONE);
		getHeaderRightBtn2(40, 31).setVisibility(View.GONE);
		getHeaderRightBtn3(40, 31).setVisibility(View.GONE);
		getHeaderRightBtn4(40, 31).setVisibility(View.GONE);
		getHeaderCartBadge().setVisibility(View.GONE);
	}
}
