/*
 * Shows a swipeable pager of coupon pages for the current restaurant, filled first from a cached
 * promotions JSON file and then from the server's reply. onResume starts each load through
 * requestCouponsForRestaurantID, which reads the cache, may fill the pager at once, and then sends
 * a GET whose messages go to CouponsRequestHandler. That handler parses the reply and, when it
 * differs from the cache or there is no cache, writes it to the cache and refills the pager
 * through updatePromotions and setCouponPagerInfo; then checkAndScrollToPage jumps to a scanned
 * promotion held in GlobalVariables. The field isCacheCouponJsonFileExists is set on every request
 * and decides whether the loading view and error toasts appear.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.parse.Promotions;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The two inner Handler subclasses hold an implicit reference to the activity; the annotation
 * silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class CouponsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private static final String 	LOGID = CouponsActivity.class.getSimpleName();
	
	private LinearLayout 			loadingView;
	private RelativeLayout 			mainLayout;
	private ImageView 		noCouponView;
	private ViewPager 				mCouponViewPager;
	private CouponPagerAdapter 		mCouponPageAdapter;
	
	/**
	 * Set again on every request; when false, the request handler shows the loading view on
	 * message 0 and a toast on failure, and always rewrites the cache on success.
	 */
	private boolean 				isCacheCouponJsonFileExists = false;
	/**
	 * Cache text read at the start of the last request, compared with the server reply to decide
	 * whether the pager must be rebuilt.
	 */
	private String 					cacheResponse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews looks its views up in this layout, so the layout must be added first.
		addActivityLayout("fragment_banners");
		setupViews();
	}
	
	private void setupViews(){
		ALCUtils.debugLog(LOGID, "setupViews()");
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "promo_loading_view"));
		noCouponView = (ImageView)findViewById(ALCUtils.getResourceId("id", "no_coupon_view"));
		mCouponViewPager = (ViewPager) findViewById(ALCUtils.getResourceId("id", "view_pager"));
		mCouponPageAdapter = new CouponPagerAdapter(getSupportFragmentManager());
		mCouponViewPager.setAdapter(mCouponPageAdapter);
		mCouponViewPager.setOnPageChangeListener(this);
		// Keeps three pages on each side of the current one alive, and the negative margin makes
		// neighbouring pages overlap the current one.
		mCouponViewPager.setOffscreenPageLimit(3);
		mCouponViewPager.setPageMargin(ALCUtils.valueToDp(-35));
		setupThemeToViews();
	}
	
	private void setupThemeToViews(){
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
	}
	
	/**
	 * Called from every onResume, so the reload button is configured again each time the screen
	 * returns.
	 */
	private void setHeaderButtons(){
		/* Reload button */
		ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeaderReloadClick();
			}
		});
	}
	
	/**
	 * With a network this is a "BReload", which forces the loading view and error toasts; without
	 * one it shows toast 2 at once and sends nothing.
	 */
	public void onHeaderReloadClick(){
		if(ALCUtils.isNetworkConnectivityAvailable(CouponsActivity.this)){
			requestCouponsForRestaurantID("BReload"); /* Reload All */
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
		}else{
			showToastMessage(2);
		}
	}
	
	/**
	 * Request types are compared case-insensitively: "Load" shows a readable cache at once,
	 * "Reload" keeps the cache flag so failures stay silent when a cache exists, "BReload" clears
	 * the flag; any type still sends the same GET.
	 */
	private void requestCouponsForRestaurantID(String requestType){
		ALCUtils.debugLog(LOGID, "--- requestCouponsForRestaurantID() ---"+requestType);
	    // Read on every call so cacheResponse matches the file as it was when this request was
	    // sent.
	    cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.PROMOTION_JSON());
	    
	    if(cacheResponse != null)isCacheCouponJsonFileExists = true;
	    else isCacheCouponJsonFileExists = false;
	    
	    if(requestType.equalsIgnoreCase("Load")){
	    	if(isCacheCouponJsonFileExists){
				ALCUtils.debugLog(LOGID, "--- Cache Promotions list Load ---");
				Promotions promotions = getJSONResponseParseHandler().parsePromotionsResponse(cacheResponse);
				// A cached file that doesn't parse shows nothing; the server's reply then fills the pager.
				if(promotions != null) setCouponPagerInfo(promotions.getPromotionInfoList());
			}
	    }else if(requestType.equalsIgnoreCase("Reload")){ /* Reload keeps the cache flag as it is */ }
	    else if(requestType.equalsIgnoreCase("BReload")){
	    	/* Treat as if there were no cache, so the loading view
	    	 * and error messages are shown */
	    	isCacheCouponJsonFileExists = false;
	    }
		
		// The handler has to be set before the GET so its reply reaches CouponsRequestHandler and
		// not a handler set by a redeem request.
		getHttpConnection().setHandler(new CouponsRequestHandler());
		// The restaurant id and api_ver=4 are appended to the base API URL, e.g.
		// "<api>v2/coupons.php?rid=12&api_ver=4".
		getHttpConnection().get(String.format("%sv2/coupons.php?rid=%s&api_ver=4",
								ALCSettings.getApiURL(),GlobalVariables.getInstance().getRestaurantId()));
	}
	
	/**
	 * Posts the device id, restaurant id and promotion id; replies go to CouponRedeemHandler,
	 * which replaces the coupon list handler until the next coupon request sets it again.
	 */
	public void requestToRedeemCoupon(String promoID){
		getHttpConnection().setHandler(new CouponRedeemHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid",ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid",GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("pid",promoID));
		
		getHttpConnection().post(ALCSettings.getApiURL() + "apis/coupon_redeem.php", mPostData);
	}
	
	private void updatePromotions(String mServerResponse ,Promotions promotionsObj) {
		ALCUtils.debugLog(LOGID, "updatePromotions()");
		// The raw reply is cached before it is shown, so the next "Load" displays it and the next
		// version check compares against it.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.PROMOTION_JSON());
		setCouponPagerInfo(promotionsObj.getPromotionInfoList());
	}
	
	/**
	 * Turning reloadAllViews on around notifyDataSetChanged makes every page report POSITION_NONE
	 * so each fragment is rebuilt with the new data; turning it off afterwards lets later notifies
	 * keep existing pages. An empty list shows the no-coupon image.
	 */
	private void setCouponPagerInfo(ArrayList<PromotionInfo> mCouponsList){
		hideLoadingView(true);
		mCouponPageAdapter.setPagerData(mCouponsList);
		mCouponPageAdapter.reloadAllViews(true);
		mCouponPageAdapter.notifyDataSetChanged();
		mCouponPageAdapter.reloadAllViews(false);
		if(mCouponsList.size()>0){
			hideNoCouponView(true);
		}else{
			hideNoCouponView(false);
		}
	}
	
	/**
	 * Notifies without the reload flag, so getItemPosition falls back to the default and existing
	 * page fragments are kept.
	 */
	public void refreshCouponPageAdapter(){
		mCouponPageAdapter.notifyDataSetChanged();
	}
	
	private class CouponPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PromotionInfo> mCouponsList;
		private boolean shouldReloadAllViews = false;

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setPagerData(ArrayList<PromotionInfo> couponsList) {
			this.mCouponsList = couponsList;
		}
		
		public void reloadAllViews(boolean flag){
			this.shouldReloadAllViews = flag;
		}
		
		public ArrayList<PromotionInfo> getCouponList(){
			// Returns an empty list rather than null so callers can index and loop before any data
			// has arrived.
			return (mCouponsList != null )? mCouponsList : (new ArrayList<PromotionInfo>());
		}
		
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putParcelable("CouponObj", mCouponsList.get(position));
			args.putString("tab_name", getIntent().getStringExtra("tab_name"));
			return Fragment.instantiate(CouponsActivity.this, CouponPageFragment.class.getName(), args);
		}
		
		@Override
		public int getCount() {
			// Stays 0 until the first data arrives, which is what makes onResume choose a "Load"
			// instead of a "Reload".
			return (mCouponsList != null)?mCouponsList.size():0;
		}
		
		@Override
		public int getItemPosition(Object object) {
			if(shouldReloadAllViews){
				return POSITION_NONE;
			}else{
				return super.getItemPosition(object);
			}
		}
		
	}
	
	@Override public void onPageScrollStateChanged(int state) {/* Do Nothing */}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {/* Do Nothing */}

	@Override
	public void onPageSelected(int position) {
		/* Google Analytics */
		if(position > -1){
			GAUtils.trackDetailPageView(
					getIntent().getStringExtra("tab_name"), 
					mCouponPageAdapter.getCouponList().get(position).getPromotionOffer());
		}
	}
	
	private void hideLoadingView(boolean hide){
		loadingView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
	
	private void hideNoCouponView(boolean hide){
		noCouponView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	private class CouponsRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 shows the loading view only without a cache; 2 carries the reply text; 1
			// and 3 hide the loading view and show toast 3 or 2 only when there is no cache.
			switch (msg.what) {
			case 0:				
				if(!isCacheCouponJsonFileExists) { hideLoadingView(false); }
				break;
			case 2:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Pramotions:---\n" + serverResponse + "\n---End---");
				Promotions promotions = getJSONResponseParseHandler().parsePromotionsResponse(serverResponse);
				if(promotions != null){
					if(isCacheCouponJsonFileExists){					/* File already exits in Cache */
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						// With the cache already on screen and an equal version, the pager is left
						// as it is and only the loading view is hidden.
						if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)){
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updatePromotions(serverResponse, promotions);
							checkAndScrollToPage(); 
						} else{	ALCUtils.debugLog(LOGID, "---Both version's are same---");
								hideLoadingView(true);
								checkAndScrollToPage();
						}
					}else {											/* File not exits in cache, So cache the promotion JSON response */
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updatePromotions(serverResponse, promotions);
						checkAndScrollToPage();
					}
				}else{
					// A reply that doesn't parse leaves the pager, the cache and the loading view
					// as they were.
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				break;
			case 3:
				hideLoadingView(true);
				if(!isCacheCouponJsonFileExists)showToastMessage(2);
				checkAndScrollToPage();
				break;
			case 1:
				hideLoadingView(true);
				if(!isCacheCouponJsonFileExists)showToastMessage(3);
				checkAndScrollToPage();
				break;	
			}
		}

	}
	
	/**
	 * Success only logs the reply; failures 3 and 1 show toast 2 or 3 whatever the cache state.
	 */
	private class CouponRedeemHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2: String serverResponse = (String) msg.obj;
			ALCUtils.debugLog(LOGID, "---SUCCESS PramotionsRedeem:---\n" + 
					serverResponse+ "\n---Response End---");
			break;
			case 3: showToastMessage(2);
			break;
			case 1: showToastMessage(3);
			}
		}
	}
	
	/**
	 * Stores the index of the first coupon whose id matches case-insensitively; with no match the
	 * global index is left untouched.
	 */
	private void setPromotionCurrentPageIndexFromPromotionId(String promotionId){
		for(int i = 0; i < mCouponPageAdapter.getCouponList().size(); i++){
			if(mCouponPageAdapter.getCouponList().get(i).getPromotionID().equalsIgnoreCase(promotionId)){
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(i);
				break;
			}
		}
	}
	
	/* Set pager scroll to respective page */
	private void checkAndScrollToPage(){
		// The global page index is used as scratch: saved, set to -1, searched, read and restored,
		// e.g. saved 4 and match at 2 scrolls to 2 and puts 4 back. The scanned id is cleared
		// whenever it was set, found or not.
		String promotionId = GlobalVariables.getInstance().getScannedItemId();
		if(promotionId != null){
			if(mCouponPageAdapter.getCouponList() != null && mCouponPageAdapter.getCouponList().size() > 0){
				int tempIndex = GlobalVariables.getInstance().getPromotionCurrentPageIndex();
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(-1);
				setPromotionCurrentPageIndexFromPromotionId(promotionId);
				int promotionCurrentPageIndex = GlobalVariables.getInstance().getPromotionCurrentPageIndex();
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(tempIndex);
				if(promotionCurrentPageIndex == -1){
					ALCUtils.debugLog(LOGID, "Scanned Item Not Found");
				}else{
					mCouponViewPager.setCurrentItem(promotionCurrentPageIndex, true);
				}
			}else ALCUtils.debugLog(LOGID, "Local Promotions List is null or empty");
			GlobalVariables.getInstance().setScannedItemId(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		
		// A filled pager is refreshed quietly with "Reload"; otherwise the loading view is shown
		// and a "Load" is sent.
		if(mCouponPageAdapter.getCount() > 0){
			ALCUtils.debugLog(LOGID, "Coupons already available");
			requestCouponsForRestaurantID("Reload"); /* This is a pull request /  no progress dialog */	
		}else{
			ALCUtils.debugLog(LOGID, "Coupons not available");
			hideLoadingView(false);
			requestCouponsForRestaurantID("Load"); /* This is a first hit */
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
