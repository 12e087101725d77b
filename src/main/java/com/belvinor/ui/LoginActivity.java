/*
 * Routes the app at start either to a login form or straight to ThemeActivity. In a demo build,
 * onCreate shows the form unless a restaurant id is cached, in which case it skips ahead; a client
 * build records an install count and forwards at once. onLoginClick posts the trimmed email and
 * password, and LoginHandler handles the reply. On success, LoginHandler stores the restaurant id
 * in preferences and in a cache file, wipes old data when the id changed, and opens ThemeActivity.
 * mHttpConnection is shared: the install request creates it with AppInstallHandler, and
 * getHttpConnection later reuses it with its handler swapped.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.SessionStore;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	
	private final String LOGID = "LoginActivity";
	private ScrollView loginLayout;
	private EditText textUserName, textPassword;
	private TextView appInfoVer;
	/**
	 * Trimmed credentials from the last login attempt; mUsername is written back to preferences
	 * after a cache wipe.
	 */
	private String mUsername = "", mPassword = "";
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private ProgressDialog progressDialog;
	private Activity mActivity;
	private String installationCacheResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "OnCreate");
		
		setContentView(ALCUtils.getResourceId("layout", "activity_login"));
		
		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getWindow().setBackgroundDrawable(null);
			
		mActivity = this;
		// The screen size is stored in static fields of ALCSettings before any view is set up, for
		// other screens to read.
		setScreenDimensions();
		
		if (ALCSettings.IS_DEMO_APP) {
			ALCUtils.debugLog(LOGID, "This application is DEMO_APP");
			// This is the restaurant id cached by an earlier successful login. A null or empty
			// value shows the form; a stored id goes straight to ThemeActivity.
			String loggedRestID = FileLoader.getCacheJSONResponseFileAsString(
					FileCache.LOGIN_RESTID());
			ALCUtils.debugLog(LOGID, "RestID : " + loggedRestID);
			if (TextUtils.isEmpty(loggedRestID)) {
				setupViews("demo.app");
			} else {
				ALCUtils.debugLog(LOGID, "Getting RestId from cache file");
				GlobalVariables.getInstance().setRestaurantId(loggedRestID);
				Intent intent = new Intent(LoginActivity.this, ThemeActivity.class);
				intent.putExtra("tablet", true);
				startActivity(intent);
				finish();
			}
		} else {
			ALCUtils.debugLog(LOGID, "This application is CLIENT_APP");
			// Track App installation count
			trackAppInstallationCount();
			setupViews("client.app");
		}
	}

	private void setupViews(String viewType) {
		ALCUtils.debugLog(LOGID, "setupViews() - " + viewType);
		
		loginLayout = (ScrollView) findViewById(ALCUtils.getResourceId("id", "login_scroll"));
		textUserName = (EditText) findViewById(ALCUtils.getResourceId("id", "email_txt"));
		textPassword = (EditText) findViewById(ALCUtils.getResourceId("id", "pass_txt"));

		// Only the demo path shows the form, with the last username from preferences filled in.
		// The client path finishes and opens ThemeActivity without showing it.
		if (viewType.equalsIgnoreCase("demo.app")) {
			
			appInfoVer = (TextView) findViewById(ALCUtils.getResourceId("id", "app_info_ver"));
			setAppInfoVersion();
			loginLayout.setVisibility(View.VISIBLE);
			
			if (ALCUtils.getSharedPreference().contains("Username")) {
				textUserName.setText(ALCUtils.getSharedPreference().getString("Username", ""));
			}
			
		} else if (viewType.equalsIgnoreCase("client.app")) {
			loginLayout.setVisibility(View.GONE);
			finish();
			Intent intent = new Intent(LoginActivity.this, ThemeActivity.class);
			intent.putExtra("tablet", true);
			startActivity(intent);
		}
	}

	public void onLoginClick(View v) {
		ALCUtils.debugLog(LOGID, "OnLoginClick");
		hideSoftKeyboard();
		
		// Emptiness is checked after trimming, so input that is only spaces counts as empty.
		if (textUserName.getText().toString().trim().length() == 0
				|| textPassword.getText().toString().trim().length() == 0) {
			AlertUtils.showToast(mActivity, 0);
		} else {
			mUsername = textUserName.getText().toString().trim();
			mPassword = textPassword.getText().toString().trim();
			// The username is saved before the request, so it is prefilled next time even if the
			// login fails.
			ALCUtils.setStringPreference("Username", mUsername);
			requestToGetRestaurantIDWithUserCredentials();
		}
	}

	private HttpConnection getHttpConnection() {
		// Created lazily. If requestForAppInstallationCount ran first, its instance is returned
		// instead of a new one.
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textUserName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(textPassword.getWindowToken(), 0);
	}

	private void requestToGetRestaurantIDWithUserCredentials() {
		showProgressDialog("Validating...");
		// The handler is set before post, so the reply goes to LoginHandler. The fields are sent
		// as email and pw to the v2/get_rid.php endpoint.
		getHttpConnection().setHandler(new LoginHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("email", mUsername));
		mPostData.add(new BasicNameValuePair("pw", mPassword));
		getHttpConnection().post(String.format("%sv2/get_rid.php", ALCSettings.getApiURL()),
				mPostData);
	}
	
	private void requestForAppInstallationCount() {
		// Replaces mHttpConnection with one tied to AppInstallHandler and the application context.
		// The query carries the restaurant id from GlobalVariables, the device id and os=android.
		mHttpConnection = new HttpConnection(new AppInstallHandler(), getApplicationContext());
		mHttpConnection
				.get(String.format("%sv2/appCount.php?rid=%s&udid=%s&os=android",
						ALCSettings.getApiURL(), 
						GlobalVariables.getInstance().getRestaurantId(), 
						ALCUtils.getDeviceID()));
	}
	
	private void trackAppInstallationCount() {
		ALCUtils.debugLog(LOGID, "trackAppInstallationCount()");
		// A cached install reply is parsed, and the count is requested only if that reply does not
		// show the app as installed. With no cache, the count is always requested.
		// AppInstallHandler writes this cache on a non-empty reply, so later launches find it.
		installationCacheResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.INSTALLATION_JSON());
		if (installationCacheResponse != null) {
			ALCUtils.debugLog(LOGID, "Installation cache exits");
			ALCUtils.debugLog(LOGID, installationCacheResponse);
			if (!getJSONResponseParseHandler()
					.parseAndCheckIsAppInstalled(installationCacheResponse)) {
				requestForAppInstallationCount();
			} else {
				ALCUtils.debugLog(LOGID, "Already logged the app install count");
			}
		} else {
			requestForAppInstallationCount();
		}
	}
	
	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled. Only LoginHandler cases 1, 2 and 3 and onDestroy dismiss
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public void setScreenDimensions() {
		 DisplayMetrics  displaymetrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 ALCSettings.SCREEN_HEIGHT = displaymetrics.heightPixels;
		 ALCSettings.SCREEN_WIDTH = displaymetrics.widthPixels;
	}
	
	private void setAppInfoVersion() {
		appInfoVer.setText(String.format("Live : %s", ALCUtils.getCurrentApplicationVersion()));
	}
	
	private void clearAllCacheData() {
		ALCUtils.debugLog(LOGID, "clearAllCacheData()");
		// Clears cached images and application data through ImageLoader, then the in-memory
		// globals.
		ImageLoader.getInstance().clearCompleteApplicationData();
		GlobalVariables.getInstance().clearAllData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// A login still pending keeps no window of this screen; LoginHandler drops its reply.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// A reply that comes after this screen is destroyed (e.g. rotated) is dropped.
			if (isDestroyed()) {
				return;
			}
			switch (message.what) {
			case 2:
				String response = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Login: ---\n" + response
						+ "\n---End---");
				
				// userAuthenticationOnRestaurantID decides success. parseLoginResponse then
				// processes the reply before the restaurant id is read from GlobalVariables.
				if (getJSONResponseParseHandler()
						.userAuthenticationOnRestaurantID(response)) {

					getJSONResponseParseHandler().parseLoginResponse(response);
					
					if (ALCSettings.IS_DEMO_APP) {
						// This is the id stored by the last login, or an empty string on first
						// login, so a first login with a non-empty id always takes the wipe
						// branch. The wipe clears the session store, every shared preference, the
						// images and the globals. Username is then written again because the
						// preference wipe removed it.
						String oldRestId = ALCUtils.getSharedPreference()
								.getString("RestaurantID", "");
						if (!GlobalVariables.getInstance().getRestaurantId()
								.equalsIgnoreCase(oldRestId)) {
							ALCUtils.debugLog(LOGID, "---Change in RestuarantID---");
							ALCUtils.debugLog(LOGID, "---Clearing old Cache---");
							SessionStore.clear(mActivity);
							ALCUtils.clearAllSharedPreferences(getApplicationContext());
						
							clearAllCacheData();
							ALCUtils.setStringPreference("Username", mUsername);
						}
					}
					
					// The id is kept both in a preference and in the LOGIN_RESTID cache file;
					// onCreate reads the file to skip the form on the next launch.
					ALCUtils.setStringPreference("RestaurantID", 
							GlobalVariables.getInstance().getRestaurantId());
					FileLoader.cacheJSONResponseAsFile(
							GlobalVariables.getInstance().getRestaurantId(), FileCache.LOGIN_RESTID());
					progressDialog.dismiss();
					Intent intent = new Intent(LoginActivity.this, ThemeActivity.class);
					intent.putExtra("tablet", true);
					startActivity(intent);
					finish();

				} else {
					AlertUtils.showToast(mActivity, 1);
					progressDialog.dismiss();
				}
				break;

			// Codes 1 and 3 each close the dialog and show a different toast.
			case 1:
				progressDialog.dismiss();
				AlertUtils.showToast(mActivity, 3);
				break;

			case 3:
				progressDialog.dismiss();
				AlertUtils.showToast(mActivity, 2);
				break;

			default:
				break;
			}
		}
	}
	
	private class AppInstallHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			
			// Only code 2 is handled. With no cache written after any other code, a later client
			// launch requests the count again.
			switch (message.what) {
			case 2:
				String response = (String) message.obj;
				ALCUtils.debugLog(LOGID , "---AppInstallation: ---\n" +
						response + "\n---End---");
				if (response.length() > 0) {
					// Saved installation data to cache
					FileLoader.cacheJSONResponseAsFile(response, FileCache.INSTALLATION_JSON());
				}
				break;

			default:
				break;
			}
		}
	}

}
