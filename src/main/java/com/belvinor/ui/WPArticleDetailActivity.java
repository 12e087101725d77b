/*
 * Shows one article's details in a web view. The article comes from GlobalVariables, or from the
 * saved Bundle when the activity is recreated. Full details are fetched over HTTP into
 * ArticleDetailHandler, which merges them into mArticle, builds HTML fragments for title, date,
 * description, comments and gallery, fills them into a template, writes the page to a cached file
 * and loads that file. Reload, share, comments and gallery actions all read the same mArticle
 * field, so it must stay non-null. onSaveInstanceState and onRestorePreviousState must use the
 * same bundle keys.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Article;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareContactUtils;

/**
 * Silences the lint warning raised by the non-static inner Handler subclass ArticleDetailHandler,
 * which keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WPArticleDetailActivity extends BaseWebViewActivity{
	
	private final String LOGID = WPArticleDetailActivity.class.getSimpleName();
	private Article mArticle;
	
	private final String SHARE_EMAIL_BODY = "Hi, <br><br>Just been reading this article on the '%s' app.<br><br>I thought you might be interested to read it too.<br><br>%s";
	private final String SHARE_EMAIL_SUB = "%s app - %s ";
	private final String SHARE_SMS_BODY = "Check out this article !!\n%s";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because it sets mArticle and isRestoringPreviousState, which the branch
		// below and every click handler depend on.
		onRestorePreviousState(savedInstanceState);
		
		showLoadingView(true);
		
		// A recreated activity rebuilds the page from the saved article without a new network
		// request; a fresh start waits for the handler to build it.
		if(isRestoringPreviousState) {
			setupDataIntoTags();	
			updateWebViewWithArticlesData();
		}else {
		requestToGetArticlesDetail();
		}
		
		showReloadButton(true);
		showHeaderShareButton(true);
	}
	
	/**
	 * These fragments start empty so the template can be formatted before details arrive;
	 * mGalleryTag stays empty when the article has no gallery images.
	 */
	private String mTitleTag = ""  ,
				   mDescriptionTag = "", 
				   mDateTag = "",
				   mCommentsTag = "",
				   mGalleryTag = "";
	private boolean isRestoringPreviousState = false;
	
	
	
	/**
	 * Called when activity is created on Orientation change or killed by the System
	 * 
	 * Recovers previous state from saved variable
	 */
	private void onRestorePreviousState(Bundle inState){
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		
		if(inState != null) {
			ALCUtils.debugLog(LOGID, "Restoring previous state");
			isRestoringPreviousState = true;
			
			//restore variables
			mArticle = inState.getParcelable("article");
			// The restored values are written back into the GlobalVariables singleton, because
			// other code reads it; requestToGetArticlesDetail, for example, takes the WPAPI from
			// there.
			GlobalVariables.getInstance().setSelectedArticle(mArticle);
			GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) inState.getParcelable("themeInfo"));
			GlobalVariables.getInstance().setWPAPIs((WPAPI) inState.getParcelable("wpAPI"));
			
			//update theme variables from app settings
			getJSONResponseParseHandler().updateThemeInfo();
			
		}else {
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			// On a fresh start the article must already have been selected in GlobalVariables
			// before this activity was launched.
			mArticle = GlobalVariables.getInstance().getSelectedArticle();
			isRestoringPreviousState = false;
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		
		// These keys must match the ones read back in onRestorePreviousState.
		outState.putParcelable("article", mArticle);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putParcelable("wpAPI", GlobalVariables.getInstance().getWPAPIs());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	
	
	private void requestToGetArticlesDetail() {
		ALCUtils.debugLog(LOGID, "requestToGetArticlesDetail()" + " ");
		
		final WPAPI api = GlobalVariables.getInstance().getWPAPIs() ;
		getHttpConnection().setHandler(new ArticleDetailHandler());
		// The server string and the detail path are joined, and the result is used as a format
		// pattern whose placeholder receives the article GUID, so any percent sign in either part
		// is also read as a format specifier. The response arrives in ArticleDetailHandler.
		getHttpConnection().get(String.format(api.getServer()+api.getArticleDetail(), mArticle.getGuid()));
	}
	
	
	
	private void setupDataIntoTags() {
		ALCUtils.debugLog(LOGID, "setupDataIntoTags()");
		
		// The font-family names titlefont and bodyfont rely on the template declaring them from
		// the two font file names passed in updateWebViewWithArticlesData.
		mTitleTag = String.format("<div style='font-family:titlefont; color:%s; font-size:20px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
				mArticle.getTitle());
		
		mDescriptionTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
				mArticle.getDescription());
		
		String dateStr = DateUtils.systemFormatDateTime(mArticle.getPubDate(), "yyyy-MM-dd HH:mm");
		
		mDateTag = String.format("<div style='font-family:Helvetica; font-size:10px; color:%s;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
				dateStr);
		
		// The gallery list must be non-null here, or this throws before any tag is built.
		int galleryCount = mArticle.getGalleryImageList().size();
		int commentCount = mArticle.getCommentCount() ;

		
		// The comments button is always emitted, even as "Comments (0)", while the gallery button
		// appears only for a positive count; three images give "Gallery (3)".
		mCommentsTag = String.format("<a href='%s' data-role='button' data-mini='true'>Comments (%d)</a>", "inapp://comments", commentCount);
		
		if (galleryCount > 0) {
			mGalleryTag = String.format("<a href='%s' data-role='button' data-mini='true'>Gallery (%d)</a>", "inapp://gallery", galleryCount);
		}
		updateWebViewWithArticlesData();
	}
	
	private void updateWebViewWithArticlesData() {
		ALCUtils.debugLog(LOGID, "updateWebViewWithArticlesData()");
		
		// The template's placeholders must match this order: two font files, the background
		// colour, two "100%" values, then the five tags. A template with more placeholders than
		// arguments makes String.format throw.
		String finalStr = String.format(getTemplate("article_detail_template"),
			ALCSettings.TITLE_FONT_FILE_NAME,
			ALCSettings.DESCRIPTION_FONT_FILE_NAME,
			ALCUtils.getColorString(ALCSettings.BG_COLOR),
			"100%", 
			"100%",
			mTitleTag, 
			mDateTag,
			mDescriptionTag, 
			mCommentsTag, 
			mGalleryTag
		);
		
		// The page is written to one fixed file name that every rebuild overwrites, and onDestroy
		// deletes it.
		FileLoader.cacheJSONResponseAsFile(finalStr, ALCSettings.ARTICLE_TEMP_HTML);
		// A missing web view only skips loading the page.
		try{
		getWebView().loadUrl(FileLoader.getFilePath(ALCSettings.ARTICLE_TEMP_HTML));
		}catch (NullPointerException e) {
		}
	}
	
	
	
	/**
	 * Handler for ArticleDetailHtml service response.
	 * 
	 */
	private class ArticleDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Code 0 shows the spinner and code 2 carries the response body in msg.obj. Codes 1
			// and 3 hide the spinner and show toasts with ids 3 and 2.
			switch (msg.what) {
			case 0: {
				showLoadingView(true);
			}
				break;

			case 1: {
				showLoadingView(false);
				showToastMessage(3);
			}
				break;

			case 2: {
				String serverResponse = (String) msg.obj ; 
				ALCUtils.debugLog(LOGID, "---Article detail:---\n" + serverResponse + "\n---End---");
				
				// The parser merges the details into the current article. A null result is treated
				// as a format error, and mArticle is then taken back from GlobalVariables so later
				// clicks don't hit null.
				mArticle = WPArticlesParser.parseArticleDetails(serverResponse, mArticle);
				
				if(mArticle != null){
					setupDataIntoTags();
				}else{
					// The resource lookup may throw; the failure is only logged, and no toast is
					// shown.
					try {
						showToastMessage(getString(ALCUtils.getResourceId("string", "wp_article_format_error")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					mArticle = GlobalVariables.getInstance().getSelectedArticle();
				}
				showLoadingView(false);
			}
				break;

			case 3 : {
				showLoadingView(false);
				showToastMessage(2);
			}
				break;

			default:
				break;
			}
		}
	}
	
	
	@Override
	protected void onReloadClick() {
		showLoadingView(true);
		requestToGetArticlesDetail();
		
		// The tab name comes from the launching intent's "tab_name" extra and may be null.
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Reload");
	}
	
	
	@Override
	protected void onShareClick() {
		super.onShareClick();
		
		
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Share");
		
		ShareData shareData = new ShareData();
		// With an app name of X and a title of Y, the subject becomes "X app - Y " and the body
		// ends with the article's web link.
		String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils.getApplicationName(), mArticle.getWebLink());
		String mailSubject = String.format(SHARE_EMAIL_SUB, ALCUtils.getApplicationName(), mArticle.getTitle());
		String link =  mArticle.getWebLink();
		String smsBody = String.format(SHARE_SMS_BODY, mArticle.getWebLink());
		
		shareData.setTitle(mArticle.getTitle());
		shareData.setDescription(mArticle.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mailSubject);
		shareData.setMailTo("");
		// This path is empty when there is no thumbnail to attach.
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mArticle.getFeatureImageBig());
		shareData.setFbImageURL("");
		shareData.setFbShareType(1);
		shareData.setSmsBody(smsBody);		
		
		new ShareContactUtils(this, shareData).showShareOptionView(this, ShareContactUtils.SHARE_TYPE_COMMON);
		
	}
	
	
	private String getMailAttachmentFilePath() {
		String filePath = "";
		// A copy is tried only when the small feature image value is non-empty. GUID 42 gives the
		// name "article42_thumbnail.png", which is looked up in ImageLoader's bitmap location and
		// moved to the SD card; an empty result means no attachment.
		if (mArticle.getFeatureImageSmall().length() > 0) {
			String articleImageName = String.format("article%s_thumbnail.png",
					mArticle.getGuid());
			String sdFilePath = ImageLoader.getInstance()
					.moveFileToSDCard(
							ImageLoader
									.getInstance()
									.getBitmapLocation(
											"",
											articleImageName));
			if (sdFilePath.length() > 0) {
				filePath = sdFilePath;
			} else {
				filePath = "";
			}
		}
		return filePath;
	}

	
	
	
	public void onViewCommentsClick() {
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Comments");
		
		Intent commentIntent = new Intent(WPArticleDetailActivity.this,
				WPCommentsActivity.class);
		// The comments screen gets only the GUID and the forwarded tab name, not the article
		// object.
		commentIntent.putExtra("ARTICLE_ID_EXTRA", mArticle.getGuid());
		commentIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(commentIntent);
	}

	
	
	
	public void onGalleryClick() {
		// The image list goes through GlobalVariables, not the intent, and the pager opens at
		// image 0.
		if (mArticle.isGImagesAvailable()) {
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Gallery");
			GlobalVariables.getInstance().setArticleImageList(
					mArticle.getGalleryImageList());
			Intent mImageViewIntent = new Intent(
					WPArticleDetailActivity.this,
					ImagePagedActivity.class);
			
			mImageViewIntent.putExtra("SELECTED_IMAGE", 0);
			mImageViewIntent.putExtra("gallery_extra", 2);
			mImageViewIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
			startActivity(mImageViewIntent);
		} else {
			showToastMessage("Gallary Images are not available.");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// This static flag is set on every pause, including when the comments or gallery screen is
		// opened from here.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		
		//Clearing the cache when Activity is finishing
		ImageLoader.getInstance().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile(ALCSettings.ARTICLE_TEMP_HTML);
		try {
			getWebView().clearCache(true);
		} catch (Exception e) {}
		
	}
	
}
