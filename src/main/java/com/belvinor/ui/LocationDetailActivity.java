/*
 * Shows one branch's details: its name, address, opening hours as themed HTML, a map marker, and
 * buttons that open email, the phone dialer and directions. initViews takes the branch from the
 * saved Bundle after recreation, and otherwise from GlobalVariables. onSaveInstanceState writes
 * the same three keys back, so a rotation restores the branch, the restaurant id and the theme.
 * The embedded MapView is driven by hand: onCreate is forwarded to it before the map is fetched
 * and the marker drawn, and the resume, pause, destroy and low-memory callbacks are forwarded too.
 * Each button press and each resume sends an analytics event keyed by the "tab_name" intent extra.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@SuppressLint("NewApi")
public class LocationDetailActivity extends BaseHeaderActivity {

	private static String LOGID = LocationDetailActivity.class.getSimpleName();
	private WebView hoursWebView;
	private TextView mBranchName, mBranchAddress;
	private RelativeLayout mDirectionBtn, mPhoneBtn, mEmailBtn;	
	/**
	 * Branch shown on this screen. It is set once in initViews and read by every click handler, by
	 * the map code and by onSaveInstanceState.
	 */
	private Restaurant mRestaurant;
	/**
	 * Null until setUpMapIfNeeded obtains it from mMapView; checkReady tests it before onClearMap
	 * uses it.
	 */
	private GoogleMap mMap;
	private LinearLayout mMainLayout;
	private ScrollView mScrollView;
	private MapView mMapView;
	private ShareContactUtils mShareUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("fragment_location_detail");
		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		// The keys read here are the ones onSaveInstanceState writes. Theme info is put back into
		// GlobalVariables before updateThemeInfo runs, so that call sees the restored values.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "Restoring previous state");
			mRestaurant = (Restaurant) savedInstanceState
					.getParcelable("selectedBranch");
			GlobalVariables.getInstance().setRestaurantId(
					savedInstanceState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) savedInstanceState
							.getParcelable("themeInfo"));

			getJSONResponseParseHandler().updateThemeInfo();

		} else {
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mRestaurant = GlobalVariables.getInstance().getSelectedBranch();
		}
		
		mShareUtils = new ShareContactUtils(this);
		
		mMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		mScrollView = (ScrollView) findViewById(ALCUtils.getResourceId("id", "scroll_view"));
		mScrollView.setBackgroundColor(ALCSettings.BG_COLOR);

		mBranchName = (TextView) findViewById(ALCUtils.getResourceId("id", "bname"));

		mBranchAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "baddress"));

		hoursWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "hours_txt"));
		hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		// setLayerType exists only from API 11, so older devices keep the default layer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hoursWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		hoursWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// A load error hides the whole hours view.
				hoursWebView.setVisibility(View.GONE);
			}
		});

		mDirectionBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_direction"));
		mDirectionBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mDirectionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDirectionClick();
			}
		});

		mPhoneBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_phone"));
		mPhoneBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mPhoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPhoneClick();
			}
		});

		mEmailBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_email"));
		mEmailBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mEmailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onEmailClick();
			}
		});

		// Gets to GoogleMap from the MapView and does initialization stuff

		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));
		
		// MOVE keeps the parent ScrollView from intercepting, so a drag pans the map; UP and CANCEL
		// hand interception back. Whatever mMapView.onTouchEvent returns decides whether the touch
		// is consumed.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					    // Allow parent scrollview to intercept touch events.
					    mScrollView.requestDisallowInterceptTouchEvent(false);
						break;
						
					case MotionEvent.ACTION_CANCEL:
				        // Allow parent scrollview to intercept touch events.
				        mScrollView.requestDisallowInterceptTouchEvent(false);
						break;
						
					case MotionEvent.ACTION_MOVE:
				        // Disallow parent scrollview to intercept touch events.
				        mScrollView.requestDisallowInterceptTouchEvent(true);
				        break;
		
					default:
						break;
				}
				
				// Handle MapView's touch events.
		        return mMapView.onTouchEvent(event);
			}
		});
		
		
		// MapView.onCreate has to run before the map is fetched from the view, so it comes before
		// setUpMapIfNeeded and addMarkerToMap.
		mMapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();

		try {
		    // This readies the maps library for the marker icon and camera factories used in
		    // addMarkerToMap. If Play services is missing, the failure is only printed and the
		    // screen carries on.
		    MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		mBranchName.setText(mRestaurant.getBranchName());
		mBranchAddress.setText(mRestaurant.getAddress());

		// An empty email or phone string hides its button, so only the contact options the branch
		// has are offered.
		if (mRestaurant.getEmail().length() > 0) {
			mEmailBtn.setVisibility(View.VISIBLE);
		} else {
			mEmailBtn.setVisibility(View.GONE);
		}

		if (mRestaurant.getPhone().length() > 0) {
			mPhoneBtn.setVisibility(View.VISIBLE);
		} else {
			mPhoneBtn.setVisibility(View.GONE);
		}

		// The hours text is HTML with %BodyBGColor% and %BodyFontColor% placeholders. Each is
		// replaced by the colour string of the screen background or the description font, so the
		// page matches the theme.
		if (mRestaurant.getHours().length() != 0) {
			hoursWebView.setVisibility(View.VISIBLE);
			String hoursStr = mRestaurant.getHours();
			hoursStr = hoursStr.replace("%BodyBGColor%",
					ALCUtils.getColorString(ALCSettings.BG_COLOR));
			hoursStr = hoursStr.replace("%BodyFontColor%",
					ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR));
			// Taken as the page's text, not as a URL, so the colours' "#" cuts nothing off.
			hoursWebView.loadDataWithBaseURL(null, hoursStr, "text/html", "UTF-8", null);
			hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		} else {
			hoursWebView.setVisibility(View.GONE);
		}

		addMarkerToMap();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// These three keys must match the ones read in initViews.
		outState.putParcelable("selectedBranch", mRestaurant);
		outState.putParcelable("themeInfo", GlobalVariables
				.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables
				.getInstance().getRestaurantId());
		super.onSaveInstanceState(outState);

	}

	public void onEmailClick() {
		// Only the branch email is filled in; the other four arguments are empty strings.
		mShareUtils.openEmailView(mRestaurant.getEmail(), "", "", "", "");
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), 
				"Email");
	}

	public void onPhoneClick() {
		mShareUtils.openPhoneDialer(mRestaurant.getPhone());
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), 
				"Phone");
	}

	public void onDirectionClick() {
		String dirURL;

		// With a known current location, both ends are filled in. For example, a location of 51.5,
		// -0.1 and a branch at 51.6, -0.2 give saddr=51.5,-0.1&daddr=51.6,-0.2. Without a
		// location, saddr is left empty and only the destination is sent.
		Location loc = GlobalVariables.getInstance().getCurrentLocation();
		if (loc != null) {
			dirURL = String
					.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
							String.valueOf(loc.getLatitude()), String.valueOf(loc
									.getLongitude()), mRestaurant.getLatitude(),
							mRestaurant.getLongitude());
		} else {
			dirURL = String.format(
					"http://maps.google.com/maps?saddr=&daddr=%s,%s",
					mRestaurant.getLatitude(), mRestaurant.getLongitude());
		}

		mShareUtils.showDirections(dirURL);
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), 
				"Direction");
	}

	private void setUpMap() {
		// Turns on the my-location layer and hides the zoom buttons; it is called only once mMap
		// is non-null.
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * Obtains the map from the MapView if it has not already been obtained,
	 * and calls {@link #setUpMap()} once the map is available.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			mMap = mMapView.getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * True once setUpMapIfNeeded has obtained the map.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			return false;
		}
		return true;
	}

	/** Removes everything drawn on the map, if the map is available. */
	public void onClearMap() {
		if (!checkReady()) {
			return;
		}
		mMap.clear();
	}

	private void addMarkerToMap() {
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");
		// The map is cleared first, so repeated calls leave one marker.
		onClearMap();
		
		try {
			
			// A NaN coordinate, or a longitude of exactly 0.0, stops here with no marker and no
			// camera move. The latitude is not compared with zero.
			if (Double.isNaN(mRestaurant.getLatitude())
					|| Double.isNaN(mRestaurant.getLongitude())
					|| Double.compare(0, mRestaurant.getLongitude()) == 0) {
				return;
			}
			
			LatLng latLng = new LatLng(mRestaurant.getLatitude(), mRestaurant.getLongitude());
			// The marker is added through mMapView.getMap() and titled with the branch's distance
			// text, and showInfoWindow opens that title at once. Any exception here, such as a
			// null map, is caught below and printed, and the map stays as it was.
			Marker marker = mMapView.getMap().addMarker(new MarkerOptions()
				.position(latLng)
				.title(mRestaurant.getDistanceWithUnit())
				.icon(BitmapDescriptorFactory.fromResource(
						ALCUtils.getResourceId("drawable", "marker"))));
			marker.showInfoWindow();
			
			// Updates the location and zoom of the MapView
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// MapView must get onResume, onPause, onDestroy and onLowMemory forwarded, or the map does
		// not render or release resources.
		mMapView.onResume();
		// The flag is set on both resume and pause, so it is true whenever this screen has been
		// shown.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		
		// Tracking the screen view for each Branch
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), 
				mRestaurant.getBranchName());
	}

	@Override
	public void onPause() {
		// The map is paused before the activity, and destroyed after it in onDestroy.
		mMapView.onPause();
		super.onPause();
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
}
