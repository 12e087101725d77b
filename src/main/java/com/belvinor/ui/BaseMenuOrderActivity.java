/*
 * Serves as the base for menu-ordering screens: it inflates a layout with header, footer, main
 * container and a loading overlay, colours them from ALCSettings, and gives subclasses helpers for
 * header text and icon, footer buttons, option and section rows, toasts and dialogs. It also runs
 * a Google Play services LocationClient, which is built in onCreate, connected in onStart and
 * again in onResume, and disconnected in onStop. Whenever onConnected or getLocation obtains a
 * non-null last location, it is copied into GlobalVariables. An HttpConnection and a JSON parse
 * handler are created lazily and reused for the activity's lifetime.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

public class BaseMenuOrderActivity extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	protected LinearLayout mMainContainer;
	public RelativeLayout mRootLayout;
	protected ImageButton mBtnFooterLeft;
	protected ImageButton mBtnFooterRight;
	private ImageButton mBtnHeaderClose;
	private View mHeaderView;
	private View mFooterView;
	private View mLoadingView;
	private TextView mLoadingText;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private HttpConnection mHttpConnection;
	private ImageView mHeaderIconImage;
	private TextView mHeaderText;
	private Handler handler;
	private final static String LOGID = BaseMenuOrderActivity.class
			.getSimpleName();

	/** Gps location service **/
	private LocationManager mLocationManager;
	private AlertDialog mLocationAlertDialog;
	/**
	 * Request code handed to the Play services error dialog so its result can be matched to this
	 * request.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout",
				"fragment_menu_order_base"));
		// Views are looked up first because theming and every helper below dereference these
		// fields.
		initViews(savedInstanceState);

		// The client must exist before onStart calls connect; onCreate always runs before onStart,
		// so the field is set in time.
		initLocationClient();
	}

	private void initViews(Bundle savedInstanceState) {
		mRootLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id",
				"root_layout"));
		mMainContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"main_container"));
		mHeaderView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"header_container"));
		mFooterView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"footer_container"));
		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"loading_view"));
		mLoadingText = (TextView) findViewById(ALCUtils.getResourceId("id",
				"loading_text"));

		mBtnFooterLeft = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_left"));
		mBtnFooterRight = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_right"));
		mBtnHeaderClose = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_close"));

		mHeaderText = (TextView) findViewById(ALCUtils.getResourceId("id",
				"heading"));
		mHeaderIconImage = (ImageView) findViewById(ALCUtils.getResourceId("id",
				"header_icon"));

		// Must follow the lookups above, since it sets colours on mRootLayout, mHeaderView and
		// mFooterView.
		setupThemeToViews();

		// A no-argument Handler binds to the looper of the thread creating it, here the main
		// thread; showDialog relies on this and fails if called before onCreate has run.
		handler = new Handler();

		mBtnHeaderClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});
	}

	/**
	 * Initialize the LocationClient
	 */
	private void initLocationClient()
	{
		// The activity acts as context, connection callback and failure listener; no connection is
		// made until onStart calls connect.
		mLocationClient = new LocationClient(this, this, this);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mLocationClient.connect();
	}
	
	/**
	 * setupThemeToViews
	 */
	private void setupThemeToViews() {
		mRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		mHeaderView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mFooterView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
	}

	/**
	 * setHeaderText
	 * 
	 * @param headerText
	 */
	protected void setHeaderText(String headerText) {
		mHeaderText.setText(headerText);
	}

	/**
	 * setHeaderIconImage
	 * 
	 * @param imageName
	 */
	protected void setHeaderIconImage(String imageName) {
		// The drawable is resolved by name at runtime through ALCUtils.getResourceId.
		mHeaderIconImage.setImageResource(ALCUtils.getResourceId("drawable",
				imageName));
	}

	/**
	 * @return new option view
	 */
	protected View createNewOptionView() {
		// Inflated with a null parent, so the root's layout attributes are not applied until the
		// caller adds the view to a container.
		return getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "product_option_view"), null);
	}
	
	/**
	 * Same as createNewOptionView but from the alternate option layout, with the same null-parent
	 * behaviour.
	 */
	protected View createNewCheckOptionView() {
		return getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "product_option_view1"), null);
	}

	/**
	 * @return new section view
	 */
	protected View createNewSectionView() {
		View sectionView = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "product_section_view"), null);
		// Section rows get the menu category colour so they stand apart from option rows.
		sectionView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		return sectionView;
	}

	/**
	 * showLoadingView
	 */
	protected void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * hideLoadingView
	 */
	protected void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * setLoadingText
	 * 
	 * @param text
	 */
	protected void setLoadingText(String text) {
		mLoadingText.setText(text);
	}

	/**
	 * onCloseClick
	 */
	protected void onCloseClick() {
		finish();
	}

	/**
	 * 
	 * @param width
	 * @param height
	 * @param imageName
	 */
	public void setFooterLeftButton(int width, int height,
			String imageName) {
		setFooterButton(width, height, imageName, mBtnFooterLeft);
	}

	/**
	 * 
	 * @param width
	 * @param height
	 * @param imageName
	 */
	public void setFooterRightButton(int width, int height,
			String imageName) {
		setFooterButton(width, height, imageName, mBtnFooterRight);

		// The right button is set visible here as well as inside setFooterButton.
		mBtnFooterRight.setVisibility(View.VISIBLE);
	}

	/**
	 * setFooterButton
	 * 
	 * @param width
	 * @param height
	 * @param imageName
	 * @param btn
	 */
	public void setFooterButton(int width, int height, String imageName,
			ImageButton btn) {

		// The cast requires the button's parent to be a LinearLayout; any other parent raises
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn
				.getLayoutParams();
		// Width and height are passed through ALCUtils.valueToDp before being written into the
		// layout params.
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);
		// Setting the params again is what requests a new layout; only mutating the object would
		// not resize the button.
		btn.setLayoutParams(params);

		btn.setImageResource(ALCUtils.getResourceId("drawable", imageName));

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the mHttpConnection
	 */
	protected HttpConnection getHttpConnection() {
		// Built on first use and returned on later calls, so all callers in one activity share the
		// same connection object.
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	/**
	 * @return the mJsonResponseParseHandler
	 */
	protected JSONResponseParseHandler getJSONResponseParseHandler() {
		// Lazily created and cached like the HTTP connection.
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	protected void showDialog(final AlertDialog.Builder builder) {
		// Posting moves the create and show onto the main thread, so callers on background threads
		// can use this; the dialog appears after the current main-thread work finishes.
		handler.post(new Runnable() {
			public void run() {
				builder.create().show();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the framework did not route the back key to onBackPressed, so it is called
		// by hand; a repeat count of 0 ignores auto-repeated presses, and the key still goes on to
		// the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// The hook runs after the superclass handling, which may already have popped a fragment or
		// finished the activity.
		onDeviceBackPressed();
	}

	/**
	 * Empty hook for subclasses that need to react to the back key.
	 */
	protected void onDeviceBackPressed() {

	}

	/**
	 * 
	 * @param id
	 */
	protected void showToastMessage(int id) {
		AlertUtils.showToast(this, id);
	}

	/**
	 * 
	 * @param message
	 */
	protected void showToastMessage(String message) {
		AlertUtils.showToast(this, message);
	}

	protected void showToastInCenter(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		// Centres the toast vertically with no offset.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * Check the google play services availibility
	 * 
	 * @return true if Google Play services is available
	 */
	private boolean servicesConnected()
	{
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// Only a SUCCESS result counts as available; every other code returns false below.
			return true;
		} else {
			// If the error is recoverable then show error dialog
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Recoverable problems, such as missing or outdated Play services, show the
				// platform's resolution dialog to the user.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				ALCUtils.debugLog(LOGID, "This device is not supported.");
			}
			return false;
		}
	}

	/** Get the gps location here **/
	public Location getLocation()
	{
		ALCUtils.debugLog(LOGID, "--getLocation()--");
		Location location = null;
		try
		{
			if (servicesConnected())
			{
				ALCUtils.debugLog(LOGID, "--Google play service available--");
				// The settings prompt does not block; the last location is read right away, even
				// if no provider is enabled.
				checkIsLocationProviderEnabled();

				// LocationClient throws IllegalStateException if it is not yet connected; that is
				// caught below and the method returns null.
				location = mLocationClient.getLastLocation();
				if (location != null) {
					GlobalVariables.getInstance().setCurrentLocation(
							location);
				}
			} else {
				ALCUtils.debugLog(LOGID, "--Google play service not available--");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when Play services are unavailable, the client is not connected, or no location is
		// known yet.
		return location;
	}

	/**
	 * Show/Hide Gps Location service option
	 */
	public void checkIsLocationProviderEnabled() {
		// if no provider is enabled, offer to open the location settings
		if (!isLocationProvidersEnabled()) {
			// Not cancelable, so the back key cannot dismiss it; only the two buttons close it,
			// the positive one opening the system location settings.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
					.setCancelable(false)
					.setPositiveButton("GPS Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			// Each call with providers off builds a new dialog and replaces the stored reference.
			mLocationAlertDialog = builder.create();
			mLocationAlertDialog.show();
		}
	}

	/**
	 * Check Location providers are enabled/disabled
	 * 
	 * @return true or false
	 */
	private boolean isLocationProvidersEnabled() {
		// True if at least one of the network or GPS providers is enabled.
		return mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs once the connect started in onStart or onResume completes; a null location leaves
		// the earlier global value in place.
		Location currentLocation = mLocationClient.getLastLocation();
		if (currentLocation != null)
		{
			GlobalVariables.getInstance().setCurrentLocation(
					currentLocation);
		}
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onResume() {
		super.onResume();
		mLocationClient.connect();
	}

	@Override
	protected void onStop()
	{
		// Disconnecting before super.onStop releases the location connection while the activity is
		// not visible.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
