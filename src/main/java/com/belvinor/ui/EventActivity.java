package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Event;
import com.belvinor.parse.EventInfo;
import com.belvinor.ui.adapter.EventAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The inner Handler classes hold a reference to this activity; the lint warning about that is
 * suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class EventActivity extends BaseListActivity {

	/** Log tag **/
	private static String LOGID = EventActivity.class.getSimpleName();

	/** Parsed events data. **/
	private EventInfo mEventInfo;
	
	/** To store the cache content string **/
	private String cacheResponse = null;
	
	/** Boolean variable to chech the file is exits in cache or not **/
	private boolean isCacheEventJsonFileExists = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cache loading must come before the version request: the version handler reads
		// cacheResponse and isCacheEventJsonFileExists to decide whether a full download is needed.
		super.onCreate(savedInstanceState);
		
		/** Set empty text if data not found. **/
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_events_mssg")));
		
		/** * Initialize Cache if any available  */
		initCacheInfoIfAny();
		
		/** * Request for Events Version  */
		requestToGetEventsVersionForRestaurantID();
		
		/**  Set Header Buttons  */
		setHeaderButtons();
	}
	
	/**
	 * Initialize Cache if any available.
	 */
	private void initCacheInfoIfAny() {
		// The loading view stays up until setAdapterToEventList or one of the response handlers
		// hides it.
		showLoadingView(true);
		
		/** Fetch the cached json file if existis. **/
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.EVENT_JSON());
		
		/** To verify the file is exits or not **/
		if(cacheResponse != null){
			isCacheEventJsonFileExists = true;
		}else{
			isCacheEventJsonFileExists = false;
		}
		
		/** Check if any json already in Cache **/
		if(isCacheEventJsonFileExists){
			ALCUtils.debugLog(LOGID, "--- Cache Events Load ---");
			// The cached list is shown right away, before the server says whether it is still
			// current.
			mEventInfo = getJSONResponseParseHandler()
					.parseEventResponse(cacheResponse);
			
			// A file that no longer parses (e.g. a cut-off write) counts as no cache.
			if(mEventInfo != null){
				setAdapterToEventList();
			}else{
				isCacheEventJsonFileExists = false;
			}
		}
	}
	
	/**
	 * Method to set buttons available in Header
	 */
	private void setHeaderButtons() {
		/** Reload button **/
		ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReloadClick();
			}
		});
	}
		/**
	 * Method to override for ListView click event
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		super.onItemClick(adapter, v, position, id);
		
		// Position 0 never opens a detail screen.
		if(position > 0){
			// Stops the refresh indicator before leaving for the detail screen.
			onPullToRefreshComplete();
			
			Event event = (Event) adapter.getItemAtPosition(position);
			GlobalVariables.getInstance().setSelectedEvent(event);
			
			startEventDetailActivity();
		}
	}

	/** Method to display events list **/
	private void setAdapterToEventList(){
		/** Hiding the loading view **/
		showLoadingView(false);
		
		if(mEventInfo.getEventsList().size() > 0){
			/** Hide the empty text view. **/
			showEmptyTextView(false);
			
			getEventAdapter().setListData(mEventInfo.getEventsList());
			getEventAdapter().notifyDataSetChanged();
		}else{
			showEmptyTextView(true);
		}
	}
	
	/**
	 * <b>Private Method:</b> getEventAdapter
	 * <p>
	 * <b>Description:</b>Return the adapter object for the ListView,
	 * creating it if not set yet.
	 * </p>
	 *
	 * @return Adapter object
	 * 
	 * @see #setAdapterToEventList()
	 */
	private EventAdapter getEventAdapter() {
		// The adapter is created on first use, so it exists only once data has been shown or a
		// click has happened.
		if (getListAdapter() == null) {
			setListAdapter(new EventAdapter(this));
		}
		
		return (EventAdapter) getListAdapter();
	}
	
	/** Reload button click **/
	public void onReloadClick() {
		// Ignored while a pull-to-refresh is running, so only one version request is in flight
		// from the two refresh paths.
		if(!getPullToRefreshListView().isRefreshing()){
			/** Show loading view. **/
			showLoadingView(true);
			
			/** * Set the flag to hit api request */
			isCacheEventJsonFileExists = false;
			
			/** * Initiate request for Event Version*/
			requestToGetEventsVersionForRestaurantID();
			
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
		}
	}
	
	/** Pull to refresh */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// As with the reload button, the flag is cleared so the version handler always downloads
		// the full list, even when the versions match.
		super.onRefresh(refreshView);
		
		/** Set flag to reverify the http request **/
		isCacheEventJsonFileExists = false;
		
		/** Initiate request for Event Version **/
		requestToGetEventsVersionForRestaurantID();
	}
	

	/** * Initiate request for Events Version */
	private void requestToGetEventsVersionForRestaurantID(){
		ALCUtils.debugLog(LOGID, "requestToGetEventsVersionForRestaurantID()");
		
		/** * Add handler object to http connection object */
		getHttpConnection().setHandler(new EventsVersionRequestHandler());
		
		/** * Http(GET) request with GET params to hit API to get Events Version */
		getHttpConnection().get(String.format("%sv2/events.php?rid=%s&ver=T&api_ver=3", 
				ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId()));
	}

	/**  Extended inner class for Http request events version handling. **/
	private class EventsVersionRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			
			// Codes: 2 is success, 1 is an error, 3 is a network failure; any other code is
			// ignored.
			switch (message.what) {
			
			  /** Success - Handler  */
				case 2:
					String serverResponse = (String) message.obj;
					ALCUtils.debugLog(LOGID, "---SUCCESS " + "Events Version: Response Start---\n" + serverResponse + "\n---Response End---");
					
					/**  Verify the file is available or not in cache.  */
					if(isCacheEventJsonFileExists){
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						
						/** Checking for both server and cache data version. **/
						if(!getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(serverResponse, cacheResponse)){
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							requestToGetEventsForRestaurantID();
						}else{
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
							/** Hiding the loading view **/
							showLoadingView(false);
						
							// This branch runs only when the flag is still true, which reload and
							// pull-to-refresh clear, so no refresh is pending here. The cached
							// list is already on screen.
							checkAndStartEventDetailActivity();
						}
					}else{
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						requestToGetEventsForRestaurantID();
					}
					
					break;
				/** Error Handler  */	
				case 1:
					/** Stopping PullToRefresh if ON. **/
					onPullToRefreshComplete();
					/** Hiding the loading view **/
					showLoadingView(false);
					
					// The toast appears only when no cached list stands in for the failed request.
					// Reload and pull clear the flag, so they show it even over an existing list.
					if(!isCacheEventJsonFileExists){
						showToastMessage(3);
					}
					// A pending scanned item is still handled after a failure, matched against
					// whatever list is loaded.
					checkAndStartEventDetailActivity();
					
					break;
					
				/** Network Handler */
				case 3:
					/** Stopping PullToRefresh if ON. **/
					onPullToRefreshComplete();
					/** Hiding the loading view **/
					showLoadingView(false);
					if(!isCacheEventJsonFileExists){
						showToastMessage(2);
					}
					checkAndStartEventDetailActivity();
					
					break;
			}
			
		}
	}
	
	/**
	 * <b>Private Method:</b> <b>Method:</b> requestToGetEventsForRestaurantID
	 * <p>
	 * <b>Description:</b>Method to request the events from the server.
	 * </p>
	 * @see #updateEvents(String, EventInfo)
	 */
	private void requestToGetEventsForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetEventsForRestaurantID()");
		
		HttpConnection httpConnection = new HttpConnection(EventActivity.this);
		
		/** * Add handler object to http connection object */
		httpConnection.setHandler(new EventsRequestHandler());
		
		/** * Http(GET) request with GET params to hit API to get events */
		httpConnection.get(String.format("%sv2/events.php?rid=%s&api_ver=3", 
				ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId()));
	}
	
	/**  Extended inner class for Http request events POST/GET handling. **/
	private class EventsRequestHandler extends Handler {
			
		@Override
		public void handleMessage(Message message) {
				
			switch (message.what) {
			
				/** Success - Handler  */
				case 2:
					String serverResponse = (String) message.obj;
					ALCUtils.debugLog(LOGID, "---SUCCESS " + "Events: Response Start---\n" + serverResponse + "\n---Response End---");
					
					EventInfo eventInfo = getJSONResponseParseHandler()
							.parseEventResponse(serverResponse);
					
					/** Parsed data is null for an invalid JSON response. **/
					if(eventInfo != null){
						// Only a response that parses replaces the cache file and the list; an
						// invalid one leaves both as they were.
						updateEvents(serverResponse, eventInfo);
						checkAndStartEventDetailActivity();
					}else{
						ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
						showLoadingView(false);
					}
						
					/** Stopping PullToRefresh if ON. **/
					onPullToRefreshComplete();
					
					break;
					
				/** Error Handler  */	
				case 1:
					/** Stopping PullToRefresh if ON. **/
					onPullToRefreshComplete();
					/** Hiding the loading view **/
					showLoadingView(false);
					
					if(!isCacheEventJsonFileExists){
						showToastMessage(3);
					}
					checkAndStartEventDetailActivity();
					
					break;
							
				/** Network Handler  */
				case 3:
					/** Stopping PullToRefresh if ON. **/
					onPullToRefreshComplete();
					/** Hiding the loading view **/
					showLoadingView(false);
					
					if(!isCacheEventJsonFileExists){
						showToastMessage(2);
					}
					
					checkAndStartEventDetailActivity();
					
					break;
			}
				
		}
	}

	/**
	 * <b>Private Method:</b> <b>Method:</b> updateEvents
	 * <p>
	 * <b>Description:</b> Updating events to content view and its json file
	 * to cache.
	 * </p>
	 * @param serverResponse - Json String data
	 * @param eventInfoObj - Parsed events data
	 * 
	 * @see #setAdapterToEventList()
	 */
	private void updateEvents(String serverResponse, EventInfo eventInfoObj) {
		ALCUtils.debugLog(LOGID, "---updateEvents()---");
		
		// Written before display so the next onCreate loads this response from cache.
		FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.EVENT_JSON());
		
		/** * Copy the Server response content to global variable */
		mEventInfo = eventInfoObj;
		
		setAdapterToEventList();
	}
	
	/**
	 * Starting EventDetailActivity
	 */
	public void startEventDetailActivity(){
		Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
		// Forwards the tab name this activity was launched with, also used as the analytics
		// category on reload.
		eventDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(eventDetailIntent);
	}
	
	/** Override method on Activity life cycle.  **/
	@Override
	public void onResume() {
		super.onResume();
		
		ALCUtils.debugLog(LOGID, "onResume()");
	}
		
	/**
	 * <b>Private Method:</b> setSelectedEventFromEventId
	 * <p>
	 * <b>Description:</b> Find the event with the given EventID
	 * and set it as the selected event.
	 * </p>
	 * @see GlobalVariables#setSelectedEvent(Event)
	 */
	private void setSelectedEventFromEventId(String eventId){
		// Cleared first so a miss leaves no stale selection, which
		// checkAndStartEventDetailActivity reads as "not found".
		GlobalVariables.getInstance().setSelectedEvent(null);
		
		if(mEventInfo != null){
			ArrayList<Event> eventList = mEventInfo.getEventsList();
			
			for (int i = 0; i < eventList.size(); i++) {
				// Events are matched on their news ID, ignoring case.
				if(eventList.get(i).getNewsID().equalsIgnoreCase(eventId)){
					GlobalVariables.getInstance().setSelectedEvent(eventList.get(i));
					break;
				}
			}
		}
	}
	
	/**
	 * <b>Private Method:</b> <b>Method:</b> checkAndStartEventDetailActivity
	 * <p>
	 * <b>Description:</b>
	 * If an item id was scanned, select the matching event and
	 * start the EventDetailActivity.
	 * </p>
	 * 
	 * @see GlobalVariables#getScannedItemId()
	 * @see #startEventDetailActivity()
	 */
	private void checkAndStartEventDetailActivity() {
		
		String eventId = GlobalVariables.getInstance().getScannedItemId();
		
		if(eventId != null){
			// Without a connection the detail screen is not opened; the toast matches the one used
			// by the network-failure handlers.
			if(ALCUtils.checkConnection(this)){
				
				setSelectedEventFromEventId(eventId);
				
				if(GlobalVariables.getInstance().getSelectedEvent() != null){
					startEventDetailActivity();
				}else{
					ALCUtils.debugLog(LOGID, "Scanned Item Not Found");
				}
				
				// The scanned ID is cleared whether or not it matched, so it is acted on only
				// once. Otherwise every later response would reopen the detail screen.
				GlobalVariables.getInstance().setScannedItemId(null);
			}else{
				showToastMessage(2);
				GlobalVariables.getInstance().setScannedItemId(null);
			}
		}
		
	}
}
