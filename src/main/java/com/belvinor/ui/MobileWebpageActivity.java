/*
 * Shows a web page in a WebView whose address is parsed from a server JSON response, and keeps
 * that response in a per-tab cache file. onResume calls requestToGetMobileWebpageLink, which shows
 * the cached link at once for a "Load" request when a cache file exists, and then always asks the
 * server. MobileWebpageLinkHandler receives the reply and loads and caches the server link only
 * when there is no cache or the link differs from the cached one. WebView history is written to a
 * Bundle on pause and when state is saved; setupViews restores it, and onResume then skips the
 * request. Header buttons drive reload, back and forward.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

/**
 * The lint warning covers the inner MobileWebpageLinkHandler, which is not static and so holds
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class MobileWebpageActivity extends BaseActivity{

	private final String LOGID = MobileWebpageActivity.class.getSimpleName();
	/**
	 * Built in onCreate as the json_mobile_webpage string resource followed by the site number and
	 * ".json"; for tab type "Mobile Website 2" that is the resource string, then "2.json", so each
	 * numbered site gets its own file.
	 */
	private String CACHE_MOBILE_WEBPAGE_JSON;

	/**
	 * Raw cached JSON, re-read on every request; the handler parses it again to compare links with
	 * the server reply.
	 */
	private String cacheResponse; 
	/**
	 * Set on each request; onResume uses it to pick "Reload" or "Load", and the handler uses it to
	 * decide whether to show the loading view and whether a server link needs comparing.
	 */
	private boolean isCacheMobileWebpageJsonFileExists = false;

	private WebView mWebView = null;
	private LinearLayout mLoadingView = null;
	private AlertDialog mAlertDialog;
	/**
	 * Filled with the WebView state on every pause; setupViews reads it only when there is no
	 * saved instance state.
	 */
	private Bundle webviewBundle = null;

	/**
	 * Set only in setupViews, so for this instance it stays true once history was restored, and
	 * onResume then never fetches the link.
	 */
	private boolean isRestoringFromPreviousState = false;


	///////////////////////////////////////////////////////////////////////////////////////////////

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Must be set before any request, since requestToGetMobileWebpageLink reads and writes
		// this file; it needs the intent's TAB_TYPE extra.
		CACHE_MOBILE_WEBPAGE_JSON = getCacheJSONFileName();

		// The layout has to be in place before setupViews looks up the WebView and loading view.
		addActivityLayout("activity_aboutus");
		setupViews(savedInstanceState);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupViews(Bundle savedInstanceState){

		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mWebView = (WebView)findViewById(ALCUtils.getResourceId("id", "detail_webview"));	
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			// URLs starting with "http" are loaded in this WebView and false is returned; other
			// schemes, such as "tel:" or "mailto:", go to the system as ACTION_VIEW and true stops
			// the WebView from loading them.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isFinish = false;
				ALCUtils.debugLog(LOGID, "URL: "+ url);

				if(url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					isFinish = false;
				}else {
					// On return from the external app, onResume sees this flag, clears it and
					// skips the request, so the current page is kept.
					GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
					GlobalVariables.IS_COMING_FROM_DETAIL_VIEW =true;
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(i); 	
					} catch (ActivityNotFoundException e) {
						// No installed app opens this scheme: the link does nothing.
					}
					isFinish = true;				
				}
				return isFinish;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingView(true);
			}

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				showLoadingView(false);
			}  

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadingView(false);
				showToastMessage("Unable to load moblie web page");
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			// Keeps the loading view up until progress reaches 100, alongside the start and finish
			// callbacks.
			public void onProgressChanged(WebView view, int progress) {     	

				if(progress < 100) {		  
					showLoadingView(true);
				}else{
					showLoadingView(false);
				}
			}
		});

		// Saved instance state wins over webviewBundle; either one marks the screen as restored so
		// onResume leaves the page alone.
		if(savedInstanceState != null){		
			ALCUtils.debugLog(LOGID, "savedInstanceState != null");

			if(mWebView != null)
				mWebView.restoreState(savedInstanceState);

			isRestoringFromPreviousState = true;
		}
		else if(webviewBundle!= null){		
			ALCUtils.debugLog(LOGID, "webviewBundle != null");

			mWebView.restoreState(webviewBundle);
			isRestoringFromPreviousState = true;
		}else{
			isRestoringFromPreviousState = false;
		}		
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");

		if(mWebView != null)
			mWebView.saveState(outState);

		super.onSaveInstanceState(outState);		
	}

	/**
	 * Runs on every onResume; hides the header image and wires three header buttons to
	 * reloadWebView, goBackWebView and goForwardWebView.
	 */
	private void setHeaderButtons(){

		getHeaderImage().setVisibility(View.GONE);


		ImageButton mWebReloadButton = getHeaderRightBtn1(40, 31);
		mWebReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
		mWebReloadButton.setVisibility(View.VISIBLE);
		mWebReloadButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				reloadWebView();
			}
		});


		ImageButton mWebBackButton = getHeaderRightBtn3(37, 37);
		mWebBackButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_back"));
		mWebBackButton.setVisibility(View.VISIBLE);
		mWebBackButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				goBackWebView();
			}
		});

		ImageButton mWebForwardButton = getHeaderRightBtn2(37, 37);
		mWebForwardButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_forward"));
		mWebForwardButton.setVisibility(View.VISIBLE);
		mWebForwardButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				goForwardWebView();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////

	private void requestToGetMobileWebpageLink(String requestType){
		// Steps: read the cache, act on the request type, then always send the server GET whose
		// result reaches MobileWebpageLinkHandler. "BReload" clears the cache flag so the handler
		// treats the reply as new: it shows the loading view, loads the link and rewrites the
		// cache. "Reload" keeps the flag, so the server link loads only when it differs from the
		// cached one.
		ALCUtils.debugLog(LOGID, "requestToGetMobileWebpageLink() "+ requestType);

		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_MOBILE_WEBPAGE_JSON);
		if(cacheResponse!= null){
			isCacheMobileWebpageJsonFileExists = true;
		}else{
			isCacheMobileWebpageJsonFileExists = false;
		}

		if(requestType.equalsIgnoreCase("Load")){

			// Load from cache if cache exist
			if(isCacheMobileWebpageJsonFileExists){
				ALCUtils.debugLog(LOGID,"--File Already Exits in Cache--");
				loadWebViewWithMobileWebpage(getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(cacheResponse));
			}
		}
		else if(requestType.equalsIgnoreCase("BReload")){
			ALCUtils.debugLog(LOGID,"---Force Reload--");
			isCacheMobileWebpageJsonFileExists = false;
		}
		else if(requestType.equalsIgnoreCase("Reload")){
			//Do Nothing
		}

		// The handler must be set before the GET so this request's messages come to
		// MobileWebpageLinkHandler.
		getHttpConnection().setHandler(new MobileWebpageLinkHandler());

		String mwNo = getMobileWebsiteNo();
		// With tab type "Mobile Website 2" the URL ends "mobile_website.php?rid=<restaurant
		// id>&no=2"; without a number the no parameter is left off.
		if(mwNo.length() > 0){
			getHttpConnection().get(String.format("%sv2/mobile_website.php?rid=%s&no=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), mwNo));
		}else{
			getHttpConnection().get(String.format("%sv2/mobile_website.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
		}
	}

	///////////////////////////////////////////////////////////////////////////////

	private void loadWebViewWithMobileWebpage(String mMobileWebURL){
		// Hides the loading view first; the URL is loaded only when the connection check passes,
		// otherwise a toast is shown.
		ALCUtils.debugLog(LOGID, "loadWebViewWithMobileWebpage()");

		showLoadingView(false);
		if(ALCUtils.checkConnection(this)){
			try{
				mWebView.loadUrl(mMobileWebURL);
			}catch(NullPointerException e){			
			}
		}else{
			showToastMessage(2);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public void reloadWebView(){			

		// A back history means the user has navigated past the first page, so that page is
		// reloaded; on the first page the link is fetched again, and "BReload" forces it to load
		// and be re-cached.
		if(mWebView.canGoBack()){
			mWebView.reload(); 
		}else{

			requestToGetMobileWebpageLink("BReload");
		}		

		// Logs a "Reload" analytics event under the tab's name from the intent.
		GAUtils.trackEvent(getIntent().getStringExtra(NavigationUtils.TAB_NAME), "Reload");
	}

	public void goForwardWebView(){

		// Moves only when history allows it and the network is available; with no history nothing
		// happens.
		if(mWebView.canGoForward()){
			if(ALCUtils.isNetworkConnectivityAvailable(this)){
				mWebView.goForward();
			}else{
				showToastMessage(2);
			}
		}
	}

	public void goBackWebView(){

		// Same rule as goForwardWebView, applied to back history.
		if(mWebView.canGoBack()){
			if(ALCUtils.isNetworkConnectivityAvailable(this)){
				mWebView.goBack();
			}else{
				showToastMessage(2);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	private String getCacheJSONFileName(){
		String fileName = this.getResources().getString(ALCUtils.getResourceId("string", "json_mobile_webpage"));
		return new StringBuilder().append(fileName).append(getMobileWebsiteNo()).append(".json").toString();
	}

	private String getMobileWebsiteNo(){
		// Splits TAB_TYPE on single spaces and returns the third word only when there are exactly
		// three: "Mobile Website 3" gives "3", "Mobile Website" gives "".
		String[] tabTypeWords = getIntent().getStringExtra(NavigationUtils.TAB_TYPE).split(" ");
		return (tabTypeWords.length == 3) ? tabTypeWords[2] : "";
	}

	///////////////////////////////////////////////////////////////////////////////////////////////


	public void showLoadingView(boolean visibility){
		showView(mLoadingView, visibility);
	}


	private void showView(View v, boolean visibility){
		v.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public void onResume(){
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		setHeaderButtons();
		// A restored screen skips this block. Returning from an external link clears the flag and
		// skips the request. Otherwise "Reload" is used when an earlier request in this instance
		// found a cache, else "Load"; the first resume always takes "Load".
		if(!isRestoringFromPreviousState){

			if(!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT){

				if(isCacheMobileWebpageJsonFileExists){
					requestToGetMobileWebpageLink("Reload");
				}else{
					requestToGetMobileWebpageLink("Load");
				}
			}else{
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
			}	
		}

		mWebView.setVisibility(View.VISIBLE);
	}

	public void onPause(){
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");

		// A fresh Bundle each pause, so only the latest state is kept.
		webviewBundle = new Bundle();
		mWebView.saveState(webviewBundle);

		// Closes an open invalid-link alert so it is not left showing once the activity pauses.
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////


	private void displayAlert_Positive(int msgResourceID) {

		// The dialog is kept in mAlertDialog so onPause can dismiss it; OK just cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msgResourceID)
		.setPositiveButton(ALCUtils.getResourceId("string","button_ok"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////



	/////////////////////////////////////////////////////////////////////////////////////////////

	private class MobileWebpageLinkHandler extends Handler{

		// message.what: 0 = started, 1 = error, 2 = succeeded, 3 = no network
		public void handleMessage(Message message){
			switch(message.what){

			case 0:{
				// With a cache the cached page is already shown, so the loading view appears only
				// when there is none.
				if(!isCacheMobileWebpageJsonFileExists)
					showLoadingView(true);
				break;
			}

			case 1:{
				showLoadingView(false);
				showToastMessage(3);
				break;				
			}

			case 2:{
				String serverResponse = (String)message.obj;
				ALCUtils.debugLog(LOGID, "---MW ---\n"+ serverResponse +"\n---End---");

				String serverMWLink = getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(serverResponse);
				// An empty or missing link from the server raises an alert instead of loading.
				if(serverMWLink == null || serverMWLink.length() <= 0){
					displayAlert_Positive(ALCUtils.getResourceId("string", "invaild_web_url"));
					showLoadingView(false);
					// Neither cached nor loaded: the page shown stays.
					break;
				}

				if(isCacheMobileWebpageJsonFileExists){

					String cacheMWLink = getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(cacheResponse);
					// Same link: nothing is loaded and the cache file is not rewritten, so the
					// page from cache stays.
					if(cacheMWLink.equalsIgnoreCase(serverMWLink)){
						ALCUtils.debugLog(LOGID, "---Both RSSLinks are Same---");

					}else{
						ALCUtils.debugLog(LOGID, "---Both RSSLinks are different---");

						// Changed link: the new page is shown and the cache replaced with the
						// server reply.
						loadWebViewWithMobileWebpage(serverMWLink);
						FileLoader.cacheJSONResponseAsFile(serverResponse,CACHE_MOBILE_WEBPAGE_JSON);
					}
				}else{
					ALCUtils.debugLog(LOGID, "---Cache don't exits ---");
					FileLoader.cacheJSONResponseAsFile(serverResponse,CACHE_MOBILE_WEBPAGE_JSON);
					loadWebViewWithMobileWebpage(serverMWLink);
				}
				break;
			}

			case 3:{
				showLoadingView(false);
				showToastMessage(2);
				break;
			}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

}
