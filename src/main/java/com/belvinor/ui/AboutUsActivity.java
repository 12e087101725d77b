/*
 * Shows a restaurant's about-us page in a WebView: any cached HTML copy is shown at once, and the
 * server is then checked for a newer one. onCreate reads the cached JSON and loads the cached page
 * if there is one, then requests the about-us JSON. The JSON handler compares the reply's version
 * with the cached one. When they differ, or nothing is cached, it stores the reply and fetches the
 * page at its URL. The page handler fills colour and font placeholders, writes the HTML to the
 * cache and loads that file. isCacheAboutusHtmlFileExists is shared by both handlers and the
 * reload button, and it decides whether failures stay silent or raise a toast.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.AboutUs;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

@SuppressLint({"HandlerLeak", "NewApi", "SetJavaScriptEnabled"})
public class AboutUsActivity extends BaseActivity {
    private final String LOGID = AboutUsActivity.class.getSimpleName();
    // Raw cached about-us JSON. It is assigned only in initCacheInfoIfAny, so it is not refreshed
    // after a newer reply is cached, and it is null-checked before the version comparison.
    private String cacheResponse;
    // Toasted by the WebView client when a page load fails, whether the page came from the cache
    // or not.
    private String errorMessage = "Unable to load page";
    private WebView mWebView = null;
    private LinearLayout mLoadingView = null;
    private boolean isCacheAboutusHtmlFileExists = false; // about us data available in cache or not 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addActivityLayout("activity_aboutus");

        setupViews();
        // Must run before the request so that the cache flag and cacheResponse are set before any
        // handler reply reads them. It also puts the cached page on screen before the network
        // answers.
        initCacheInfoIfAny(); // check the cache status
        setHeaderButtons();
        requestToGetAboutusForRestaurantID();
    }
    
    private void setupViews(){
        mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
        
        mWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        
        // These overrides tie the shared loading view to each WebView load, cached file loads
        // included. A page that finishes hides the spinner even if a request is still pending.
        mWebView.setWebViewClient(new DetailWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingView(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoadingView(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showLoadingView(false);
                showToastMessage(errorMessage);
            }
            
        });
    }
    
    private void setHeaderButtons() {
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
    
    private void initCacheInfoIfAny(){
        // The spinner stays up until onPageFinished or a handler hides it. With no cached page,
        // only the JSON and page handlers can hide it.
        showLoadingView(true);
        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_JSON());
        // Only the HTML file sets the flag. A cached JSON without its page counts as no cache,
        // which makes the next reply fetch the page.
        if(FileLoader.isFileAvailable(FileCache.ABOUTUS_HTML())){
            isCacheAboutusHtmlFileExists = true; // about us data exists
        }
        else {
            isCacheAboutusHtmlFileExists = false;
        }
        
        if(isCacheAboutusHtmlFileExists){
            ALCUtils.debugLog(LOGID, "---Loading from cache---");
            loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
        }
    }

    private void requestToGetAboutusForRestaurantID() {
        ALCUtils.debugLog(LOGID, "requestToGetAboutusForRestaurantID()");
        // The shared connection gets a new handler on every call, so a reload replaces the handler
        // object before the new GET.
        getHttpConnection().setHandler(new AboutusRequestHandler());
        // The URL is the API base, then v2/aboutus.php?rid= and the current restaurant id.
        getHttpConnection().get(String.format("%sv2/aboutus.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
    }

    private void requestToGetAboutusHtml(String htmlLink) {
        // A separate connection keeps the page handler from replacing the JSON handler on the
        // shared connection.
        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new AboutusHtmlRequestHandler());
        httpConnection.get(htmlLink);
    }

    // The JSON is cached before the page is fetched, and deleted again if that fetch fails, so the
    // next reply fetches the page anew. getAboutURL() must not be null. An empty URL writes a blank
    // page in the background colour and shows it instead of fetching.
    private void updateAboutusInfo(AboutUs aboutUs, String serverResponse) {
        FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.ABOUTUS_JSON()); // save latest about us json as a file in cache directory
        if(aboutUs.getAboutURL().length()>0){
            requestToGetAboutusHtml(aboutUs.getAboutURL()); // get compelete page from server
        }
        else {
            ALCUtils.debugLog(LOGID, "---No Aboutus url---");
            FileLoader.cacheJSONResponseAsFile(String.format("<html><body bgcolor=\"%s\"></body></html>", ALCUtils.getColorString(ALCSettings.BG_COLOR)), FileCache.ABOUTUS_HTML());
            loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
            showLoadingView(false);
        }
    }
    
    private void updateHtmlFontColorAndLoadIntoWebview(String htmlContent){
        ALCUtils.debugLog(LOGID, "updateHtmlFontColorAndLoadIntoWebview()");
        
        // String.replace swaps every occurrence. A placeholder that is missing from the server
        // HTML leaves the page unchanged for that value.
        htmlContent = htmlContent.replace("%BodyBGColor%", ALCUtils.getColorString(ALCSettings.BG_COLOR));
        htmlContent = htmlContent.replace("%BodyFontColor%", ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR));
        htmlContent = htmlContent.replace("%BodyFont%", "file:///android_res/raw/" + ALCSettings.DESCRIPTION_FONT_FILE_NAME);
        // The page is written to the cache first and then loaded from that file, so this load and
        // later cached launches show the same bytes.
        FileLoader.cacheJSONResponseAsFile(htmlContent, FileCache.ABOUTUS_HTML());
        
        // Setting the flag makes later failures of this or a reloaded request silent, since a page
        // is now on screen.
        isCacheAboutusHtmlFileExists = true; // about us data now exists in cache
        showLoadingView(false);
        loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
    }
    
    private void loadWebViewWithUrl(String filePath) {
        try{
            // A failed load is only printed. The spinner is left to the WebView client or the
            // handlers.
            mWebView.loadUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReloadClick(){
        showLoadingView(true);
        // Clearing the flag makes the JSON handler skip the version check and always refetch the
        // page. Failures now toast even while an old page is still shown.
        isCacheAboutusHtmlFileExists = false;
        requestToGetAboutusForRestaurantID();
        GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
    }
    
    public void showLoadingView(boolean visibility){
        showView(mLoadingView, visibility);
    }
    
    private void showView(View v, boolean visibility){
        // GONE removes the view from layout rather than leaving a blank space.
        v.setVisibility(visibility ? View.VISIBLE : View.GONE);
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
    }

    // 1 and 3 hide the spinner, delete the JSON cached ahead of the page and toast only when no
    // page is cached. 2 carries the page HTML as a String. There is no case 0, because the spinner
    // is already showing.
    private class AboutusHtmlRequestHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                showLoadingView(false);
                FileLoader.deleteCacheJSONFile(FileCache.ABOUTUS_JSON());
                if(!isCacheAboutusHtmlFileExists){ // display error only when data doesn't exist in cache
                    showToastMessage(4);
                }
                break;

            case 2:
                // For a successful fetch, the page HTML arrives raw in message.obj. Placeholders
                // are filled before it is cached.
                String serverResponse = (String) message.obj;
                updateHtmlFontColorAndLoadIntoWebview(serverResponse);
                
                break;

            case 3:
                showLoadingView(false);
                FileLoader.deleteCacheJSONFile(FileCache.ABOUTUS_JSON());
                if(!isCacheAboutusHtmlFileExists){ // display error only when data doesn't exist in cache
                    showToastMessage(2);
                }
                break;

            default:
                break;
            }
        }
    }

    private class AboutusRequestHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 0:
                // On the start message the spinner is shown only when no cached page is displayed,
                // so a cached page is not covered.
                if(!isCacheAboutusHtmlFileExists)
                    showLoadingView(true);
                break;

            case 1:
                // Unlike the page handler, a failure here leaves the cached JSON in place.
                showLoadingView(false);
                if(!isCacheAboutusHtmlFileExists){ // display error only when data doesn't exist in cache
                    showToastMessage(4);
                }
                break;

            case 2:
                String serverResponse = (String) message.obj;
                ALCUtils.debugLog(LOGID, "---About Us---\n" + serverResponse + "\n---End---");
                
                // A reply that doesn't parse yields null and is handled below without a toast or
                // hiding the spinner.
                AboutUs serverAboutus = getJSONResponseParseHandler().parseAboutResponse(serverResponse); // parse response and get About us obj
                // The version check needs both a cached page and cached JSON. Otherwise the else
                // branch always refreshes.
                if(isCacheAboutusHtmlFileExists && cacheResponse != null){
                    AboutUs cacheAboutus = getJSONResponseParseHandler().parseAboutResponse(cacheResponse); // parse response and get About us obj
                    if(serverAboutus != null) {
                        // A cached reply that no longer parses counts as an old version.
                        if(cacheAboutus == null || !cacheAboutus.getVersion().equalsIgnoreCase(serverAboutus.getVersion())){
                            ALCUtils.debugLog(LOGID, "---Both version's are not same---");
                            updateAboutusInfo(serverAboutus, serverResponse);
                        }
                        else {
                            // The cached page loaded in initCacheInfoIfAny stays on screen, and
                            // its onPageFinished hides the spinner.
                            ALCUtils.debugLog(LOGID, "---Both version's are same---");
                        }
                    }
                    else {
                        ALCUtils.debugLog(LOGID, "---About us response error---");
                    }
                }
                else {
                    ALCUtils.debugLog(LOGID, "---File not exits in cache---");
                    if(serverAboutus != null){
                        updateAboutusInfo(serverAboutus, serverResponse);
                    }
                    else {
                        ALCUtils.debugLog(LOGID, "---About us response error---");
                    }
                }
                break;

            case 3:
                showLoadingView(false);
                if(!isCacheAboutusHtmlFileExists){ // display error only when data doesn't exist in cache
                    showToastMessage(2);
                }
                break;

            default:
                break;
            }
        }
    }
}
