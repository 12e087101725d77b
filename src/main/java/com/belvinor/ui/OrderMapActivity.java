/*
 * Lets the user pick an address by dragging a map, shows a readable address for the point under
 * the map's center, and hands that choice to OrderAddressActivity. Touch events from the wrapper
 * hide the annotation while a finger is down. On release, AddressTask reverse-geocodes the camera
 * target in the background. If the platform Geocoder throws, the coordinates are packed into an
 * "error-lat,lng" string and looked up again over HTTP, with the reply parsed in
 * GeoAddressHandler. The search field follows the same pattern: it tries Geocoder first, then the
 * HTTP geocode request. mMap is dropped in onPause and fetched again in onResume, so setUpMap runs
 * on every resume that finds the map ready.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.GeocodeInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.widget.TouchableWrapper;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * The two listener interfaces cooperate: a my-location button click sets a flag, and the camera
 * change that follows uses it to trigger one address lookup.
 */
public class OrderMapActivity extends FragmentActivity implements
		OnMyLocationButtonClickListener, OnCameraChangeListener {

	/**
	 * Matched in onActivityResult so that only the result of the address details screen is
	 * forwarded.
	 */
	private static final int ADDRESS_DETAILS_REQ_CODE = 0x1234;
	private static final String LOGID = OrderMapActivity.class.getSimpleName();
	/**
	 * Handler types that tell GeoAddressHandler how to read an HTTP reply: GEOCODE_API_ADDRESS
	 * answers a typed search and moves the camera; GEOCODE_API_LAT_LNG answers a reverse lookup
	 * and only updates the annotation text.
	 */
	private static final int GEOCODE_API_ADDRESS = 291;
	private static final int GEOCODE_API_LAT_LNG = 292;
	private LinearLayout mMainContainer, mHeaderView;
	private TouchableWrapper mTouchFrame;
	private ImageView mIndicator, mHeaderIconImage;
	private ProgressBar mAnnotationSpinner, mSearchSpinner;
	private ImageButton mBtnHeaderClose, mSearchClear;
	private EditText mSearchField;
	/**
	 * Set by onMyLocationButtonClick and cleared by the next onCameraChange, so only camera moves
	 * started by that button cause a lookup; drags are covered by the touch wrapper instead.
	 */
	private boolean isMyLocationButtonClicked = false;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private TextView mAddress, mAddressTitle, mHeaderText;
	private FrameLayout mAnnotationFrame;
	private View mAnnotationTextContainer, mSearchMainLayout;
	private Toast mToastMessage;
	private MapView mMapView;
	private GoogleMap mMap;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout",
				"fragment_ordering_map"));
		setupViews(savedInstanceState);
		// One Toast is created up front and reused by showToastInCenter, so a new message replaces
		// the visible one instead of queueing behind it.
		mToastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private void setupViews(Bundle savedInstanceState) {
		mMainContainer = (LinearLayout) findViewById(ALCUtils.getResourceId(
				"id", "main_container"));
		mMainContainer.setBackgroundColor(ALCSettings.BG_COLOR);

		mSearchMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"search_main_layout"));
		mSearchMainLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());

		mTouchFrame = (TouchableWrapper) findViewById(ALCUtils.getResourceId(
				"id", "touch_frame"));
		mAnnotationFrame = (FrameLayout) findViewById(ALCUtils.getResourceId(
				"id", "annotation_frame"));
		mAnnotationTextContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"annotation_text_container"));

		mSearchSpinner = (ProgressBar) findViewById(ALCUtils.getResourceId(
				"id", "search_spinner"));
		mSearchField = (EditText) findViewById(ALCUtils.getResourceId("id",
				"article_search"));
		mSearchClear = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_clear"));
		mBtnHeaderClose = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_close"));

		mHeaderView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"header_container"));
		mHeaderView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mHeaderText = (TextView) findViewById(ALCUtils.getResourceId("id",
				"heading"));
		mHeaderIconImage = (ImageView) findViewById(ALCUtils.getResourceId(
				"id", "header_icon"));

		mAddress = (TextView) findViewById(ALCUtils.getResourceId("id",
				"address"));
		mAddressTitle = (TextView) findViewById(ALCUtils.getResourceId("id",
				"address_title"));
		mAddressTitle.setText("Tap here to use"); // default
		mIndicator = (ImageView) findViewById(ALCUtils.getResourceId("id",
				"indicator"));
		mAnnotationSpinner = (ProgressBar) findViewById(ALCUtils.getResourceId(
				"id", "spinner"));
		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id",
				"mapview"));

		// The MapView must receive onCreate before getMap is called in setUpMapIfNeeded; the other
		// lifecycle callbacks are forwarded further down.
		mMapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();

		try {
			// A missing Play Services install is only printed, and the screen stays open.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		mHeaderText.setText("Address");
		mHeaderIconImage.setImageResource(ALCUtils.getResourceId("drawable",
				"ic_header_address"));

		AlertUtils.showToast(this,
				"Drag the map to the exact location of your address");

		mSearchField.addTextChangedListener(new SearchFieldWatcher());
		mSearchField.setOnEditorActionListener(new SoftKeyListener());

		mSearchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchField.setText("");
			}
		});

		// Sends the displayed address text, which may be empty after a failed lookup, together
		// with the current camera center rather than the geocoded coordinates.
		mAnnotationFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent orderAddressIntent = new Intent(OrderMapActivity.this,
						OrderAddressActivity.class);
				orderAddressIntent.putExtra("address", mAddress.getText()
						.toString());
				orderAddressIntent.putExtra("latLng", mMap.getCameraPosition()
						.target);
				orderAddressIntent.putExtra(OrderAddressActivity.KEY_VIEW_TYPE,
						OrderAddressActivity.ViewType.ADDRESS);
				startActivityForResult(orderAddressIntent,
						ADDRESS_DETAILS_REQ_CODE);
			}
		});

		mBtnHeaderClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The wrapper reports true while the map is touched and false on release; each release
		// starts a new reverse lookup of the camera center.
		mTouchFrame
				.setOnWrapperTouchListener(new TouchableWrapper.OnWrapperTouchListener() {
					@Override
					public void onWrapperTouch(boolean viewIsTouched) {
						updateMapAnnotationOnTouch(viewIsTouched);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled details screen leaves the map open; a confirmed one passes its intent data
		// straight back to this activity's caller and closes this screen.
		if (requestCode == ADDRESS_DETAILS_REQ_CODE
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void setUpMap() {
		ALCUtils.debugLog(LOGID, "setUpMap()");
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMyLocationButtonClickListener(this);

		// Reads the extras "shippingAddress", "latLong" and "currentLocation"; the branch below
		// decides which one positions the camera.
		String availableShippingAddress = getIntent().getStringExtra(
				"shippingAddress");
		LatLng latLng = getIntent().getParcelableExtra("latLong");
		// Without the shipping address and its coordinates, the camera falls back to the current
		// location. If that is absent too, the camera keeps its default position and no lookup
		// runs.
		if (TextUtils.isEmpty(availableShippingAddress) || latLng == null) {
			Location loc = getIntent().getParcelableExtra("currentLocation");
			if (loc != null) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						loc.getLatitude(), loc.getLongitude()), 15));
				updateMapAnnotationOnTouch(false);
			}
		} else {
			// Both branches zoom to level 15, then start a lookup for the new center.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			updateMapAnnotationOnTouch(false);
		}
	}

	private void setUpMapIfNeeded() {
		// mMap is null on first start and after onPause; if getMap still returns null, setup waits
		// for the next onResume.
		if (mMap == null) {
			mMap = mMapView.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Earlier AddressTasks are not cancelled, so if several are running, their results are applied
	 * in the order they finish.
	 */
	private void updateMapAnnotationOnTouch(boolean touchStatus) {
		if (touchStatus) {
			mAnnotationTextContainer.setVisibility(View.GONE);
			mAnnotationSpinner.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
		} else {
			new AddressTask().execute(mMap.getCameraPosition().target);
		}
	}

	/**
	 * An empty result only hides the spinner, so after a drag the text container and indicator
	 * stay hidden until a later lookup succeeds.
	 */
	private void updateMapAnnotationOnGeocoderResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			mAnnotationTextContainer.setVisibility(View.VISIBLE);
			mAddressTitle.setText("Tap here to use");
			mAddress.setText(result);
			mAnnotationSpinner.setVisibility(View.GONE);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mAnnotationSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for at most one match. An empty match list shows the error toast and makes no HTTP
	 * request; only an exception from the Geocoder falls back to the web geocode request with the
	 * trimmed text. Blank input only logs.
	 */
	public void getGeoLocationForSearch() {
		String searchText = mSearchField.getText().toString().trim();
		if (searchText.length() > 0) {
			mSearchSpinner.setVisibility(View.VISIBLE);
			try {
				Geocoder geocoder = new Geocoder(this);
				List<Address> geocodeMatches = geocoder.getFromLocationName(
						searchText, 1);
				if (geocodeMatches != null && !geocodeMatches.isEmpty()) {
					String address = addressLines(geocodeMatches.get(0));
					updateCameraAndAnnotationForSearchResults(geocodeMatches
							.get(0).getLatitude(), geocodeMatches.get(0)
							.getLongitude(), address);
				} else {
					ALCUtils.debugLog(LOGID,
							"Unable to get co ordinates from address");
					showSearchErrorToast();
				}
			} catch (Exception e) {
				e.printStackTrace();
				requestToGetGeoAddressLatLng(searchText, GEOCODE_API_ADDRESS);
			}
		} else {
			ALCUtils.debugLog(LOGID, "Please enter address for search.");
		}
	}

	// The first two address lines as "line 1, line 2"; an address of one line is shown alone.
	private static String addressLines(Address match) {
		// For example, lines "12 Main St" and "Springfield" give "12 Main St, Springfield". A
		// missing second line gives "12 Main St", and String.valueOf turns a missing first line
		// into "null".
		return match.getAddressLine(1) == null ? String.valueOf(match.getAddressLine(0))
				: String.format("%s, %s", match.getAddressLine(0), match.getAddressLine(1));
	}

	private void updateCameraAndAnnotationForSearchResults(double lat,
			double lng, String address) {
		// Moving the camera here does not go through the touch wrapper, and the my-location flag
		// is false, so no reverse lookup follows; the search result text stays in place.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
				15));
		mAddress.setText(address);
		mSearchSpinner.setVisibility(View.GONE);
	}

	private void requestToGetGeoAddressLatLng(String address, int type) {
		// HttpConnection posts its reply to this handler, and the type stored in the handler
		// decides how the reply is used.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new GeoAddressHandler(type));

		// The text is URL-encoded into the address parameter. For reverse lookups that text is
		// "lat,lng", e.g. "48.100000,-122.500000".
		String url = String
				.format("%s?address=%s&sensor=true", ALCSettings.GEOCODE_API_URL,
						ALCUtils.toURLEncoder(address));
		httpConnection.get(url);
	}

	private void showSearchErrorToast() {
		mSearchSpinner.setVisibility(View.GONE);
		showToastInCenter("No results found. Please try another search");
	}

	/**
	 * Unlike showSearchErrorToast, this also resets the annotation to a manual-entry prompt with
	 * an empty address, so tapping it still opens the details screen.
	 */
	private void showNoResultErrorToast() {
		mSearchSpinner.setVisibility(View.GONE);
		showToastInCenter("Cannot find address");

		mAddressTitle.setText("Tap here to manually enter address");
		mAnnotationTextContainer.setVisibility(View.VISIBLE);
		mAddress.setText("");
		mAnnotationSpinner.setVisibility(View.GONE);
		mIndicator.setVisibility(View.VISIBLE);
	}

	public void showToastInCenter(String message) {
		mToastMessage.setText(message);
		mToastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToastMessage.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		// Clearing mMap makes onResume fetch it again and rerun setUpMap, which moves the camera
		// back to the intent's location and starts a new lookup.
		mMap = null;
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		setUpMapIfNeeded();
	}

	private class SearchFieldWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is visible only while the field holds text.
			if (s.length() > 0) {
				mSearchClear.setVisibility(View.VISIBLE);
			} else {
				mSearchClear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class SoftKeyListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			// Only the search action is consumed; other actions return false and get the editor's
			// default handling.
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				hideSoftKeyboard();
				getGeoLocationForSearch();
				result = true;
				break;
			}
			return result;
		}
	}

	private void hideSoftKeyboard() {
		try {
			// Any failure while hiding the keyboard is printed and the search still runs.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMyLocationButtonClick() {
		isMyLocationButtonClicked = true;
		// Returning false keeps the map's default behaviour of moving the camera to the user's
		// location, which triggers onCameraChange.
		return false;
	}

	@SuppressLint("DefaultLocale")
	private class AddressTask extends AsyncTask<LatLng, Void, String> {
		@Override
		protected String doInBackground(LatLng... latLng) {
			// Stays empty when the Geocoder finds no match; onPostExecute then only hides the
			// spinner.
			String address = "";
			try {
				Geocoder geocoder = new Geocoder(OrderMapActivity.this);
				List<Address> geocodeMatches = geocoder.getFromLocation(
						latLng[0].latitude, latLng[0].longitude, 1);
				if (geocodeMatches != null && !geocodeMatches.isEmpty()) {
					address = addressLines(geocodeMatches.get(0));
				} else {
					ALCUtils.debugLog(LOGID,
							"Unable to get co ordinates from address");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Locale.US forces a dot as the decimal separator, so the comma separates only
				// latitude from longitude; (48.1, -122.5) becomes "error-48.100000,-122.500000".
				address = String.format(Locale.US, "error-%f,%f", latLng[0].latitude,
						latLng[0].longitude);
			}
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			// indexOf finds the hyphen of the prefix first, so "error-48.100000,-122.500000"
			// yields "48.100000,-122.500000" with the longitude's minus sign intact.
			if (result.length() > 0 && result.startsWith("error")) {
				try {
					// Coordinates follow the "error-" prefix and may be negative
					requestToGetGeoAddressLatLng(
							result.substring(result.indexOf('-') + 1),
							GEOCODE_API_LAT_LNG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				updateMapAnnotationOnGeocoderResult(result);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class GeoAddressHandler extends Handler {
		int handlerType;

		public GeoAddressHandler(int type) {
			handlerType = type;
		}

		@Override
		public void handleMessage(Message message) {
			// Only what == 2 is handled; any other code is ignored and the spinners keep their
			// current state.
			switch (message.what) {
			case 2: // request succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---GeoAddressLatLng:---\n"
						+ serverResponse + "\n---End---");
				GeocodeInfo geoCodeInfo = getJSONResponseParseHandler()
						.parseGeocodeResponse(serverResponse);
				// A null parse result or any status other than "OK" (case-insensitive) leads to
				// showNoResultErrorToast, whichever handler type made the request.
				if (geoCodeInfo != null
						&& geoCodeInfo.getStatus().equalsIgnoreCase("OK")) {
					if (handlerType == GEOCODE_API_LAT_LNG) {
						if (geoCodeInfo.getFormattedAddress() != null) {
							updateMapAnnotationOnGeocoderResult(geoCodeInfo
									.getFormattedAddress());
						} else {
							ALCUtils.debugLog(LOGID,
									"Unable to get co ordinates from address");
							showSearchErrorToast();
						}
					} else if (handlerType == GEOCODE_API_ADDRESS) {
						if (geoCodeInfo.getFormattedAddress() != null) {
							updateCameraAndAnnotationForSearchResults(
									geoCodeInfo.getLat(), geoCodeInfo.getLng(),
									geoCodeInfo.getFormattedAddress());
						} else {
							ALCUtils.debugLog(LOGID,
									"Unable to get co ordinates from address");
							showSearchErrorToast();
						}
					}
				} else {
					showNoResultErrorToast();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// The flag is consumed on the first camera change after the button click, so the lookup
		// runs once.
		if (isMyLocationButtonClicked) {
			updateMapAnnotationOnTouch(false);
			isMyLocationButtonClicked = false;
		}
	}
	
	/**
	 * The parser is created on the first successful HTTP reply and reused after that.
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}
}
