package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * Shows one place with a marker titled by TITLE and described by ADDRESS. TYPE must be present,
 * because it is compared directly; "Links" geocodes ADDRESS, any other value reads
 * LATITUDE/LONGITUDE.
 */
public class BasicMapActivity extends FragmentActivity {

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    public static final String TYPE = "type";

    private final String LOGID = BasicMapActivity.class.getSimpleName();

    private RelativeLayout headerLayout;
    private ImageView headerImage;
    private RelativeLayout footerView;

    private TextView mTitle;
    private TextView mAddress;
    private ImageView btnDirection;

    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    private HashMap<String, Double> mLinkLocation;
    private String addressStr;
    private String titleStr;
    private HttpConnection mHttpConnection; 
    private JSONResponseParseHandler mJsonResponseParseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ALCUtils.getResourceId("layout", "activity_map"));

        headerLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "location_header"));
        headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
        headerImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "header_img"));
        headerImage.setVisibility(View.VISIBLE);
        Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
        if(bm != null){
        	headerImage.setImageBitmap(bm);
        }
        footerView = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "location_footer"));
        
        mTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "title"));
        mAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "address"));
        btnDirection = (ImageView) findViewById(ALCUtils.getResourceId("id", "btn_direction"));
        
        btnDirection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDirectionClick();				
			}
		});
        
        // Only the "Directory" type shows the footer holding the direction button; case is
        // ignored.
        if(getIntent().getStringExtra(TYPE).equalsIgnoreCase("Directory"))
        	showFooterView(true);
        
        // A missing or empty extra becomes "", so the text views and the geocode request never get
        // null.
        titleStr = TextUtils.isEmpty(getIntent().getStringExtra(TITLE))? "" : getIntent().getStringExtra(TITLE);
        addressStr = TextUtils.isEmpty(getIntent().getStringExtra(ADDRESS))? "" : getIntent().getStringExtra(ADDRESS);
        mTitle.setText(titleStr);
        mAddress.setText(addressStr);
        
        // The map is set up before either branch because addMarkersToMap uses mMap directly.
        setUpMapIfNeeded();
        // For "Links" no coordinates exist yet. The marker is added later, when the geocode reply
        // arrives in LocationCoordinateHandler. Every other type places it at once from the
        // extras.
        if(getIntent().getStringExtra(TYPE).equalsIgnoreCase("Links"))
        	requestToGetLocationCoordinate(addressStr);
        else
			addMarkersToMap();    
    }

    @Override
    protected void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        setUpMapIfNeeded();
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly installed) and the
     * map has not already been instantiated.
     * <p>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to install/update the Google
     * Play services APK on their device.
     * <p>
     * A user can return to this FragmentActivity after following the prompt and correctly installing/updating/enabling
     * the Google Play services. Since the FragmentActivity may not have been completely destroyed during this process
     * (it is likely that it would only be stopped or paused), {@link #onCreate(Bundle)} may not be called again so we
     * should call this method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        ALCUtils.debugLog(LOGID, "setUpMapIfNeeded()");

        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ALCUtils.getResourceId("id", "map"))).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }

    /**
     * For "Links" the position comes from the "lat" and "lng" keys of mLinkLocation, so this runs
     * only after the handler has filled it. For any other type, missing LATITUDE/LONGITUDE extras
     * default to 0, 0.
     */
    private void addMarkersToMap() {
        ALCUtils.debugLog(LOGID, "addMarkersToMap()");
        
        double lat, lon;
        if(getIntent().getStringExtra(TYPE).equalsIgnoreCase("Links")){
        	lat = mLinkLocation.get("lat");
        	lon = mLinkLocation.get("lng");
        } else {
        	lat = getIntent().getDoubleExtra(LATITUDE, 0);
        	lon = getIntent().getDoubleExtra(LONGITUDE, 0);
        }

        // Without the map service there is no map: the fragment shows its install prompt instead.
        if (mMap == null)
        	return;
        LatLng latLng = new LatLng(lat, lon);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));
        mMap.addMarker(new MarkerOptions().position(latLng).title(getIntent().getStringExtra(TITLE)).snippet(getIntent().getStringExtra(ADDRESS)).icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker")))).showInfoWindow();
    }
    
    /**
     * The destination is always the LATITUDE/LONGITUDE extras, never the geocoded position. With a
     * known location at 48.85, 2.35 and extras 40.7, -74.0 the query is
     * saddr=48.85,2.35&daddr=40.7,-74.0. Without one, saddr is left empty.
     */
    public void onDirectionClick(){
    	Location loc = GlobalVariables.getInstance().getCurrentLocation();
    	String dirURL;
    	if(loc != null){
    		dirURL = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()), String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)), String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)));
    	}
    	else{
    		dirURL = String.format("http://maps.google.com/maps?saddr=&daddr=%s,%s", String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)), String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)));
    	}	
    	Intent browser = new Intent(Intent.ACTION_VIEW , Uri.parse(dirURL));
    	startActivity(browser);
    }
    
    public void showFooterView(boolean value){
    	footerView.setVisibility(value? View.VISIBLE : View.GONE);
    }
    
    
    /**
     * Created on first use and reused for every response.
     */
    private JSONResponseParseHandler getJSONResponseParseHandler() {
    	if(mJsonResponseParseHandler == null)
    		mJsonResponseParseHandler = new JSONResponseParseHandler(BasicMapActivity.this);
    	
    	return mJsonResponseParseHandler;
    }
    
    private void requestToGetLocationCoordinate(String address){
    	ALCUtils.debugLog(LOGID, "requestToGetLocationCoordinate()");
    	
    	mHttpConnection = new HttpConnection(new LocationCoordinateHandler(), BasicMapActivity.this);	
    	// The address is URL-encoded so that spaces and commas stay inside the address parameter.
    	mHttpConnection.get(String.format("%s?address=%s&sensor=true", ALCSettings.GEOCODE_API_URL, ALCUtils.toURLEncoder(address)));       
    }
    
    @SuppressLint("HandlerLeak")
	private class LocationCoordinateHandler extends Handler {
    	@Override
    	public void handleMessage(Message message) {
            switch (message.what) {
        	// Only what == 2 carries a String response; every other code is ignored, and no marker
        	// is added then.
        	case 2:
        		String serverResponse = (String) message.obj;
        		ALCUtils.debugLog(LOGID, "---Location points:---\n" + serverResponse + "\n---End---");
        		
        		mLinkLocation = getJSONResponseParseHandler().parseLinksLocation(serverResponse);
        		// A null or empty parse result leaves the map without a marker.
        		if(mLinkLocation != null && mLinkLocation.size() > 0)
        			addMarkersToMap();
        		break;
       
        	default:
            	break;
        	}
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // Both global flags are raised on every pause, also when the directions intent opens above
        // this screen.
        GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
    	GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
    }
    
}
