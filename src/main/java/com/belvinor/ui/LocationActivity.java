/*
 * Shows a restaurant's branches both as a list and as markers on a Google map, built from a
 * contacts JSON reply that is fetched over HTTP and also kept in a file cache. On create, the map
 * view is started, the header Map/List buttons are wired, and any cached JSON is parsed and shown
 * at once; then a request is sent whose reply reaches RestaurantContactHandler. That handler
 * redraws the list and map, after writing the reply to the cache, when no cache existed or the
 * server version differs from the cached one. mRestaurantDetail feeds the list adapter, the
 * markers and info-window clicks, and mMarkerObjectMap ties each marker to an index in that list.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.RestaurantDetail;
import com.belvinor.ui.adapter.BranchListAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.LocationUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The lint warning is suppressed because RestaurantContactHandler is a non-static inner Handler
 * that holds the activity.
 */
@SuppressLint("HandlerLeak")
public class LocationActivity extends BaseListActivity implements
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    private final static String LOGID = LocationActivity.class.getSimpleName();

    private GoogleMap mMap;
    private ImageButton mMapButton, mListButton;

    /**
     * Holds, for each placed marker, its branch's index in the list passed to addMarkersToMap; it
     * is cleared and refilled on every call, so indices follow the latest, sorted list.
     */
    private HashMap<Marker, Integer> mMarkerObjectMap = new HashMap<Marker, Integer>();

    private RestaurantDetail mRestaurantDetail;
    /**
     * Raw cached JSON read at start; the server reply is compared against it to decide whether to
     * redraw.
     */
    private String cacheResponse;
    /**
     * While true, network-failure toasts are skipped and a same-version reply leaves the views
     * untouched; onRefresh sets it false so a pull always redraws.
     */
    private boolean isCacheContactJsonFileExists = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupViews(savedInstanceState);
        setHeaderButtons();
        initCacheInfoIfAny();

        // Sent after the cache is shown, so cached branches appear first and the reply may replace
        // them.
        requestToGetContactsForRestaurantID();
    }

    private void setupViews(Bundle savedInstanceState)
    {
        // MapView needs its lifecycle calls forwarded, and onCreate must come before getMap in
        // setUpMapIfNeeded.
        getMapView().onCreate(savedInstanceState);

        setUpMapIfNeeded();

        try {
            // A failure here is only printed; the screen still opens without map setup.
            MapsInitializer.initialize(this);
        }
        catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        setEmptyText(getString(ALCUtils.getResourceId("string", "no_branch_mssg")));
    }

    private void initCacheInfoIfAny()
    {
        // Restores the last chosen frame: "branch.state" shows the list, any other value shows the
        // map.
        if (GlobalVariables.getInstance().getCurrentLocationState().equalsIgnoreCase("branch.state")) {
            showListFrame();
        }
        else {
            showMapFrame();
        }

        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.CONTACTS_JSON());
        // A null result means no cached contacts file, so only the network reply can fill the
        // screen.
        if (cacheResponse != null)
            isCacheContactJsonFileExists = true;
        else
            isCacheContactJsonFileExists = false;

        // update restaurant branch list and map markers
        if (isCacheContactJsonFileExists)
        {
            ALCUtils.debugLog(LOGID, "--- Cache Restaurant/Branch List Load ---");
            mRestaurantDetail = getJSONResponseParseHandler()
                    .parseRestaurantContactResponse(cacheResponse);

            // setAdapterToRestaurantBranchList adds the markers again after sorting;
            // addMarkersToMap clears first, so the final markers match the sorted order.
            if (mRestaurantDetail != null && mRestaurantDetail.getRestaurantList().size() > 0)
                addMarkersToMap(mRestaurantDetail.getRestaurantList());

            // If parsing failed, mRestaurantDetail is null and this call only hides the loading
            // view.
            setAdapterToRestaurantBranchList();
        }
    }

    private void setHeaderButtons()
    {
        // "Map" button setup
        mMapButton = getHeaderRightBtn2(40, 37);

        // set margin
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMapButton.getLayoutParams();
        params.leftMargin = ALCUtils.valueToDp(0);
        mMapButton.setLayoutParams(params);

        mMapButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_map_switch"));
        mMapButton.setVisibility(View.VISIBLE);
        mMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Map");

                showMapFrame();
            }
        });


        // "List" button setup
        mListButton = getHeaderRightBtn3(40, 37);
        mListButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_list_switch"));
        mListButton.setVisibility(View.VISIBLE);
        mListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "List");
                showListFrame();
            }
        });
    }

    private void updateMapListButtons(boolean value)
    {
        // The button for the frame already showing is disabled: on the map, Map is off and List is
        // on.
        mMapButton.setEnabled(!value);
        mListButton.setEnabled(value);
    }

    @Override
    public void showMapFrame() {
        super.showMapFrame();
        GlobalVariables.getInstance().setCurrentLocationState("map.state");
        updateMapListButtons(true);
    }

    @Override
    public void showListFrame() {
        super.showListFrame();
        GlobalVariables.getInstance().setCurrentLocationState("branch.state");
        // Logs a List event on every call, including the restore made in initCacheInfoIfAny on
        // start.
        GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "List");
        updateMapListButtons(false);
    }

    private BranchListAdapter getBranchListAdapter()
    {
        // Creates the adapter lazily on first use; later calls reuse it.
        if(getListAdapter() == null)
            setListAdapter(new BranchListAdapter(this));

        return (BranchListAdapter) getListAdapter();
    }

    private void setAdapterToRestaurantBranchList()
    {
        ALCUtils.debugLog(LOGID, "setAdapterToRestaurantBranchList()");

        // With no detail yet (no cache, or a bad reply) the list is left as it was and only the
        // loading view is hidden.
        if (mRestaurantDetail != null)
        {
            if (mRestaurantDetail.getRestaurantList().size() > 0)
            {
                showEmptyTextView(false);

                // update branch distance from user's current location and sort list
                updateDistanceAndSortBranchList(mRestaurantDetail.getRestaurantList());

                // add markers to map
                addMarkersToMap(mRestaurantDetail.getRestaurantList());

                // set adapter
                getBranchListAdapter().setListData(mRestaurantDetail.getRestaurantList());
                getBranchListAdapter().notifyDataSetChanged();
            }
            else
            {
                showEmptyTextView(true);
            }
        }

        showLoadingView(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    {
        super.onItemClick(adapter, v, position, id);

        // Disabled so a second tap cannot start another detail screen; onResume enables it again.
        getListView().setEnabled(false);

        pushLocationDetailFragment((Restaurant) adapter.getItemAtPosition(position));
    }

    private void pushLocationDetailFragment(Restaurant branch)
    {
        Intent locationDetailIntent = new Intent(LocationActivity.this, LocationDetailActivity.class);
        locationDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
        locationDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
        // The chosen branch is passed through GlobalVariables, not as an intent extra; only the
        // tab extras travel in the intent.
        GlobalVariables.getInstance().setSelectedBranch(branch);

        startActivity(locationDetailIntent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        super.onRefresh(refreshView);

        // Forces the next reply down the no-cache path so it redraws and ends the pull-to-refresh.
        isCacheContactJsonFileExists = false;
        showLoadingView(true);
        requestToGetContactsForRestaurantID();
    }

    private void requestToGetContactsForRestaurantID()
    {
        HttpConnection mHttpConnection =
                new HttpConnection(new RestaurantContactHandler(), LocationActivity.this);
        // With base B and restaurant id 17 the request is B followed by v2/contact.php?rid=17, so
        // the base must end in a slash.
        mHttpConnection.get(String.format(
                "%sv2/contact.php?rid=%s",
                ALCSettings.getApiURL(),
                GlobalVariables.getInstance().getRestaurantId())
        );
    }

    /**
     * Created on the main thread in onCreate or onRefresh, so handleMessage runs there and may
     * touch views.
     */
    private class RestaurantContactHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 2:

                    // For what 2 the body arrives as a String in obj.
                    String response = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---Restaurants---\n" + response + "\n---Response End---");
                    RestaurantDetail restDetail = getJSONResponseParseHandler()
                            .parseRestaurantContactResponse(response);

                    if (restDetail != null)
                    {
                        if (isCacheContactJsonFileExists)
                        {
                            ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
                            // Only a reply whose version differs from the cached one rewrites the
                            // cache and redraws.
                            if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(response, cacheResponse))
                            {
                                ALCUtils.debugLog(LOGID, "---Both version's are not same---");
                                updateRestaurantBranchListAndMaps(response, restDetail);
                            }
                            else
                            {
                                ALCUtils.debugLog(LOGID, "---Both version's are same---");
                                // Same version: the cached data already shown stays, and only the
                                // loading view is hidden.
                                showLoadingView(false);
                            }
                        }
                        else
                        {
                            ALCUtils.debugLog(LOGID, "---File not exits in cache---");
                            updateRestaurantBranchListAndMaps(response, restDetail);
                            onPullToRefreshComplete();
                        }
                    }
                    else
                    {
                        // A reply that fails to parse ends the refresh and hides loading but keeps
                        // whatever is shown.
                        onPullToRefreshComplete();
                        showLoadingView(false);
                        ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                    }

                    break;

                case 1:

                    // Cases 1 and 3 end the refresh and hide loading; each shows its own toast
                    // only when no cached data is on screen.
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    if (!isCacheContactJsonFileExists)
                    {
                        showToastMessage(3);
                    }

                    break;

                case 3:

                    onPullToRefreshComplete();
                    showLoadingView(false);
                    if (!isCacheContactJsonFileExists)
                    {
                        showToastMessage(2);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private void updateRestaurantBranchListAndMaps(String response, RestaurantDetail restDetail)
    {
        // The reply is cached before redrawing, so the next launch shows it immediately.
        FileLoader.cacheJSONResponseAsFile(response, FileCache.CONTACTS_JSON());
        mRestaurantDetail = restDetail;
        setAdapterToRestaurantBranchList();
    }

    private void setUpMap()
    {
        mMap.setOnInfoWindowClickListener(this);
        // Shows the user's position layer on the map; this needs location permission.
        mMap.setMyLocationEnabled(true);
    }

    private void setUpMapIfNeeded()
    {
        // onPause nulls mMap, so the map is fetched again here; if getMap still returns null,
        // setup is skipped and retried on the next call.
        if (mMap == null)
        {
            mMap = getMapView().getMap();
            if (mMap != null)
            {
                setUpMap();
            }
        }
    }

    private void addMarkersToMap(ArrayList<Restaurant> branchList)
    {
        ALCUtils.debugLog(LOGID, "addMarkersToMap()");

        // The map and the marker index are cleared together so no old marker keeps pointing at a
        // position in a replaced list. A reply that lands while paused (mMap null) fetches the map
        // again first, so the old markers go then too.
        setUpMapIfNeeded();
        onClearMap();
        mMarkerObjectMap.clear();

        try
        {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // The marker loop and the camera fit below only run for a non-empty list.
            int size = branchList.size();
            Marker marker;

            boolean shouldAnimateCamera = false;
            if (size > 0)
            {
              for (int i = 0; i < size; i++)
              {
                  final Restaurant branch = branchList.get(i);

                  // Skips branches with NaN coordinates or a latitude of exactly 0; lat 0, lng
                  // 12.5 is skipped, while lat 12.5, lng 0 is placed.
                  if (!Double.isNaN(branch.getLatitude()) && !Double.isNaN(branch.getLongitude())
                          && Double.compare(0, branch.getLatitude()) != 0)
                  {
                      shouldAnimateCamera = true;

                      final LatLng latLng = new LatLng(branch.getLatitude(), branch.getLongitude());
                      marker = getMapView().getMap().addMarker(new MarkerOptions()
                              .position(latLng)
                              .title(branch.getBranchName())
                              .snippet(branch.getAddress())
                              .icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));

                      // i is the branch's position in branchList, used later by onInfoWindowClick.
                      mMarkerObjectMap.put(marker, i);
                      builder.include(latLng);
                  }
              }

              if (shouldAnimateCamera)
              {
                  // Fitting bounds with newLatLngBounds needs the map laid out, so it waits for
                  // the first camera change, then pads by 50 pixels and removes itself.
                  mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                      @Override
                      public void onCameraChange(CameraPosition cameraPosition)
                      {
                          mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                          // Only fit the bounds on the first camera change.
                          mMap.setOnCameraChangeListener(null);
                      }
                  });
              }
            }
        }
        catch (Exception e)
        {
            // Any failure while placing markers is only printed; markers already added stay on the
            // map.
            e.printStackTrace();
        }
    }

    private boolean checkReady() {

        // A null map means it is paused or not yet available, so map calls must be skipped.
        if (mMap == null)
        {
            return false;
        }
        return true;
    }

    public void onClearMap()
    {
        if (!checkReady()) {
            return;
        }

        mMap.clear();
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // The index is looked up in the current mRestaurantDetail list; an out-of-range index is
        // caught and only printed.
        final int branchPosition = mMarkerObjectMap.get(marker);

        try
        {
            final Restaurant branch =
                    mRestaurantDetail.getRestaurantList().get(branchPosition);

            pushLocationDetailFragment(branch);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning false keeps the default marker behaviour: the info window opens and the camera
        // centres on the marker.
        return false;
    }

    private class DistanceComparator implements Comparator<Restaurant>
    {
        @Override
        public int compare(Restaurant o1, Restaurant o2) {

            // Ascending by distance; 120 against 450 gives -1, so the nearer branch comes first.
            return o1.getDistance() < o2.getDistance() ? -1
                    : o1.getDistance() == o2.getDistance() ? 0 : 1;
        }
    }

    private void updateDistanceAndSortBranchList(ArrayList<Restaurant> branchList)
    {
         // Without a current location, distances stay unset and the list keeps the server's order.
         Location cLocation = getLocation();

        if (cLocation != null && branchList != null)
        {
            for (Restaurant branch : branchList)
            {
                double dist = LocationUtils.getDistanceInMeters(branch.getLatitude(),
                        branch.getLongitude(), cLocation);

                branch.setDistance(dist);
                // The readable distance uses the unit given in the parsed reply.
                branch.setDistanceWithUnit(LocationUtils.getDistance(dist,
                        mRestaurantDetail.getDistanceUnit()));
            }

            Collections.sort(branchList, new DistanceComparator());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ALCUtils.debugLog(LOGID, "onResume()");

        // Undoes the disable made in onItemClick when returning from the detail screen.
        getListView().setEnabled(true);
        getMapView().onResume();
        setUpMapIfNeeded();
    }

    @Override
    public void onPause()
    {
        getMapView().onPause();
        // Dropping the reference makes onResume and addMarkersToMap fetch the map again.
        mMap = null;
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Checked before forwarding, in case the map view is already gone at destroy time.
        if (getMapView() != null)
            getMapView().onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Forwarded so the map view can release its caches too.
        getMapView().onLowMemory();
    }
}
