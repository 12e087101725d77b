package com.belvinor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

public class DetailWebViewClient extends WebViewClient{
	
	private final String LOGID = DetailWebViewClient.class.getSimpleName();
	private Activity activity;
	private ShareContactUtils mShareContactUtils;
	
	public DetailWebViewClient(Activity activity){
		this.activity = activity; 
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ALCUtils.debugLog(LOGID,"shouldOverrideUrlLoading()");
		ALCUtils.debugLog(LOGID,"URL :"+url);
		// Set for every intercepted link, whatever its type.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;	
		mShareContactUtils = new ShareContactUtils(activity);
		String viewURL = url;
		if(viewURL.startsWith("file:///android_res/raw/")){
			viewURL = viewURL.substring(("file:///android_res/raw/").length());
		}
		if(viewURL.startsWith("mailto")){
			// Keeps everything after the first colon as the address; the other email fields are
			// left empty.
			viewURL = viewURL.substring(viewURL.indexOf(':')+1);
			mShareContactUtils.openEmailView(viewURL,"","","","");
		}else if(viewURL.startsWith("tel")){
			// "tel://5550100" and "tel:5550100" both give the number alone.
			viewURL = viewURL.substring(viewURL.indexOf(':')+1).replaceFirst("^//", "");
			mShareContactUtils.openPhoneDialer(viewURL);
        } else if(viewURL.startsWith("inapp://gallery")){
        	((WPArticleDetailActivity)activity).onGalleryClick();
        }else if(viewURL.startsWith("inapp://comments")){
        	((WPArticleDetailActivity)activity).onViewCommentsClick();
        }else if(viewURL.startsWith("inapp://openCalendar")){
        	((EventDetailActivity)activity).onLinkSaveInCalendarClick();
        }else if(viewURL.startsWith("inapp://openMapEvent")){
        	((EventDetailActivity)activity).onLinkOpenMapClick();
        }else{
        	if(viewURL.startsWith("media")){
    			viewURL = viewURL.substring(viewURL.indexOf(':')+1);
    		}
        	if (viewURL.contains("www.youtube.com")) {
    			String videoId = ALCUtils.parseYoutubeVideoId(viewURL);
    			ALCUtils.debugLog(LOGID,"videoId : "+videoId);
    			try {
    				// Opens the video through the vnd.youtube scheme. When no app handles it, the
    				// video's page opens in the in-app browser instead.
    				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube:" + videoId));
    				intent.putExtra("VIDEO_ID", videoId);
    				activity.startActivity(intent);
    			} catch (ActivityNotFoundException e) {
    				ALCUtils.debugLog(LOGID,"ActivityNotFoundException");
    				launchWebViewWithURL(viewURL);
    			}
    		}else{
    			launchWebViewWithURL(viewURL);
    		}
        }
		// Returned for every link, including the asset URL that launchWebViewWithURL skips, so
		// such a link does nothing.
		return true;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		ALCUtils.debugLog(LOGID,"Resource: " + url);
		super.onLoadResource(view, url);
	}
	
	private void launchWebViewWithURL(String url){
		ALCUtils.debugLog(LOGID,"launchWebViewWithURL :"+url);
		if(!url.equalsIgnoreCase("file:///android_asset/webkit/")) {
			final Intent detailWebViewIntent = new Intent(activity, DetailsWebViewActivity.class);
			detailWebViewIntent.putExtra("launch_url", url);
			detailWebViewIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL);
			detailWebViewIntent.putExtra("launch_type", DetailsWebViewActivity.OTHER);
			activity.startActivity(detailWebViewIntent);
		}
	}
}
