/*
 * Shows one swipeable stamp-card page per restaurant branch, with a row of dot indicators that
 * follows the current page. On each resume it loads the branch list: a cached JSON file can fill
 * the pages at once, then a GET to the branches service replaces them when the server's version
 * differs from the cache, and that reply is written back to the cache. Branch data lives in the
 * GlobalVariables singleton, which the page listener, the click handlers and both response
 * handlers read and write, and most changes end in setStampsPageAdapterAndCount rebuilding the
 * pages and dots. Stamp data for each branch is posted for separately, and each reply is matched
 * to its branch through a first-in, first-out queue of branch ids.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.BranchInfo;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.adapter.StampsSwipePageAdapter;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * StampsActivity.java This class is responsible for the function of the Stamp
 * data of all branch's and corresponding styling for the view
 * 
 * requestStampDataForRestaurantID() - Method to get Stamp data response from server
 * setStampsPageAdapterAndCount() - Method to add the views into Page Adapter and count of view
 * StampsSwipePageAdapter - SwipePageAdapter used to bind the branch stamp data with the view
 */
@SuppressLint("HandlerLeak")
public class StampsActivity extends BaseActivity {
    
    /** Variable declarations */
    private static int STAMPS_PAGE_COUNT = 0;
    /**
     * One dot view per page, rebuilt by setPageIndicators; setActivePageIndicator reads this
     * array, so it must have been built first.
     */
    private TextView[] circlePageIndicators;
    /**
     * Created empty in setupViews so that processStampsInfo can ask its page count on the first
     * resume; replaced with a filled adapter on each rebuild.
     */
    private StampsSwipePageAdapter mStampsPageSwipeAdapter;

    private BranchInfo mBranchInfo;
    /**
     * Local reference to the branch list in GlobalVariables, reassigned on each rebuild; the page
     * listener looks up branch names in it by page index.
     */
    private ArrayList<Branch> mBranchList;
    private LinearLayout loadingView, noOfferLayout, pageIndicatorContainer;
    private FrameLayout pointRootLayout;
    private TextView noOfferText;
    private PagedView pagedView;
    /**
     * Raw cached branches JSON read by the latest branch request, kept so that a server reply can
     * be compared against its version.
     */
    private String cacheResponse;
    private final String LOGID = StampsActivity.class.getSimpleName();
    /**
     * Branch ids of stamp requests still waiting for a reply, oldest first.
     */
    private ArrayList<String> queuePages = new ArrayList<String>();
    /**
     * True when the latest branch request found a cached file; the branch handler then keeps the
     * cached pages and hides no spinner or error behind them. A header reload forces it false.
     */
    private boolean isCacheBranchesJsonFileExists = false;

    private AlertDialog redeemDialog = null;

    
    /** Activity life cycle methods */

    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be added before setupViews, because every view it looks up comes from
        // this layout.
        addActivityLayout("fragment_points");
        setupViews();
    }

    /**
     * Method to bind the fragment_points layout with the controller class 
     * and set the theme related elements 
     */
    private void setupViews() {
        loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "promo_loading_view"));
        pointRootLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "points_root_layout"));
        noOfferText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_offer_text"));
        noOfferLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "no_offer_layout"));

        pageIndicatorContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "page_indicator_container"));
        pagedView = (PagedView) findViewById(ALCUtils.getResourceId("id", "paged_view"));

        // If the first time launch with no cache and no data has been
        // downloaded
        if (mBranchInfo == null && mBranchList == null) {
            // Without this empty adapter, processStampsInfo would call getCount on null during the
            // first onResume.
            mStampsPageSwipeAdapter = new StampsSwipePageAdapter(this, new ArrayList<Branch>());
        }
        setupThemeToViews();
    }
    
    /**
     * Method to set the header buttons
     */
    private void setHeaderButtons() {
        // Rebuilt on every resume; a tap starts a full reload that ignores the cached branch list.
        ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
        mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
        mReloadButton.setVisibility(View.VISIBLE);
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onHeaderReloadClick();
            }
        });
    }

    /**
     * Method to set the theme to the view's
     */
    private void setupThemeToViews() {
        pointRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);
        noOfferText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        noOfferText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
    }
    
    /**
     * Method to bind the branch list with swipe page adapter
     * and  set the corresponding adapter and view count
     */
    private void setStampsPageAdapterAndCount() {
        /**
         * Initialising PageAdapter to the View
         */
        ALCUtils.debugLog(LOGID, "setStampsPageAdapterAndCount()");
              
        // Both reads here assume GlobalVariables already holds branch info with a list.
        mBranchList = GlobalVariables.getInstance().getBranchInfo().getBranchList();

        mStampsPageSwipeAdapter = new StampsSwipePageAdapter(this, GlobalVariables.getInstance().getBranchInfo().getBranchList());

        mStampsPageSwipeAdapter.notifyDataSetChanged();
        /**
         * Initialising Paged view such as ViewPager to the View
         */
        pagedView.setOnPageChangeListener(mOnStampsPagedViewChangedListener);
        
        // The page count drives the dots and the choice between the pager and the empty-state
        // layout.
        STAMPS_PAGE_COUNT = mBranchList.size();
        // Made visible first; setPageIndicators then hides it again when there is one page or
        // none.
        pageIndicatorContainer.setVisibility(View.VISIBLE);
        setPageIndicators(STAMPS_PAGE_COUNT);
        if (STAMPS_PAGE_COUNT > 0) {
            noOfferLayout.setVisibility(View.GONE);
            pagedView.setAdapter(mStampsPageSwipeAdapter);
            // Restores the page the user last viewed, which the page listener stores. For example,
            // leaving on page 2 and coming back rebuilds the pages and scrolls back to page 2.
            pagedView.scrollToPage(GlobalVariables.getInstance().getCurrentPageIndex());
            setActivePageIndicator(GlobalVariables.getInstance().getCurrentPageIndex());
        } else {
            // With no branches, an adapter over the empty list clears the pager while the "no
            // offer" layout shows in its place.
            pagedView.setAdapter(new StampsSwipePageAdapter(this, GlobalVariables.getInstance().getBranchInfo().getBranchList()));
            /**
             * Setting Empty page if no points are loaded
             */
            noOfferLayout.setVisibility(View.VISIBLE);
            hideLoadingView(true);
        }
        pagedView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Replaces all dots with pageCount new 7x7 views. For pageCount 3, three dots are added, dot 0
     * is painted active and the container stays visible. For pageCount 0, the array is empty and
     * the loop adds nothing.
     */
    private void setPageIndicators(int pageCount) {
        circlePageIndicators = new TextView[pageCount];
        pageIndicatorContainer.removeAllViews();
        float radius = 12;
        // Corner radius for the default dot background: 12, or 5 on small screens.
        if (ALCUtils.isSmallScreen()) {
            radius = 5;
        }
        for (int i = 0; i < pageCount; i++) {
            circlePageIndicators[i] = new TextView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(7, 7);
            llp.setMargins(2, 8, 2, 8);
            circlePageIndicators[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            circlePageIndicators[i].setLayoutParams(llp);
            circlePageIndicators[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(ALCUtils.getResourceId("color", "dot_default"), radius, 2));
            pageIndicatorContainer.addView(circlePageIndicators[i]);
        }
        // Repaints every dot with the theme colours and a radius of 5, so page 0 shows as active
        // until a page change or rebuild moves it.
        setActivePageIndicator(0);
        
        // Hide the indicators when there is only one page or none
        if(pageCount <= 1){
            pageIndicatorContainer.setVisibility(View.INVISIBLE);
        }else{
            pageIndicatorContainer.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Builds a solid drawable in the given colour, with rounded corners and the same padding on
     * all four sides.
     */
    public static PaintDrawable getRoundedColorDrawable(int color, float radius, int padding) {

        PaintDrawable paintDrawable = new PaintDrawable(color);
        paintDrawable.setCornerRadius(radius);
        paintDrawable.setPadding(padding, padding, padding, padding);

        return paintDrawable;
    }
    
    
    /**
     * Paints the dot at activePage with the title colour and all others with the header colour. An
     * index outside the array just leaves every dot inactive.
     */
    private void setActivePageIndicator(int activePage) {
        for (int i = 0; i < circlePageIndicators.length; i++) {
            if (i == activePage) {
                circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(ALCSettings.TITLE_FONT_COLOR, 5, 2));
            } else {
                circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(ALCSettings.HEADER_BG_COLOR, 5, 2));
            }
        }
    }

    /**
     * Event callback method for PagedView's PageChanged
     */
    private PagedView.OnPagedViewChangeListener mOnStampsPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {
        @Override
        public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
            // A negative page index means no page, so nothing is stored or tracked.
            if (newPage > -1) {
                // Stored globally so that the next rebuild scrolls back to this page.
                GlobalVariables.getInstance().setCurrentPageIndex(newPage);
                setActivePageIndicator(newPage);
                // Reads the branch name by page index, so mBranchList must match the pages shown;
                // setStampsPageAdapterAndCount sets both together.
                GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mBranchList.get(newPage).getBranchName());
            }
        }
        
        @Override
        public void onStopTracking(PagedView pagedView) {
        }
        
        @Override
        public void onStartTracking(PagedView pagedView) {
        }
    };

    /*
     * The below method is used to reload the stamp info of the branch at the clicked page
     */
    public void onStampReloadClick(View v) {
         ALCUtils.debugLog(LOGID, "onGetStampClick()");
         if(ALCUtils.isNetworkConnectivityAvailable(StampsActivity.this)) {
             // The clicked view's tag must hold the page position as an Integer.
             int pagePosition=(Integer)v.getTag();
             hideLoadingView(false);
             
             // Drops the cached stamp data of that branch before the pages are rebuilt from the
             // updated list.
             GlobalVariables.getInstance().getBranchInfo().getBranchList().get(pagePosition).setStampInfo(null);
             setStampsPageAdapterAndCount();
             
             GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"),
                 GlobalVariables.getInstance().getBranchInfo().getBranchList().get(pagePosition).getBranchName(),
                 "Get Stamp");
         } else {
             AlertUtils.showToast(StampsActivity.this, 2); 
         }
    }
    
    /**
     * The below method is used to trigger the StampsCardScanner
     */
    public void onGetStampClick() {
        // StampsCardScanner
        GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
        // The flag set just above makes the next onResume skip the branch reload, so returning
        // from the scanner keeps the current pages.
        Intent mQRPasscodeIntent = new Intent(StampsActivity.this, CaptureActivity.class);
        mQRPasscodeIntent.putExtra("scan_mode", "QR_CODE_MODE");
        mQRPasscodeIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
        mQRPasscodeIntent.putExtra("tab_type", "tab_type_stamps");
        mQRPasscodeIntent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(mQRPasscodeIntent, 0);
    }

    /**
     * The below method is used to reset the Stamps card
     */
    public void onStampResetClick(View v) {
        // Reset stamps
        GlobalVariables.getInstance().getBranchInfo().getBranchList().get(pagedView.getCurrentPage()).getStampInfo().setStampCollected(0);
        // Zeroes the stamps of the branch on the visible page and marks it not valid for the
        // offer. This assumes that branch already has stamp info.
        GlobalVariables.getInstance().getBranchInfo().getBranchList().get(pagedView.getCurrentPage()).getStampInfo().setIsValidForOffer(false);
        // Refreshes the existing adapter instead of rebuilding, so the current page and dots stay
        // as they are.
        mStampsPageSwipeAdapter.notifyDataSetChanged();
    }
    
    /*
     * The below method is used to trigger the header reload click
     */
    public void onHeaderReloadClick() {
        if (ALCUtils.isNetworkConnectivityAvailable(this)) {
            // The pages stay hidden until the reply rebuilds them. With the cache flag forced
            // false, the start message shows the spinner and any failure clears the pages.
            pagedView.setVisibility(View.INVISIBLE);
            noOfferLayout.setVisibility(View.GONE);
            requestBranchInfoForRestaurantID("BReload");
            GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
        } else {
            showToastMessage(2);
        }
     }

    /**
     * The below method is used to reset the StampsCard
     */
    public void resetStampsForBranch(int pos) {
        // The branch is picked by the stored current page index; pos is only written to the log.
        ALCUtils.debugLog(LOGID, "resetStampsForBranch(): " + pos);
        // Only stamp info that exists and reports no success is cleared; successful data is kept.
        if (GlobalVariables.getInstance().getBranchInfo().getBranchList().get(GlobalVariables.getInstance().getCurrentPageIndex()).getStampInfo() != null
                && !GlobalVariables.getInstance().getBranchInfo().getBranchList().get(GlobalVariables.getInstance().getCurrentPageIndex()).getStampInfo().getSuccess()) {
            GlobalVariables.getInstance().getBranchInfo().getBranchList().get(GlobalVariables.getInstance().getCurrentPageIndex()).setStampInfo(null);
        }
    }

    /**
     * Method to compare the server time and the device date time.
     * 
     * @param stampExpiryDate
     *            <p>
     *            Date than contains the StampExpiryDate
     *            </p>
     * @param convertedServerToLocalTime
     *            Date than contains the converted server to device time
     * @return true if the converted time is after the stamp expiry date
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isStampExpired(String stampExpiryDate, Date convertedServerToLocalTime) {
        boolean isExpired = false;
        // Day-only pattern in the default time zone, so the time of day is left out of the
        // comparison.
        SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {

            Date stampDate = curFormat.parse(stampExpiryDate);
            // Formatting and re-parsing cuts the time down to midnight of its day. A time on the
            // expiry day itself is not after it, so the stamp is still valid; any time on the next
            // day counts as expired.
            Date deviceDate = curFormat.parse(curFormat.format(convertedServerToLocalTime));

            if (deviceDate.after(stampDate)) {
                isExpired = true;
            }

        } catch (ParseException e) {
            // An unparsable expiry date leaves the result false, so the stamp counts as not
            // expired.
            e.printStackTrace();
        }
        return isExpired;

    }

    /**
     * Method to Convert server to device time zone.
     * 
     * @param serverTime
     *            this param must be contain the date and time as a string
     * @return the parsed date, or null if it could not be parsed
     */
    public Date convertServerToLocalTimeZone(String serverTime) {
        Date convertedTime = null;
        // English locale, so day and month names in the server string parse whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        // The numeric offset in the string fixes the instant; the zone set here matters only where
        // the pattern has no offset of its own.
        sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
        try {
            // Stays null when the string doesn't match the pattern.
            convertedTime = sdf.parse(serverTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedTime;
    }
    
    /*
     * Method to get branch list
     * from server, inturn the server call has the mixin JSON objects
     * @param requestType
     * String param defines the type of branch info service call
     */
    private void requestBranchInfoForRestaurantID(String requestType) {
        ALCUtils.debugLog(LOGID, "--- requestBranchInfoForRestaurantID() ---"+requestType);
        // The cache file is read on every request, whatever the request type, so the flag and the
        // version compare always use the latest cached copy.
        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.BRANCHES_JSON());
        
        if (cacheResponse!= null) {
           isCacheBranchesJsonFileExists = true;
        } else {
           isCacheBranchesJsonFileExists = false;
        }
        
        // "Load" fills the pages from the cache at once; "Reload" only records whether a cache
        // exists, because processStampsInfo has already shown the pages.
        if(requestType.equalsIgnoreCase("Load")) {
            if(isCacheBranchesJsonFileExists) {
                ALCUtils.debugLog(LOGID, "--- Cache Branch list Load ---");
                BranchInfo cachedBranchInfo = getJSONResponseParseHandler().parseBranchInfoResponse(cacheResponse);
                // A cached file that doesn't parse shows nothing; the server's reply then fills the pages.
                if (cachedBranchInfo != null) {
                    GlobalVariables.getInstance().setBranchInfo(cachedBranchInfo);
                    setStampsPageAdapterAndCount();
                }
            }            
        } else if(requestType.equalsIgnoreCase("BReload")) {
            // Treats the request as having no cache, so the reply is applied even when its version
            // matches the cache.
            isCacheBranchesJsonFileExists = false;
        }

        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new BranchInfoRequestHandler());
        // The GET is sent for every request type; BranchInfoRequestHandler applies or ignores the
        // reply.
        httpConnection.get(String.format("%sv2/branches.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));   
    }
    
    /**
     * Handles the branches request by message code: 0 when it starts, 1 and 3 on two kinds of
     * failure, and 2 with the response body in message.obj.
     */
    private class BranchInfoRequestHandler extends Handler {
        
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // With cached pages on screen the spinner stays hidden, so it doesn't cover
                    // them while the request runs.
                    if(!isCacheBranchesJsonFileExists) {
                        hideLoadingView(false);
                    }
                    // Marks a branch update in progress; only a success reply clears this flag
                    // again.
                    GlobalVariables.IS_UPDATING_BRANCH_STAMPS = true;
                    break;
                case 1:
                    hideLoadingView(true);
                    // The pages are cleared and a toast shown only when nothing cached is on
                    // screen; otherwise the cached pages stay.
                    if(!isCacheBranchesJsonFileExists) {
                        if (pagedView != null) {
                            pagedView.setAdapter(new StampsSwipePageAdapter(StampsActivity.this, new ArrayList<Branch>())); 
                            pageIndicatorContainer.setVisibility(View.INVISIBLE);
                        }
                        showToastMessage(3);
                    }
                    break; 
                case 2:
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---SUCCESS" +
                            " BranchInfo:---\n"+serverResponse+"\n---Response End---");
                    hideLoadingView(true);
                    // A reply that fails to parse gives null and changes nothing on screen or in
                    // the cache.
                    BranchInfo brInfo = getJSONResponseParseHandler().parseBranchInfoResponse(serverResponse);
                    if(brInfo != null) {
                        if(isCacheBranchesJsonFileExists) {
                            ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
                            // Pages and cache are replaced only when the server's version differs
                            // from the cached one. A matching version keeps the pages shown from
                            // the cache.
                            if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
                                ALCUtils.debugLog(LOGID, "---Both version's are not same---");
                                updateBranches(serverResponse, brInfo);
                            } else {
                                ALCUtils.debugLog(LOGID, "---Both version's are same---");
                            }
                        } else {
                            ALCUtils.debugLog(LOGID, "---File not exits in cache---");
                            updateBranches(serverResponse, brInfo);
                        }
                    }else {
                        ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                    }
                    GlobalVariables.IS_UPDATING_BRANCH_STAMPS = false;
                    break;
                case 3:
                    hideLoadingView(true);
                    // Same as code 1, but with toast message 2.
                    if(!isCacheBranchesJsonFileExists) {
                        if (pagedView != null) {
                            pagedView.setAdapter(new StampsSwipePageAdapter(StampsActivity.this, new ArrayList<Branch>())); 
                            pageIndicatorContainer.setVisibility(View.INVISIBLE);
                        }
                        showToastMessage(2);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Writes the reply to the cache before storing it, so the next "Load" shows the same data. It
     * clears all stamp data because it belongs to the old branch list, then rebuilds the pages.
     */
    private void updateBranches(String mServerResponse, BranchInfo brInfoObj) {
        FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.BRANCHES_JSON());
        GlobalVariables.getInstance().setBranchInfo(brInfoObj);
        
        clearBranchStampInfo();
        setStampsPageAdapterAndCount();
    }

    /**
     * Posts the device id, restaurant id and branch id for the branch at position, and records the
     * branch id so that StampDataHandler can tell which branch the reply belongs to.
     */
    public void requestStampDataForRestaurantID(int position) {
        mBranchInfo = GlobalVariables.getInstance().getBranchInfo();
        mBranchList = mBranchInfo.getBranchList();

        getHttpConnection().setHandler(new StampDataHandler());
        List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
        mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
        mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
        mPostData.add(new BasicNameValuePair("bid", mBranchList.get(position).getBranchID()));
        // Queued before the post is sent, so the id is in place before any reply can be handled.
        push(mBranchList.get(position).getBranchID());
        getHttpConnection().post(String.format("%sv2/stampcard.php?", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()), mPostData);
    }
    
    /**
     * Adds a branch id to the end of the queue of stamp requests that are waiting for a reply.
     */
    private void push(String branchID){
        queuePages.add(branchID);
    }
    
    private String didComplete(){
        // Takes the oldest pending id, which pairs replies with requests on the assumption that
        // they arrive in the order sent. On an empty queue, get(0) throws
        // IndexOutOfBoundsException.
        String id = queuePages.get(0);
        queuePages.remove(0);
        return id;
    }

    /**
     * Every handled code takes exactly one id from the queue, which keeps later replies matched to
     * their own branches.
     */
    private class StampDataHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    String response = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---StampData:---\n" + response + "\n---End---");
                    GlobalVariables
                            .getInstance()
                            .setBranchInfo(
                                    getJSONResponseParseHandler().parseStampInfoResponse(response, true, didComplete()));

                    setStampsPageAdapterAndCount();
                    break;
                // A failure still passes the branch id to the parser, with an empty body and
                // false, so the branch list can be updated for that branch before the rebuild.
                case 1:
                    GlobalVariables.getInstance()
                        .setBranchInfo(getJSONResponseParseHandler().parseStampInfoResponse("", false, didComplete()));
                    setStampsPageAdapterAndCount();
                    break;
                case 3:
                    GlobalVariables.getInstance()
                        .setBranchInfo(getJSONResponseParseHandler().parseStampInfoResponse("", false, didComplete()));
                    setStampsPageAdapterAndCount();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // The header buttons and branch data are refreshed on every resume, not only on the first
        // start.
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        setHeaderButtons();
        processStampsInfo();
    }
    
    private void processStampsInfo(){
        ALCUtils.debugLog(LOGID, "processStampsInfo()");
        
        // Checks the flag set by onGetStampClick. It is cleared right after it is read, so only
        // one resume after the scanner skips the reload.
        if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT){
            // try reloading the stamp info from the server, switching
            // tabs etc...
            if (mStampsPageSwipeAdapter.getCount() > 0) {
                // Pages already exist, so they are redrawn from GlobalVariables at once and the
                // server is asked again in the background.
                ALCUtils.debugLog(LOGID, "Branch already available");
                setStampsPageAdapterAndCount(); 
                requestBranchInfoForRestaurantID("Reload");
            } else {
                // No pages yet, so the cache is tried first while the server is asked.
                requestBranchInfoForRestaurantID("Load");
            }
        } else {
            GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
        }
        // A passcode success flag, cleared once read, forces one rebuild to show the changed stamp
        // data.
        if (GlobalVariables.IS_FROM_PASSCODE_SUCCESS){
            GlobalVariables.IS_FROM_PASSCODE_SUCCESS = false;
            setStampsPageAdapterAndCount();
        }
    }
    
    /**
     * Sets every branch's stamp info to null; does nothing when there is no branch info or no
     * list.
     */
    private void clearBranchStampInfo() {
        if(GlobalVariables.getInstance().getBranchInfo() != null && GlobalVariables.getInstance().getBranchInfo().getBranchList() != null) {
            mBranchList = GlobalVariables.getInstance().getBranchInfo().getBranchList();
            for(int i = 0; i < mBranchList.size(); i++) {
                (mBranchList.get(i)).setStampInfo(null);
            }
        }
    }
    
    /*
     * Method to show loading view 
     * @param hidden static boolean to show hide the loading view
     */
    public void hideLoadingView(boolean hidden) {
        // true hides the spinner with GONE so that it takes no space; false shows it.
        if (hidden) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onPause() {
        ALCUtils.debugLog(LOGID, "onPause()");
        super.onPause();
        // Cancels the redeem dialog, if one is held, when the activity leaves the foreground.
        if (redeemDialog != null) {
            redeemDialog.cancel();
        }
    }
    
}
