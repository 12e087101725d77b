/*
 * Shows a list of banners in a looping, zooming ViewPager, first from a cached JSON copy and then
 * from the server. onResume starts auto-scroll and calls requestToGetBanners. That method may show
 * the cache at once, then sends a GET whose result arrives in BannersRequestHandler. New data goes
 * through updateBannerInfo, which caches it, loads the background image and rebuilds the adapter.
 * The static PAGES, LOOPS and FIRST_PAGE describe the repeated page range, and the adapter, the
 * scroll scaling and the page restore all share them. Auto-scroll is a self-reposting Runnable
 * that a touch pauses for five seconds through a CountDownTimer, and onPause stops both and saves
 * the page.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Banner;
import com.belvinor.parse.BannerInfo;
import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BannersActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	/**
	 * Scale of the centred page; side pages sit at SMALL_SCALE, and DIFF_SCALE is the gap between
	 * the two (1.0 - 0.7), multiplied by the scroll offset in onPageScrolled.
	 */
	public static final float BIG_SCALE = 1.0f;
	public static final float DIFF_SCALE = 0.3f;
	public static final float SMALL_SCALE = 0.7f;
	
	private static final String LOGID = BannersActivity.class.getSimpleName();
	private RelativeLayout mainLayout;
	private ImageView backgroundImage;
	private View loadingView;
	private ViewPager mViewPager;
	private BannersPageAdapter mBannersPageAdapter;
	
	/**
	 * Static, so these three values are shared by every instance and outlive it; setupViews resets
	 * them to zero before any adapter exists.
	 */
	public static int PAGES = 0;
	public static int LOOPS = 10;
	/**
	 * Middle of the repeated range, where paging starts so the user can swipe both ways; with 4
	 * banners and 10 loops it is 4 * 10 / 2 = 20.
	 */
	public static int FIRST_PAGE = PAGES * LOOPS / 2;	

	private PageLinearLayout currentPageLayout = null;
	private PageLinearLayout previousPageLayout = null;
	private PageLinearLayout nextPageLayout = null;
	
	/**
	 * Raw cached JSON read by the latest requestToGetBanners, compared with the server response to
	 * decide whether the pager is rebuilt.
	 */
	private String  cacheResponse = null;
	private boolean isCacheBannersJsonFileExists = false;
	/**
	 * Banner index, not pager position, of the last item the adapter built; onPause stores it
	 * globally for the next restore.
	 */
	private int currentPage = 0;
	/**
	 * True between the handler's start message and its result; while set, reload clicks are
	 * ignored.
	 */
	private boolean isLoading = false;
	/**
	 * Set by a reload click; tells the result path to hide the loading view and restart
	 * auto-scroll exactly once.
	 */
	private boolean isComingFromReload = false;

	private final long ANIM_VIEWPAGER_DELAY = 5000;
	private final long PAUSE_AUTO_SCROLL_INTERVAL = 5000;

	private CountDownTimer mCountDownTimer;
	
	private Handler handler = new Handler();
	/**
	 * Each run moves the pager one page and posts itself again, so the chain continues until
	 * removeCallbacks clears it. A start call clears a running chain first, so only one runs.
	 */
	private Runnable mAutoScrollViewPager = new Runnable() {
		@Override
		public void run() {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1,true);
			handler.postDelayed(mAutoScrollViewPager, ANIM_VIEWPAGER_DELAY);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("fragment_banners");
		setupViews();
	}
	
	private void setupViews() {
		ALCUtils.debugLog(LOGID, "setupViews()");
		// Clears the static page values left by an earlier instance, so the counts are zero until
		// banners arrive.
		setupDummyPageLoops(0);
		
		backgroundImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "bg_image"));
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		
		loadingView = findViewById(ALCUtils.getResourceId("id", "promo_loading_view"));
		mViewPager = (ViewPager) findViewById(ALCUtils.getResourceId("id", "view_pager"));
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {				
				// On lifting a finger, any pending pause timer is cancelled and a fresh five
				// second pause starts, so auto-scroll resumes five seconds after the last touch;
				// returning false leaves the swipe itself to the ViewPager.
				case MotionEvent.ACTION_UP:
					ALCUtils.debugLog(LOGID, "ACTION_UP");
					stopPauseCounter();
					startPauseCounter();
					break;
				}
				return false;
			}
		});
		
		mViewPager.setOffscreenPageLimit(3); // pages kept on each side of the current one
		// A negative margin of 100 dp pulls the neighbouring pages in so they overlap the edges of
		// the current one.
		mViewPager.setPageMargin(ALCUtils.valueToDp(-100));
	}
	
	/**
	 * Called on each resume; sizes the first right header button to 40 by 31 dp and binds it to
	 * the reload action.
	 */
	private void setHeaderButtons(){
		ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable","btn_square_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onReloadClick();
			}
		});
	}
	
	private void setBannerAdapterToViewPager(ArrayList<Banner> bannerList) {
		ALCUtils.debugLog(LOGID, "setBannerAdapterToViewPager()");
		
		// With PAGES zeroed, getCount reports zero while the new adapter is attached, until
		// setPagerData fills in the new size.
		PAGES = 0;
		mBannersPageAdapter  = new BannersPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mBannersPageAdapter);
		
		mBannersPageAdapter.setPagerData(bannerList);
		mBannersPageAdapter.notifyDataSetChanged();
		
		// Recomputes FIRST_PAGE from the new size: 4 banners give LOOPS 10 and FIRST_PAGE 20, one
		// banner gives LOOPS 1 and FIRST_PAGE 0.
		setupDummyPageLoops(bannerList.size());

		currentPage = GlobalVariables.getInstance().getBannerCurrentPage();
		// A saved index counts only when it is above zero and below PAGES; saved 2 with 4 banners
		// selects item 2 + 20 - 3 = 19, while a saved 0 or out-of-range index falls back to
		// FIRST_PAGE.
		if(currentPage > 0 && PAGES > currentPage){
			mViewPager.setCurrentItem((currentPage+FIRST_PAGE)-3);
		}else{
			mViewPager.setCurrentItem(FIRST_PAGE);
		}
		
		loadingView.setVisibility(View.GONE);

		// Auto-scroll is restarted here only after a reload; a normal load relies on onResume
		// having already started it.
		if(isComingFromReload){
			startViewPagerAutoScroll();
			isComingFromReload = false;
		}
	}
	
	/**
	 * Zero pages give LOOPS 1 and FIRST_PAGE 0, so the adapter reports a count of zero and no page
	 * is built.
	 */
	private void setupDummyPageLoops(int pages){
		PAGES = pages;
		LOOPS = PAGES > 1 ? 10 : 1;
		FIRST_PAGE = PAGES * LOOPS / 2;
	}

	/**
	 * Presents PAGES * LOOPS positions that map back onto the banner list by modulo, so the list
	 * repeats in both directions from FIRST_PAGE.
	 */
	public class BannersPageAdapter extends FragmentStatePagerAdapter{

		private ArrayList<Banner> mBannerList;
		private float scale;
		
		public BannersPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Sets PAGES and LOOPS but not FIRST_PAGE, so setupDummyPageLoops must follow to move the
		 * start page.
		 */
		public void setPagerData(ArrayList<Banner> bannerList) {
			mBannerList = bannerList;
			PAGES = mBannerList.size();
			LOOPS = PAGES > 1 ? 10 : 1;
		}
		
		@Override
		public Fragment getItem(int position) {
            // Only the page at FIRST_PAGE is created full size; every other page starts at
            // SMALL_SCALE and grows in onPageScrolled as it nears the centre.
            if (position == FIRST_PAGE)
                scale = BIG_SCALE;
            else
                scale = SMALL_SCALE;
            
            // Positions wrap onto the list, so with 4 banners position 23 gives banner 3; this
            // also overwrites the activity's currentPage.
            currentPage = position % PAGES;
			return BannerPageFragment.newInstance(BannersActivity.this,mBannerList.get(currentPage), scale);
		}
		
		@Override
		public int getCount() {
			return PAGES * LOOPS;
		}
	}
	
	/**
	 * Reads the cached JSON and handles it by requestType ("Load", "Reload" or "BReload", case
	 * ignored), then always sends the network request, setting this screen's handler on the shared
	 * connection first.
	 */
	private void requestToGetBanners(String requestType){
		ALCUtils.debugLog(LOGID, "requestToGetBanners() - "+requestType);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.BANNERS_JSON());
		if(cacheResponse != null){
			isCacheBannersJsonFileExists = true;
		}else{
			isCacheBannersJsonFileExists = false;
		}
		
		if(requestType.equalsIgnoreCase("Load")) {
			if(isCacheBannersJsonFileExists){
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				// A cached copy that parses is shown right away, and the network request below still runs.
				BannerInfo bannerInfo = getJSONResponseParseHandler().parseBannerResponse(cacheResponse);
				if(bannerInfo != null){
					updateBannerInfo("", bannerInfo, true);
				}
			}
		}else if(requestType.equalsIgnoreCase("Reload")) {
		
		}else if(requestType.equalsIgnoreCase("BReload")) {
			// Treating the cache as absent makes the response always rebuild the pager, even when
			// versions match. This is what hides the loading view and restarts auto-scroll after a
			// reload that succeeds.
			isCacheBannersJsonFileExists = false;
		}

		getHttpConnection().setHandler(new BannersRequestHandler());
		// The URL is the API base followed by v2/banners.php, with the restaurant id as the rid
		// parameter.
		getHttpConnection().get(String.format("%sv2/banners.php?rid=%s",ALCSettings.getApiURL(),GlobalVariables.getInstance().getRestaurantId()));
	}
	
	/**
	 * mResponse is used only for network data, which is written to the cache file before the pager
	 * is rebuilt; cached data is passed with an empty string.
	 */
	private void updateBannerInfo(String mResponse , BannerInfo bannerInfo , boolean isFromCache){
		ALCUtils.debugLog(LOGID, "updateBannerInfo()");
		if(!isFromCache) {
			FileLoader.cacheJSONResponseAsFile(mResponse, FileCache.BANNERS_JSON());
		}
				
		String bgImageUrl = bannerInfo.getBgImageUrl();
		if(bgImageUrl != null && bgImageUrl.length() > 0){
			/*Background Image is Available*/
			String bgImageName = String.format("banner%s_%s.png", "99999",bannerInfo.getBgImageDate());
			backgroundImage.setTag(bgImageName);
			
			ImageLoader.getInstance().setDefaultStub(-1);
			ImageLoader.getInstance().DisplayImage(bgImageUrl, this, backgroundImage, bgImageName, new SimpleImageLoadingListener());
		}
					
		setBannerAdapterToViewPager(bannerInfo.getBannerList());
	}

	/**
	 * Reads the connection's status from message.what: 0 marks loading started, 1 and 3 end
	 * loading with a toast, and 2 carries the response string in message.obj.
	 */
	private class BannersRequestHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				isLoading = true;
				break;
				
			case 1:
				isLoading = false;
				showToastMessage(3);
				break;
				
			case 2:
				String serverResponse = (String)message.obj;

				ALCUtils.debugLog(LOGID,"---Banners:---\n" + serverResponse +"\n---End---");
				
				BannerInfo bannerInfo = getJSONResponseParseHandler().parseBannerResponse(serverResponse);
				if(bannerInfo != null) { 
					// With a cache present, the pager is rebuilt only when the server version
					// differs; an equal version keeps the pager already built from the cache.
					if (isCacheBannersJsonFileExists) {
						if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse,cacheResponse)){/*Cross-check versions*/
							ALCUtils.debugLog(LOGID, "--Both version are not same--");
							updateBannerInfo(serverResponse , bannerInfo , false);
						}else{													
							ALCUtils.debugLog(LOGID, "--Both version are same--");
							try {
								// A 20 pixel fake drag nudges the pager, which drives
								// onPageScrolled so the visible pages are rescaled without a
								// rebuild; a failure, for example when the drag could not begin,
								// is only logged.
								mViewPager.beginFakeDrag();
								mViewPager.fakeDragBy(20f);
								mViewPager.endFakeDrag();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						ALCUtils.debugLog(LOGID, "--File doesn't exits in cache--");
						updateBannerInfo(serverResponse , bannerInfo , false);
					}
				}else{
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}	
				isLoading = false;
				break;
				
			case 3:
				isLoading = false;
				showToastMessage(2);
				break;
			}
			// A reload that failed or got invalid data rebuilds nothing, so its loading view is
			// hidden and auto-scroll restarted here.
			if(isComingFromReload && !isLoading){
				loadingView.setVisibility(View.GONE);
				startViewPagerAutoScroll();
				isComingFromReload = false;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
			
	}

	@Override
	public void onPageSelected(int position) {
		
	}
	
	/**
	 * When zooming out one page, the current page scale goes from
	 * ONE to SMALL , and the next page goes from SMALL to ONE .
	 * 
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		// Nothing is scaled at position 0 or for an offset outside 0 to 1.
		if ((position == 0) || (positionOffset < 0.0f) || (positionOffset > 1.0f)) {
			/*The current page and the next page is not zoom*/
			return;
		}

		// When a neighbour's view cannot be found, the last found layout is kept and scaled
		// instead. A layout not found at all (no page view yet) is not scaled.
		if (getRootView(position - 1) != null){
			previousPageLayout = getRootView(position - 1);
		}

		currentPageLayout = getRootView(position);
		
		if (getRootView(position + 1) != null){
		    nextPageLayout = getRootView(position + 1);
		}

		// At offset 0.5 the current page gets 1.0 - 0.15 = 0.85 and the neighbours 0.7 + 0.15 =
		// 0.85; at offset 1 the current page is at 0.7 and the next at full size.
		if (previousPageLayout != null)
			previousPageLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
		if (currentPageLayout != null)
			currentPageLayout.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
		if (nextPageLayout != null)
			nextPageLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
	}

	/**
	 * Finds the page through instantiateItem, which for a FragmentStatePagerAdapter returns the
	 * fragment already held for that position or builds one; any exception, such as a fragment
	 * with no view yet, yields null.
	 */
	private PageLinearLayout getRootView(int position) {
		PageLinearLayout pageLinearLayout = null;
		try {
			BannerPageFragment pageFragment = ((BannerPageFragment) mViewPager.getAdapter().instantiateItem(mViewPager, position));
			pageLinearLayout = (PageLinearLayout) pageFragment.getView().findViewById(ALCUtils.getResourceId("id", "root"));		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return pageLinearLayout;
	}
	
	/**
	 * Does nothing while a request is in flight; otherwise stops auto-scroll, shows the loading
	 * view and forces a full rebuild, and auto-scroll restarts when the result arrives.
	 */
	private void onReloadClick(){
		if(isLoading)
			return;

		stopViewPagerAutoScroll();
		
		loadingView.setVisibility(View.VISIBLE);
		isComingFromReload = true;
		requestToGetBanners("BReload");
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
	}
	
	private void startViewPagerAutoScroll(){
		ALCUtils.debugLog(LOGID, "startViewPagerAutoScroll()");
		// Waits a full ANIM_VIEWPAGER_DELAY before the first move.
		handler.removeCallbacks(mAutoScrollViewPager);
		handler.postDelayed(mAutoScrollViewPager, ANIM_VIEWPAGER_DELAY);
	}
	
	private void stopViewPagerAutoScroll(){
		ALCUtils.debugLog(LOGID, "stopViewPagerAutoScroll()");
		if(handler != null){
			handler.removeCallbacks(mAutoScrollViewPager);
		}
	}
		
	/**
	 * Stops auto-scroll at once and restarts it when the five second timer ends; the one-second
	 * ticks do nothing.
	 */
	private void startPauseCounter(){
		ALCUtils.debugLog(LOGID, "startPauseCounter()");
		stopViewPagerAutoScroll();
		mCountDownTimer = new CountDownTimer(PAUSE_AUTO_SCROLL_INTERVAL,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				startViewPagerAutoScroll();
			}
		}.start();
	}
	
	private void stopPauseCounter(){
		ALCUtils.debugLog(LOGID, "stopPauseCounter()");
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
		stopViewPagerAutoScroll();
		stopPauseCounter();
		// Saves the index of the last banner the adapter built, which setBannerAdapterToViewPager
		// reads back.
		GlobalVariables.getInstance().setBannerCurrentPage(currentPage);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		startViewPagerAutoScroll();

		setHeaderButtons();
		
		// An adapter with pages means banners are already shown, so the cache is not shown again;
		// otherwise "Load" shows any cached copy first.
		if(mBannersPageAdapter != null && mBannersPageAdapter.getCount() > 0){
			requestToGetBanners("Reload");
		}else{
			requestToGetBanners("Load");
		}
	}
}
