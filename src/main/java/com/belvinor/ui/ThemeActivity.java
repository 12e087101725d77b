/*
 * Runs a chain of asynchronous steps over one HttpConnection whose handler is swapped as the stage
 * changes. The theme request answers on mThemeHandler, and each icon download answers on
 * mTabIconHandler. mTabIconIndex is the cursor shared by loadNextTabIcon and the icon handler.
 * Only one download is outstanding at a time, so tabs are handled in list order. Every path ends
 * in finish(), either after a toast or after the home screen is started.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.List;

/**
 * Loads the restaurant's theme after login: fetches v2/theme.php, fills ALCSettings through
 * JSONResponseParseHandler.updateThemeInfo, loads the tab icons and opens the home of the theme's
 * interface type (FreestyleActivity, or the first tab's screen in the "tabs" interface).
 */
@SuppressLint("HandlerLeak")
public class ThemeActivity extends Activity {

	private static final String LOGID = ThemeActivity.class.getSimpleName();

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private List<Tab> mTabsList;
	private int mTabIconIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_theme"));

		mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		mHttpConnection = new HttpConnection(this);
		mHttpConnection.setHandler(mThemeHandler);
		mHttpConnection.get(String.format("%sv2/theme.php?rid=%s", ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId()));
	}

	private Handler mThemeHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 2:
				// In case 2 obj carries the response text; a body that parses to no theme ends the
				// same way as case 1.
				ThemeInfo themeInfo = mJsonResponseParseHandler.parseThemeResponse((String) message.obj);
				if (themeInfo == null) {
					onThemeFailed(3);
					return;
				}
				GlobalVariables.getInstance().setThemeInfo(themeInfo);
				mJsonResponseParseHandler.updateThemeInfo();
				mTabsList = themeInfo.getTabsList();
				// Resets the cursor so the icon chain starts at the first tab.
				mTabIconIndex = 0;
				loadNextTabIcon();
				break;
			// Cases 1 and 3 both close the screen and differ only in the alert code shown. Any
			// other value is ignored.
			case 1:
				onThemeFailed(3);
				break;
			case 3:
				onThemeFailed(2);
				break;
			}
		}
	};

	/**
	 * Without a theme no screen can open: the message shows and the app closes; the next start tries
	 * again.
	 */
	private void onThemeFailed(int alertCode) {
		ALCUtils.debugLog(LOGID, "Theme not loaded: " + alertCode);
		AlertUtils.showToast(this, alertCode);
		finish();
	}

	/**
	 * Loads the tab icons one after another: from the cached file "<type>_tab_<imageDate>.png"
	 * when there is one, else from the server. A tab whose icon can't be had keeps none. Opens home
	 * after the last one.
	 */
	private void loadNextTabIcon() {
		// Tabs that need no download (cached, or with an empty URL) are passed in this loop
		// without waiting. A download returns from the method, and the icon handler resumes by
		// bumping the index and calling back in. Example with three tabs where only the second
		// must be fetched: index 0 decodes the cache, index 1 starts a download and returns, the
		// handler moves to index 2, which is cached, and then openHome runs.
		while (mTabIconIndex < mTabsList.size()) {
			Tab tab = mTabsList.get(mTabIconIndex);
			String tabImageURL = NavigationUtils.getTabImageURL(tab);
			String iconName = NavigationUtils.getTabIconName(tab);
			if (ImageLoader.getInstance().isFileExists(iconName)) {
				tab.setTabBitmap(BitmapFactory.decodeFile(ImageLoader.getInstance().getBitmapLocation("", iconName)));
			} else if (tabImageURL.length() > 0) {
				// The handler has to be swapped here because the connection still holds
				// mThemeHandler from the theme request.
				mHttpConnection.setHandler(mTabIconHandler);
				mHttpConnection.bitmap(tabImageURL, ImageLoader.getInstance(), iconName);
				return;
			}
			mTabIconIndex++;
		}
		openHome();
	}

	private Handler mTabIconHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A what of 0 leaves the index unchanged, so the chain waits for a later message for
			// the same tab. Any value other than 0 and 2 moves on without an icon.
			if (message.what == 0) {
				return;
			}
			if (message.what == 2) {
				// obj is a file path, decoded into the bitmap of the tab the cursor points at.
				mTabsList.get(mTabIconIndex).setTabBitmap(BitmapFactory.decodeFile((String) message.obj));
			}
			mTabIconIndex++;
			loadNextTabIcon();
		}
	};

	private void openHome() {
		Intent intent;
		// The tabs interface needs at least one tab: the first becomes the start screen and is
		// opened with the extras NavigationUtils builds for it.
		if (GlobalVariables.getInstance().getCurrentInterfaceType().equalsIgnoreCase("tabs")) {
			Tab firstTab = mTabsList.get(0);
			intent = new Intent(this, NavigationUtils.getRequiredActivity(firstTab));
			intent.putExtras(NavigationUtils.getCommonBundle(firstTab));
		} else {
			intent = new Intent(this, FreestyleActivity.class);
		}
		startActivity(intent);
		// Finishing takes this loading screen off the back stack, so Back from home does not
		// return here.
		finish();
	}
}
