/*
 * Shows a list of RSS feed items, chosen by category, with an ad row at the top. On start it
 * applies any cached category JSON, then asks the server for the category list through
 * RSSLinkHandler. It applies the server reply only when no cache was loaded or the reply differs
 * from the cached text. updateRssInfo saves that reply, picks the remembered category from shared
 * preferences, fills the right slide menu and fetches that category's feed through RSSInfoHandler.
 * The parsed items go to RSSAdapter with a blank item at index 0 for the ad. Pull-to-refresh
 * clears the cache flag so that the next server reply is always applied.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.RSSInfo;
import com.belvinor.parse.Rss;
import com.belvinor.rss.RssFeed;
import com.belvinor.rss.RssItem;
import com.belvinor.rss.RssReader;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * The class declares non-static inner Handler subclasses, so the lint warning about possible leaks
 * from such handlers is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class RSSActivity extends BaseListActivity {

    /**
     * Tag passed to every debug log call in this class.
     */
    private final String LOGID = RSSActivity.class.getSimpleName();
	
    /**
     * Holds the dialog that displayAlert_Positive creates; onPause dismisses it when it is
     * non-null.
     */
    private AlertDialog mAlertDialog;

    /**
     * Feed parsed by RSSInfoHandler; it is left null when parsing throws, which sends the handler
     * to its error toast.
     */
    private RssFeed mRssFeed;

    /**
     * Preference key under which the id of the chosen category is stored; updateRssList and
     * getLastSelectedRssItem both read and write it.
     */
    private String LAST_SELECTED_CAT_ID = "LAST_SELECTED_CAT_ID";
    /**
     * Value returned by the preference lookup when no category is stored, so the id comparisons
     * fail unless a category id matches it ignoring case.
     */
    private String DEFAULT_SELECTED_CAT_ID = "DEFAULT_SELECTED_CAT_ID	";

    /**
     * Set by initCacheInfoIfAny and cleared by onRefresh. It decides whether RSSLinkHandler shows
     * the loading view and whether it compares the server reply with cacheResponse.
     */
    private boolean isCacheRssJsonFileExists = false;
    /**
     * Starts true, and only noRssLinks changes it (to false). Once false, RSSLinkHandler no longer
     * shows the loading view when a request starts.
     */
    private boolean isRssUrlExists = true;
    /**
     * Raw cached JSON text, kept so that RSSLinkHandler can compare the server reply against it.
     */
    private String cacheResponse = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the header button is wired here; data loading is done in onStart so that it repeats
        // each time the activity becomes visible.
        setHeaderButtons();
    }

    /**
     * Retrieve the cached response and keep it in a field. While launching
     * the Activity we will get the cached response
     */
    private void initCacheInfoIfAny() {
        // A null result counts as no cache; the flag below follows it.
        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(
                FileCache.RSS_JSON());

        if (cacheResponse != null)
            isCacheRssJsonFileExists = true;
        else
            isCacheRssJsonFileExists = false;

        if (isCacheRssJsonFileExists) {
            ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
            // The parse handler comes from the base activity and is also used for the server
            // reply, so cache and server data go through the same parsing.
            RSSInfo rssInfoCache = getJSONResponseParseHandler()
                    .parseRSSResponse(cacheResponse);
            // Passing true applies the cached categories and requests the feed without re-writing
            // the cache and without showing an alert. A cache that no longer parses is skipped.
            if (rssInfoCache != null)
                updateRssInfo(cacheResponse, rssInfoCache, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The cache is read before the link request is sent. This sets isCacheRssJsonFileExists and
        // cacheResponse, which RSSLinkHandler needs to compare the server reply against the cache.
        initCacheInfoIfAny();
        // The link request installs its handler on the shared connection from getHttpConnection,
        // replacing any handler set there before.
        requestToGetRSSLink();
    }

    private void setHeaderButtons() {

        // Reuses a header button from the base activity, giving it the slider icon and making a
        // tap open the right slide menu.
        ImageButton mRightSlideMenu = getHeaderRightBtn1(40, 31);
        mRightSlideMenu.setImageResource(ALCUtils.getResourceId("drawable",
                "btn_right_slider"));
        mRightSlideMenu.setVisibility(View.VISIBLE);
        mRightSlideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRightSlideMenu();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);

        // Position 0 is the list's loading header and 1 the ad placeholder, so only positions above
        // 1 are feed items.
        if (position > 1) {
            // getItemAtPosition goes through the list's header handling, so position 2 gives
            // adapter index 1, the first real feed item after the blank ad item.
            RssItem rssItem = (RssItem) parent.getItemAtPosition(position);
            // With no connection, nothing is launched: the list is enabled again and a toast is
            // shown.
            if (ALCUtils.checkConnection(this)) {
                if (rssItem.getLink() != null && rssItem.getLink().length() > 0) {
                    // Items with a non-empty link open in DetailsWebViewActivity as an RSS page;
                    // an empty or null link shows an alert instead.
                    Intent rssDetailIntent = new Intent(this,
                            DetailsWebViewActivity.class);
                    rssDetailIntent.putExtra("launch_url",
                            rssItem.getLink());
                    rssDetailIntent.putExtra("webview_type",
                            DetailsWebViewActivity.WebViewType.RSS);
                    rssDetailIntent.putExtra("launch_type", DetailsWebViewActivity.OTHER);
                    startActivity(rssDetailIntent);
                    
					// The global flag is set right after the detail activity is started, for code
					// elsewhere that checks it.
					GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
                    
                } else
                    displayAlert_Positive(ALCUtils.getResourceId("string",
                            "invalid_detail_webview"));
            } else {
                getListView().setEnabled(true);
                showToastMessage(2);
            }

            // The page view is tracked even when no connection stopped the detail page from
            // opening.
            GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), rssItem.getTitle());
        }
    }

    public void updateRssList(Rss rss) {

        // Reads the stored category before overwriting it. For example, if "news" is stored and
        // "NEWS" is chosen, the ids match ignoring case and the current list stays until the new
        // feed arrives.
        String previousCat = ALCUtils.getSharedPreference().getString(
                LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);

        // Clear existing adapter if selected Category is different from previous
        if (!rss.getId().equalsIgnoreCase(previousCat))
            setAdapterToRSSList(new ArrayList<RssItem>());

        // The choice is saved before the request, so getLastSelectedRssItem selects it on the next
        // category update.
        ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID, rss.getId());
        requestToGetRSSInfo(rss.getUrl());
    }

    /**
     * Creates the adapter the first time it is needed, so every later call returns the same
     * RSSAdapter instance.
     */
    private RSSAdapter getRSSAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(new RSSAdapter(this));
        }
        return (RSSAdapter) getListAdapter();
    }

    /**
     * Hides the loading view and gives the list to the adapter by reference, so later changes to
     * the same list show after the next notify.
     */
    private void setAdapterToRSSList(ArrayList<RssItem> mRSSItemList) {

        showLoadingView(false);
        getRSSAdapter().setListData(mRSSItemList);
        getRSSAdapter().notifyDataSetChanged();
    }

    private void requestToGetRSSLink() {
        ALCUtils.debugLog(LOGID, "requestToGetRSSLink()");

        getHttpConnection().setHandler(new RSSLinkHandler());
        // The API base is joined to "v2/rss.php" with no separator, followed by the restaurant id
        // and api_ver=3 as query parameters.
        getHttpConnection().get(String.format("%sv2/rss.php?rid=%s&api_ver=3", 
        		ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
    }

    private void requestToGetRSSInfo(String mRSSLink) {

        ALCUtils.debugLog(LOGID, "requestToGetRSSInfo(): " + mRSSLink);

        // Each feed request uses a new connection, so its handler does not replace the
        // RSSLinkHandler set on the shared connection.
        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new RSSInfoHandler());
        httpConnection.get(mRSSLink);
    }

    /**
     * Handles the messages for a feed download, choosing by message.what; with what 2, message.obj
     * carries the response text.
     */
    private class RSSInfoHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 0: {

                    // Only the loading view is shown here; the list keeps its current items.
                    showLoadingView(true);
                    break;
                }

                case 1: {
                    // Cases 1 and 3 end pull-to-refresh and hide the loading view the same way,
                    // differing only in which toast they show.
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(3);
                    break;
                }

                case 2: {

                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---RSS---\n" + serverResponse
                            + "\n---End---");

                    try {
                        // Each catch below sets mRssFeed to null, so every parse failure ends in
                        // the else branch further down.
                        mRssFeed = RssReader.read(serverResponse);
                    } catch (MalformedURLException e) {
                        // update logcat on why the url is not correct.
                        e.printStackTrace();
                        mRssFeed = null;
                    } catch (SAXException e) {
                        // update logcat on why the XML is not right.
                        e.printStackTrace();
                        mRssFeed = null;
                    } catch (IOException e) {
                        // update logcat on why there was an IOException
                        e.printStackTrace();
                        mRssFeed = null;
                    }

                    // Ended before the outcome is checked, so refresh stops on both success and
                    // failure.
                    onPullToRefreshComplete();
                    // The blank item inserted at index 0 lines up with the adapter's view type for
                    // position 0, so it becomes the ad row and real items move down by one.
                    if (mRssFeed != null) {
                        //to add dummy data to add Ad view.
                        mRssFeed.getRssItems().add(0, new RssItem());
                        //Update the Adapter, Set Progress Gone
                        setAdapterToRSSList(mRssFeed.getRssItems());
                    } else {
                        showLoadingView(false);
                        // On a feed that could not be read, the old list is kept and only a toast
                        // is shown.
                        showToastMessage(11);
                    }
                    break;
                }

                case 3: {
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(2);
                    break;
                }

            }
        }
    }

    /**
     * isInitialCache is true for data from the cache and false for a server reply. For example,
     * with categories A and B and "b" stored, B is selected, the slider marks B, and B's feed is
     * requested if its URL is non-empty.
     */
    private void updateRssInfo(String response, RSSInfo rssInfo, boolean isInitialCache) {
		ALCUtils.debugLog(LOGID, "updateRssInfo()");

		// When the response comes from the server, it is written to the cache file that
		// initCacheInfoIfAny reads on the next start.
		if (!isInitialCache) // Only cache a response that came from the server
			FileLoader.cacheJSONResponseAsFile(response,FileCache.RSS_JSON());

		if (rssInfo.getRssList() != null) {
			if (rssInfo.getRssList().size() > 0) {
				// Get the last selected category id and get the RSS link
				Rss lastRssItem = getLastSelectedRssItem(rssInfo);
				String firstURL = lastRssItem.getUrl();
				String firstCatId = lastRssItem.getId();

				// Initially, set selected category to the right slider
				setRightSlideRSSInfo(firstCatId, rssInfo.getRssList());

				// Request the RSS feed only if the url is valid
				if (isValidURL(firstURL))
					requestToGetRSSInfo(firstURL);
				else
					noRssLinks(isInitialCache);

			} else {
				// An empty category list clears the slider selection and the feed list. noRssLinks
				// gets false here, so the alert shows even for cached data.
				setRightSlideRSSInfo("", rssInfo.getRssList());
				setAdapterToRSSList(new ArrayList<RssItem>()); // Empty Rss
																// List
				noRssLinks(false);
			}
		} else {
			// A missing category list is handled like an empty URL: the alert is shown only for a
			// server reply.
			noRssLinks(isInitialCache);
		}
	}

    /**
     * Records that no usable link exists, hides the loading view and ends pull-to-refresh. It
     * alerts only when the data did not come from the cache.
     */
    private void noRssLinks(boolean isInitialCacheLoad) {
		isRssUrlExists = false;

		if (!isInitialCacheLoad) { // Do not show alert if cache is exits
			displayAlert_Positive(ALCUtils.getResourceId("string",
					"invaild_rss_feed"));
		}
		showLoadingView(false);
		onPullToRefreshComplete();
		ALCUtils.debugLog(LOGID, "No RSS Links or Invalid Rss url");
	}

    /**
     * The caller must pass a non-empty list, because the fallback reads index 0; updateRssInfo
     * checks the size first.
     */
    private Rss getLastSelectedRssItem(RSSInfo rssInfo) {
        // Get last user selected category
        String lastSelectedId = ALCUtils.getSharedPreference().getString(
                LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);
        Rss selectedRssItem = null;
        // Linear search for a case-insensitive id match; the first match wins if ids repeat.
        for (Rss rss : rssInfo.getRssList()) {
            if (rss.getId().equalsIgnoreCase(lastSelectedId)) {
                selectedRssItem = rss;
                break;
            }
        }
        // If last selected item is not present in the server list, we will
        // show the first RSS item by default
        if (selectedRssItem == null) {
            // The fallback id is saved, so updateRssList compares against a category that really
            // exists.
            selectedRssItem = rssInfo.getRssList().get(0);
            ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID,
                    selectedRssItem.getId());
        }
        return selectedRssItem;
    }

    /**
     * Checks only for null or empty; the URL format is not checked.
     */
    private boolean isValidURL(String url) {
        return !(url == null || url.length() <= 0);
    }

    /**
     * Handles the messages for the category-list request; with what 2, message.obj carries the
     * JSON text.
     */
    private class RSSLinkHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // If there is a RSS link exits and Cache dont exits show
                    // Progress dialog
                    if (isRssUrlExists && !isCacheRssJsonFileExists) {
                        showLoadingView(true);
                    }
                    break;
                }
                case 1: {
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(3);
                    break;
                }
                case 2: {
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---RSS:---\n" + serverResponse
                            + "\n---End---");

                    // The server reply is parsed the same way as the cache in initCacheInfoIfAny.
                    RSSInfo rssInfoServer = getJSONResponseParseHandler()
                            .parseRSSResponse(serverResponse);

                    // If the server reply cannot be parsed, nothing is updated; the loading view
                    // and any pull-to-refresh end.
                    if (rssInfoServer != null) {

                        // When the cache was applied in onStart and the server text matches it,
                        // the categories and feed are already showing, so nothing is re-applied.
                        if (isCacheRssJsonFileExists) {
                            // Cache file exists check both response are same
                            // or not
                            if (!getJSONResponseParseHandler()
                                    .isServerAndCacheVersionSame(
                                            serverResponse, cacheResponse)) {
                                ALCUtils.debugLog(LOGID,
                                        "---Both RSS are different---");
                                updateRssInfo(serverResponse, rssInfoServer,
                                        false);
                            } else {
                                ALCUtils.debugLog(LOGID,
                                        "---Both RSS are Same: Doing nothig---");
                            }

                        } else {
                            ALCUtils.debugLog(LOGID,
                                    "---RSS Cache don't exits ---");
                            // Without a loaded cache, including after onRefresh clears the flag,
                            // the reply is always saved and applied.
                            updateRssInfo(serverResponse, rssInfoServer, false);
                        }

                    } else {
                        onPullToRefreshComplete();
                        showLoadingView(false);
                    }
                    break;
                }
                case 3: {
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(2);
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	super.onRefresh(refreshView);

        // Clearing the flag makes RSSLinkHandler apply the reply even when it matches the cache.
        // The feed request that follows then ends the pull indicator.
        isCacheRssJsonFileExists = false;
        requestToGetRSSLink();
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        ALCUtils.debugLog(LOGID, "onPause()");

        // Dismissing in onPause keeps the stored dialog from outliving the visible activity.
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
    }

    private void displayAlert_Positive(int msgResourceID) {

        // The title is the app name and the message is the given string resource. The single OK
        // button cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(msgResourceID)
                .setPositiveButton(ALCUtils.getResourceId("string", "button_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        mAlertDialog = builder.create();
        builder.show();
    }

    /**
     * RSS View Adapter
     */
    public class RSSAdapter extends BaseAdapter {

        /**
         * The activity gives the inflater and is passed to the image loader and the ad view.
         */
        private Activity activity;
        /**
         * Null until setListData is called; getCount treats null as an empty list.
         */
        private ArrayList<RssItem> mRSSItemList;
        private LayoutInflater inflater = null;

        public RSSAdapter(Activity context) {
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setListData(ArrayList<RssItem> rssItemList) {
            mRSSItemList = rssItemList;
        }

        @Override
        public int getCount() {

            return mRSSItemList != null ? mRSSItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mRSSItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable when items move.
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // Consider Adview at position 0 only
            return (position == 0) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle ad rows and item rows separately, so each
            // convertView passed in matches the type of its position.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // The type decides both which layout is inflated and which fields of the holder are
            // used.
            final int type = getItemViewType(position);
            ViewHolder holder;

            // First time create new object
            if (convertView == null) {
                // An item row fills the title, description, date, thumbnail and thumbnail layer;
                // an ad row fills only the ad container.
                holder = new ViewHolder();
                switch (type) {

                    case 0:
                        vi = inflater.inflate(ALCUtils.getResourceId("layout",
                                "rss_list_snippet"), null);

                        holder.rssTitle = (TextView) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "rss_title"));
                        holder.rssDescription = (TextView) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "rss_description"));
                        holder.rssDate = (TextView) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "rss_date"));
                        holder.rssThumb = (ImageView) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "rss_thumbnail"));
                        holder.rss_thumbnail_layer = (LinearLayout) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "rss_thumbnail_layer"));
                        break;

                    case 1:
                        vi = inflater.inflate(ALCUtils.getResourceId("layout",
                                "adview"),
                                null);
                        holder.adViewContainer = (LinearLayout) vi
                                .findViewById(ALCUtils.getResourceId("id",
                                        "adview_container"));
                        break;
                }

                // Storing the holder as the tag lets recycled views skip the findViewById lookups.
                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }

            switch (type) {

                case 0:
                    // Item rows read from the same list index as the position, because the blank
                    // ad item occupies index 0.
                    RssItem mRssItem = mRSSItemList.get(position);

                    // Handle Thumbnail View
                    if (mRssItem.getThumbnail().length() > 0
                            && !mRssItem.getThumbnail().endsWith(".mp3")) {
                        holder.rss_thumbnail_layer.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().setDefaultStub(-1);
                        Bitmap loadingThumb = GlobalVariables.getInstance()
                                .getLoadingThumbImage();

                        // The local file name comes from createRssFileName applied to the
                        // thumbnail address, wrapped as "rss_<name>.png".
                        String rssImageName = String.format("rss_%s.png",
                                FileCache
                                        .createRssFileName(mRssItem
                                                .getThumbnail()));

                        // The blank image is set first so a recycled row does not show the
                        // previous item's picture. The loading image replaces it only when the
                        // file is not yet stored.
                        holder.rssThumb.setImageResource(ALCUtils
                                .getResourceId("drawable", "ic_blank_img"));

                        // Set loading thumb
                        if (!ImageLoader.getInstance().isFileExists(rssImageName)
                                && loadingThumb != null)
                            holder.rssThumb.setImageBitmap(loadingThumb);

                        // The file name is stored as the view's tag and also passed to
                        // DisplayImage along with the view.
                        holder.rssThumb.setTag(rssImageName);
                        ImageLoader.getInstance().DisplayImage(
                                mRssItem
                                        .getThumbnail(), activity,
                                holder.rssThumb,
                                rssImageName,
                                new SimpleImageLoadingListener());
                    } else
                        holder.rss_thumbnail_layer.setVisibility(View.GONE);

                    holder.rssTitle.setText(mRssItem.getTitle());
                    holder.rssTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
                    // Titles use a fixed 13sp; description and date use 11sp.
                    holder.rssTitle.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            13.0F);
                    holder.rssTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

                    // The description is used first, then the content. The pattern removes each
                    // shortest span from "<" to ">", newlines included, so "<p>Hi</p> " becomes
                    // "Hi".
                    if (mRssItem.getDescription() != null)
                        holder.rssDescription.setText(mRssItem
                                .getDescription().replaceAll("<(.|\n)*?>", "").trim());
                    else if (mRssItem.getContent() != null)
                        holder.rssDescription.setText(mRssItem.getContent()
                                .replaceAll("<(.|\n)*?>", "").trim());
                    holder.rssDescription
                            .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                    holder.rssDescription.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            11.0F);
                    holder.rssDescription
                            .setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

                    // getDateString shows the time for items from today and the date for any other
                    // day.
                    holder.rssDate.setText(getDateString(mRssItem.getPubDate()));
                    holder.rssDate
                            .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                    holder.rssDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            11.0F);

                    break;

                case 1:

                    // Show based on Configuration
                    if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
                        // The ad view is created once per container; a recycled ad row keeps its
                        // loaded ad instead of making a new request.
                        if (holder.adViewContainer.getChildCount() == 0) {
                            AdView adView = new AdView(activity, AdSize.BANNER,
                                    ALCSettings.ADMOB_ID);
                            holder.adViewContainer.addView(adView);
                            adView.loadAd(new AdRequest());
                        }
                    } else
                        holder.adViewContainer.setVisibility(View.GONE);

                    break;
            }
            return vi;
        }

        /**
         * Will display formated date, if feed from today, show time else show
         * date
         */
        @SuppressLint("SimpleDateFormat")
        private String getDateString(Date date) {

            // A null date gives an empty string.
            String dateString = "";
            if (date != null) {
                dateString = DateUtils.systemFormatDate(date);
                String todayDateStr = DateUtils.systemFormatDate(new Date());

                // Both dates pass through the same system format, so equal strings mean the same
                // day. Then "h:mm a" gives text such as "3:05 PM".
                if (todayDateStr.equals(dateString)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "h:mm a");
                    dateString = dateFormat.format(date);
                }
            }

            return dateString;
        }

        // ViewHolder pattern
        public class ViewHolder {
            /**
             * Item rows use the first five fields and ad rows only adViewContainer; the fields for
             * the other type stay null.
             */
            public TextView rssTitle, rssDescription, rssDate;
            public ImageView rssThumb;
            public LinearLayout rss_thumbnail_layer;
            public LinearLayout adViewContainer;
        }

    }
}
