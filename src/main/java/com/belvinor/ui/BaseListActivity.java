package com.belvinor.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.MapView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base for list screens: a pull-to-refresh list and a map frame share one layout, and only one of
 * the two frames is visible at a time.
 */
public class BaseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/** The adapter. */
	protected ListAdapter mAdapter;
	
	/** The m pull to refresh list view. */
	protected PullToRefreshListView mPullToRefreshListView;

	/** The m list frame. */
	public FrameLayout mListFrame;
	
	/** The m map frame. */
	public FrameLayout mMapFrame;

	/** The loading view. */
	private View mLoadingView = null;

	/** The empty text. */
	private TextView mEmptyText = null;

	/** The empty favorites. */
	private ImageView mEmptyFavorites = null;
	
	/** The no push notif. */
	private ImageView mNoPushNotif = null;
	
	/** The m push notification bar. */
	private View mPushNotificationBar;
	
	/** The m push title. */
	private TextView mPushTitle;
	
	/** The m push on button. */
	private Button mPushOnButton;
	
	/** The m push off button. */
	private Button mPushOffButton;
	
	/** The m push divider. */
	private View mPushDivider;
	
	/** The m map view. */
	private MapView mMapView;

	/** The is dividers enabled. */
	private boolean isDividersEnabled = true;

	/* (non-Javadoc)
	 * @see com.belvinor.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be added before setupViews, because every view there is looked up by id
		// in it; ids are resolved by name through ALCUtils.getResourceId.
		addActivityLayout("activity_base_list");

		setupViews();
	}

	/**
	 * Sets the up views.
	 */
	private void setupViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"));
		mPullToRefreshListView.setOnRefreshListener(this);

		mListFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "list_container_id"));
		mMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "map_frame"));

		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mEmptyText = (TextView) findViewById(ALCUtils.getResourceId("id", "empty_id"));
		mEmptyFavorites = (ImageView) findViewById(ALCUtils.getResourceId("id", "no_favorites"));
		
		mNoPushNotif = (ImageView) findViewById(ALCUtils.getResourceId("id", "no_push_notif"));
		mPushNotificationBar = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "push_top_bar"));
		mPushTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "push_title"));
		mPushOnButton = (Button) findViewById(ALCUtils.getResourceId("id", "btn_push_on"));
		mPushOffButton = (Button) findViewById(ALCUtils.getResourceId("id", "btn_push_off"));
		mPushDivider = findViewById(ALCUtils.getResourceId("id", "push_divider"));
		
		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));

		getListView().setOnItemClickListener(this);
		// Blocking descendant focus keeps focusable widgets inside rows from taking the touch, so
		// onItemClick still fires for the whole row.
		getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		applyThemeToViews();
	}

	/**
	 * Apply theme to views.
	 */
	protected void applyThemeToViews() {
		// isDividersEnabled is read only here, so a subclass must call setDividersEnabled before
		// setupViews runs, or call this method again afterwards.
		mListFrame.setBackgroundColor(ALCSettings.BG_COLOR);

		if (isDividersEnabled) {
			getListView().setDivider(new ColorDrawable(ALCSettings.TITLE_FONT_COLOR));
			// The height is set after setDivider because setDivider resets it from the drawable's
			// intrinsic height.
			getListView().setDividerHeight(1);
			// 127 of 255 draws the divider at about half opacity.
			getListView().getDivider().setAlpha(127);
		} else {
			getListView().setDivider(null);
			getListView().setDividerHeight(0);
		}

		mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mEmptyText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		mPushNotificationBar.setBackgroundDrawable(ALCUtils.getWPSearchAndNotificationBarGradient());
		mPushDivider.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mPushTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mPushTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
	}

	/**
	 * Gets the pull to refresh list view.
	 *
	 * @return the pull to refresh list view
	 */
	protected PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	/**
	 * Gets the list view.
	 *
	 * @return the list view
	 */
	protected ListView getListView() {
		// The wrapper is not itself a ListView, so list calls go to the inner refreshable view.
		return mPullToRefreshListView.getRefreshableView();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Pull-to-refresh is switched off once a row is tapped and switched back on in onResume;
		// overrides should call super to keep this pairing.
		getPullToRefreshListView().setEnabled(false);
	}

	/**
	 * Set the {@link ListAdapter} which will be used to provide the data for
	 * this activity's list.
	 * 
	 * @param adapter
	 *            The new adapter to use
	 */
	public void setListAdapter(ListAdapter adapter) {
		synchronized (this) {
			mAdapter = adapter;
			// The adapter is set through the wrapper; mAdapter and the view are updated under the
			// same lock, but getListAdapter reads without it.
			getPullToRefreshListView().setAdapter(adapter);
		}
	}

	/**
	 * Get the activity's list adapter.
	 * 
	 * @return The {@link ListAdapter} last set with {@link #setListAdapter(ListAdapter)}
	 */
	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	/**
	 * Show list frame.
	 */
	protected void showListFrame() {
		mListFrame.setVisibility(View.VISIBLE);
		mMapFrame.setVisibility(View.GONE);
		// Sliding menus are re-enabled only when the layout type is not "tabs" (case ignored);
		// showMapFrame turns off their touch handling so map gestures are not taken by the menu.
		if (!getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableSlidingMenu();
			enableLeftSlidingMenu();
		}
	}
	
	/**
	 * Show map frame.
	 */
	protected void showMapFrame(){
		mListFrame.setVisibility(View.GONE);
		mMapFrame.setVisibility(View.VISIBLE);
		disableSlidingMenuTouch();
	}
	
	/**
	 * Gets the map view.
	 *
	 * @return the map view
	 */
	protected MapView getMapView(){
		return mMapView;
	}

	/**
	 * Sets the dividers enabled.
	 *
	 * @param value the value
	 */
	protected void setDividersEnabled(boolean value) {
		isDividersEnabled = value;
	}

	/**
	 * Show loading view.
	 *
	 * @param visibility the visibility
	 */
	protected void showLoadingView(boolean visibility) {
		mLoadingView.setVisibility(getVisibility(visibility));
	}

	/**
	 * Show empty favorite view.
	 *
	 * @param visibility the visibility
	 */
	protected void showEmptyFavoriteView(boolean visibility) {
		mEmptyFavorites.setVisibility(getVisibility(visibility));
	}
	
	/**
	 * Show no push notif view.
	 *
	 * @param visibility the visibility
	 */
	protected void showNoPushNotifView(boolean visibility) {
		mNoPushNotif.setVisibility(getVisibility(visibility));
	}
	
	/**
	 * Show empty text view.
	 *
	 * @param visibility the visibility
	 */
	protected void showEmptyTextView(boolean visibility) {
		mEmptyText.setVisibility(getVisibility(visibility));
	}
	
	/**
	 * Sets the empty text.
	 *
	 * @param str the new empty text
	 */
	protected void setEmptyText(String str){
		mEmptyText.setText(str);
	}
	
	/**
	 * Show push notification bar.
	 */
	protected void showPushNotificationBar(){
		mPushNotificationBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gets the push on button.
	 *
	 * @return the push on button
	 */
	protected Button getPushOnButton(){
		return mPushOnButton;
	}
	
	/**
	 * Gets the push off button.
	 *
	 * @return the push off button
	 */
	protected Button getPushOffButton(){
		return mPushOffButton;
	}

	/**
	 * Gets the visibility.
	 *
	 * @param visibility the visibility
	 * @return the visibility
	 */
	private int getVisibility(boolean visibility) {
		// false maps to GONE, not INVISIBLE, so hidden views also give up their layout space.
		return (visibility ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener#onRefresh(com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the time of the last completed refresh, not the current one; with the
		// empty default no label is set on the first pull.
		String lastUpdated = ALCUtils.getSharedPreference().getString("last_updated_time", "");
		if(lastUpdated.length()>0)
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: "+lastUpdated);
	}
	
	/**
	 * On pull to refresh complete.
	 */
	public void onPullToRefreshComplete()
	{
		getPullToRefreshListView().onRefreshComplete();
		// The time is stored only after the wrapper is told the refresh is complete, so the next
		// pull shows this completion time.
		setUpdatedCurrentTime();
	}
	
	/**
	 * Sets the updated current time.
	 */
	private void setUpdatedCurrentTime()
	{
		// Day/month/year with a 24-hour clock and seconds; Locale.ENGLISH keeps digits the same
		// whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
		ALCUtils.setStringPreference("last_updated_time", sdf.format(Calendar.getInstance().getTime()));
	}
	
	/* (non-Javadoc)
	 * @see com.belvinor.ui.BaseActivity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// Re-enables pull-to-refresh after onItemClick turned it off.
		getPullToRefreshListView().setEnabled(true);
	}
}
