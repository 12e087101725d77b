/*
 * Shows the detail page of one menu or directory item in a WebView and handles its actions:
 * favorite, share, cart, map and call. The item comes from GlobalVariables on a fresh start, or
 * from the saved Bundle after recreation, in which case the server request is skipped. Otherwise
 * the detail request's handler parses the response into the same SubMenu object, and the tag
 * builders turn its fields into HTML fragments held in fields. loadWebViewWithData puts those
 * fragments into a template, writes the result to a temp file and loads it. A missing detail image
 * is fetched on a separate connection, and its handler swaps the image into the loaded page.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.Facebook;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

import java.util.ArrayList;

/**
 * MenuDetailActivity is built to show the detailed info about the menu
 * 
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class MenuDetailActivity extends BaseWebViewActivity {

	private final String LOGID = MenuDetailActivity.class.getSimpleName();

	private Facebook mFacebook;
	// The item being shown. It is set only by onRestorePreviousState, filled in place by
	// parseMenuDetail, and stored itself (not a copy) into the favorites list by addToFavorites.
	private SubMenu mSelectedMenu;
	// The m*Tag fields hold HTML fragments for the template, and an empty string leaves that
	// section out. mImageTag is a CSS style string used as the image cell's background, not
	// markup.
	private String mTitleTag = "";
	private String mDescTag = "";
	private String mPriceTag = "";
	private String mSpecialPriceTag = "";
	private String mPhoneTag = "";
	private String mAddressTag = "";
	private String mImageTag = "";
	private String mVideoOverlayTag = "";
	// Local file path of the detail image once it is cached or downloaded. Only this path lets
	// getMailAttachmentFilePath attach an image when the item has no media URL.
	private String mOriginalImgPath = "";
	// True when the page was opened from the favorites list (intent extra "is_favorite"). It stays
	// fixed for the activity's life.
	private boolean fromFavorite = false;
	// Whether the item is in the saved favorites file right now. It is toggled by addToFavorites
	// and removeFromFavorites.
	private boolean isFavorite = false;
	// Set only when recreated from a saved Bundle, so onCreate can rebuild the page from the
	// parcelled item instead of calling the server again.
	private boolean isRestoringPreviousState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restore state when the activity is recreated with a saved state
		onRestorePreviousState(savedInstanceState);
		
		// check if we are coming from favorites
		fromFavorite = getIntent().getBooleanExtra("is_favorite", false);
		// This reads mSelectedMenu, so onRestorePreviousState must have set it first.
		// setHeaderButtons in onResume and updateDataIntoTags on a restore rely on both flags
		// being set here.
		isFavorite = FileLoader.isMenuInFavorites(mSelectedMenu.getMenuID());
		
		// set up activity
		showLoadingView(true);
		// On restore the parcelled item already holds the parsed detail, so the full tag builder
		// runs directly. It may still start a download if the preview image is not cached.
		if(isRestoringPreviousState){
			updateDataIntoTags();
			loadWebViewWithData();
			showLoadingView(false);
		} else {
			// The loading view stays on until MenuDetailRequestHandler receives one of its result
			// codes.
			requestToGetMenuDetailForRestaurantID();
		}
	}

	// Runs from onResume, so the header is set again every time the page comes to the front. For
	// example, after a favorite toggle, a later resume shows the button for the new isFavorite
	// value.
	private void setHeaderButtons(){
		showHeaderTitleImage(true);
		headerLeftSlideBtn.setEnabled(true);
		showHeaderShareButton(false);
		if (fromFavorite || isFavorite) {
			showActiveFavoriteButton(true);
		} else {
			showFavoriteButton(true);
		}
		showReloadButton(false);
		// The cart button is considered only on Menu and Favorite tabs, and is shown according to
		// the item's own isUsingCart flag.
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu") ||
				getIntent().getStringExtra("tab_type").equalsIgnoreCase("Favorite")){
			showCartButton(mSelectedMenu.isUsingCart());
		}
	}
	
	
	/**
	 * Request the Menu detail from server
	 */
	private void requestToGetMenuDetailForRestaurantID() {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");

		// The handler must be attached before get() so that this request's result messages reach
		// MenuDetailRequestHandler. For example, a Directory tab with menu ID 12 asks for mid=12
		// and type=directory.
		getHttpConnection().setHandler(new MenuDetailRequestHandler());
		getHttpConnection().get(
				String.format("%sv2/menu_detail.php?rid=%s&mid=%s&type=%s&api_ver=4",
						ALCSettings.getApiURL(),
						GlobalVariables.getInstance().getRestaurantId(),
						mSelectedMenu.getMenuID(), getAPIType()));
	}
	
	// Reads back the three values written by onSaveInstanceState under the same keys. It puts them
	// back into the GlobalVariables singleton, because the request URL and the share link read the
	// restaurant ID from there.
	private void onRestorePreviousState(Bundle inState){
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		if(inState != null){
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			isRestoringPreviousState = true;
			mSelectedMenu = inState.getParcelable("selectedMenu");
			GlobalVariables.getInstance().setSelectedSubMenu(mSelectedMenu);
			GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) inState.getParcelable("themeInfo"));
			
			// Update theme values
			getJSONResponseParseHandler().updateThemeInfo();
		} else {
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mSelectedMenu = GlobalVariables.getInstance().getSelectedSubMenu();
			isRestoringPreviousState = false;
		}		
	}
	
	// Saves the item, the theme and the restaurant ID so a recreated activity can rebuild the page
	// without relying on GlobalVariables.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putParcelable("selectedMenu", mSelectedMenu);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
		
		super.onSaveInstanceState(outState);
	}
	
	// Fallback page used when the detail request fails or there is no network. It uses only fields
	// already on the item, leaves mDescTag as it was (empty on a first load), and never starts an
	// image download. Unlike updateDataIntoTags, it tests the thumbnail URL rather than the
	// original image URL to decide whether to look for a cached preview.
	private void setupAvailableDataIntoTags(){
		ALCUtils.debugLog(LOGID, "setupAvailableDataIntoTags()");
		
		//Title
		mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), htmlText(mSelectedMenu.getTitle()));
		//Price
		mPriceTag = "";
		// The price and image tags are cleared first so that leftovers from an earlier build are
		// not shown when the item now lacks a price or an image.
		mSpecialPriceTag = "";
		//Image
		mImageTag = "";
		mVideoOverlayTag = "";
		
		mPhoneTag = ""; //Setup below
		mAddressTag = ""; //Setup below
		// Address and phone appear on Directory tabs and for any favorite. The address needs both
		// coordinates to be numbers and a latitude that is not 0. For example, latitude 0.0 with
		// longitude 10.0 shows no address, while a non-empty phone still shows the phone row.
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") || isFavorite){
			// directory entry has address & phone info
			if((!Double.isNaN(mSelectedMenu.getLatitude()) && !Double.isNaN(mSelectedMenu.getLongitude())) && 
					Double.compare(mSelectedMenu.getLatitude(), 0) != 0){
				mAddressTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getAddress()));
			}
			if(!TextUtils.isEmpty(mSelectedMenu.getPhone())){
				mPhoneTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:15px;'>%s</div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getPhone()));
			}
		}

		// Price info
		if (!TextUtils.isEmpty(mSelectedMenu.getSpecialPrice())
				&& !mSelectedMenu.getSpecialPrice().equalsIgnoreCase("0")) {
			// show special price and regular price struck out
			mSpecialPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div><br>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), htmlText(mSelectedMenu.getSpecialPrice()));
			// With special price "5" and price "8", this gives "NOW 5" in bold and "8" struck
			// through. With special price "0" or an empty one, the else branch shows "8" alone in
			// the bold style.
			mPriceTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getPrice()));				
		} else if (!TextUtils.isEmpty(mSelectedMenu.getPrice()) && !mSelectedMenu.getPrice().equalsIgnoreCase("0")) {
			mPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
			ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), htmlText(mSelectedMenu.getPrice()));
		}
			
		
		// Image info
		if(!TextUtils.isEmpty(mSelectedMenu.getMediaURL())) {
			// video overlay; use original image URL
			if(ALCUtils.checkConnection(this)){
				// In String.format, %% writes a literal %, so the cell gets width='100%'. The
				// media URL goes through htmlUrl so it cannot break out of the single-quoted href.
				mVideoOverlayTag = String.format("<tr><td align='center' width='100%%' height='250px' id ='img01'><a href='%s'>"
					+"<img src='file:///android_res/raw/video_overlay_button_big.png' style='height:auto; width:30%%;'></a></td></tr>",
						htmlUrl(mSelectedMenu.getMediaURL()));
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						htmlUrl(mSelectedMenu.getOriginalImageURL()));
			} else {
			// use loading error message
			mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
					"file:///android_res/raw/loading_error.png");
			}
		} else if(mSelectedMenu.getThumbnailImageURL().length() != 0) {
			// show detail image; check if we have cached previously
			String previewImageName = String.format("menu%s_preview_%s.png", 
					mSelectedMenu.getMenuID(), 
					mSelectedMenu.getImageDate().replace(' ', '_'));

			// Preview files are named from the menu ID and the image date with spaces turned into
			// underscores. For example, ID 12 with date "x y" looks for "menu12_preview_x_y.png",
			// the same name updateDataIntoTags downloads to.
			if(ImageLoader.getInstance().isFileExists(previewImageName)){
				// show file immediately
				mOriginalImgPath = ImageLoader.getInstance().getBitmapLocation("", previewImageName);
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						"file://" + mOriginalImgPath);
			} else if(ALCUtils.checkConnection(this)){
				// show loading message until we retrieve file
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						"file://" + ALCSettings.LOADING_DETAIL_IMAGE);
			} else {
			// show loading error image
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
					"file:///android_res/raw/loading_error.png");
			}
		}
		
		// Footer
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory")) {
			// The first flag enables the location button only for usable coordinates, by the same
			// test as the address row. The second enables the call button only when a phone number
			// exists.
			showDirectoryFooterButtons(
				( (Double.isNaN(mSelectedMenu.getLatitude()) || Double.isNaN(mSelectedMenu.getLongitude())) ||
				  (Double.compare(mSelectedMenu.getLatitude(), 0) == 0)) ? false: true, 
				  (TextUtils.isEmpty(mSelectedMenu.getPhone())) ? false : true);
		} else if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			showMenuFooterButtons(mSelectedMenu.isInStock());
		} else if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Favorite")) {
			// A favorite's stored type, written by addToFavorites, decides which footer a Favorite
			// tab shows. Any other type gets no footer call here.
			if(mSelectedMenu.getSubMenuType().equalsIgnoreCase("Menu")){
				showMenuFooterButtons(mSelectedMenu.isInStock());
			} else if(mSelectedMenu.getSubMenuType().equalsIgnoreCase("Directory")){
				showDirectoryFooterButtons(
					( (Double.isNaN(mSelectedMenu.getLatitude()) || Double.isNaN(mSelectedMenu.getLongitude())) ||
					(Double.compare(mSelectedMenu.getLatitude(), 0) == 0)) ? false: true, 
					(TextUtils.isEmpty(mSelectedMenu.getPhone())) ? false : true);
			}
		}
	}
	
	// Builds the page after a parsed detail response or a restore. The description is HTML-encoded
	// before newlines become <br>, so the inserted tags are kept: "a<b\nc" becomes "a&lt;b<br>c".
	private void updateDataIntoTags() {
		// This full builder is used for a valid parsed response and on restore.
		ALCUtils.debugLog(LOGID, "updateDataIntoTags()");
		
		//Title
		mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), htmlText(mSelectedMenu.getTitle()));
		//Description
		mDescTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s<br><br>"
				+ "<br></div>", ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), 
					TextUtils.htmlEncode(mSelectedMenu.getDescription()).replace("\n", "<br>"));

		// The address and phone rules here are the same as in setupAvailableDataIntoTags.
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") || isFavorite){
			// directory entry has address & phone info
			if((!Double.isNaN(mSelectedMenu.getLatitude()) && !Double.isNaN(mSelectedMenu.getLongitude())) && 
					Double.compare(mSelectedMenu.getLatitude(), 0) != 0){
				mAddressTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getAddress()));
			}
			if(!TextUtils.isEmpty(mSelectedMenu.getPhone())){
				mPhoneTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:15px;'>%s</div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getPhone()));
			}
		}

		// Price info
		if (!TextUtils.isEmpty(mSelectedMenu.getSpecialPrice())
				&& !mSelectedMenu.getSpecialPrice().equalsIgnoreCase("0")) {
			// show special price and regular price struck out
			mSpecialPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div><br>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), htmlText(mSelectedMenu.getSpecialPrice()));
			mPriceTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), htmlText(mSelectedMenu.getPrice()));				
		} else if (!TextUtils.isEmpty(mSelectedMenu.getPrice()) && !mSelectedMenu.getPrice().equalsIgnoreCase("0")) {
			mPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
			ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), htmlText(mSelectedMenu.getPrice()));
		}
			
		
		// Image info
		if(!TextUtils.isEmpty(mSelectedMenu.getMediaURL())) {
			// video overlay; use original image URL
			if(ALCUtils.checkConnection(this)){
				// The video case builds the same tags as in the fallback builder.
				mVideoOverlayTag = String.format("<tr><td align='center' width='100%%' height='250px' id ='img01'><a href='%s'>"
					+"<img src='file:///android_res/raw/video_overlay_button_big.png' style='height:auto; width:30%%;'></a></td></tr>",
						htmlUrl(mSelectedMenu.getMediaURL()));
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						htmlUrl(mSelectedMenu.getOriginalImageURL()));
			} else {
			// use loading error message
			mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
					"file:///android_res/raw/loading_error.png");
			}
		} else if(!TextUtils.isEmpty(mSelectedMenu.getOriginalImageURL())){
			// check if we have cached original image previously
			String previewImageName = String.format("menu%s_preview_%s.png", 
					mSelectedMenu.getMenuID(), 
					mSelectedMenu.getImageDate().replace(' ', '_'));
			// A cache hit sets mOriginalImgPath at once, so sharing can attach the image without
			// waiting for a download.
			if(ImageLoader.getInstance().isFileExists(previewImageName)){
				// show file immediately
				mOriginalImgPath = ImageLoader.getInstance().getBitmapLocation("", previewImageName);
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						"file://" + mOriginalImgPath);
			} else if(ALCUtils.checkConnection(this)){
				// show loading image, make request
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
						"file://" + ALCSettings.LOADING_DETAIL_IMAGE);
				// The page first loads with the loading image. OriginalImageHandler later replaces
				// it through changeDetailImage, using the file saved under previewImageName, so a
				// later visit finds it at the cache check above.
				requestMenuOriginalImage(mSelectedMenu.getOriginalImageURL(), previewImageName);
			} else {
			// use loading error message
				mImageTag = String.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
					"file:///android_res/raw/loading_error.png");				
			}
		}
		
		// Footer
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory")) {
			showDirectoryFooterButtons(
					( (Double.isNaN(mSelectedMenu.getLatitude()) || Double.isNaN(mSelectedMenu.getLongitude())) ||
					  (Double.compare(mSelectedMenu.getLatitude(), 0) == 0)) ? false: true, 
					  (TextUtils.isEmpty(mSelectedMenu.getPhone())) ? false : true);
		} else if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			showMenuFooterButtons(mSelectedMenu.isInStock());
		} else if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Favorite")) {
			if(mSelectedMenu.getSubMenuType().equalsIgnoreCase("Menu")){
				showMenuFooterButtons(mSelectedMenu.isInStock());
			} else if(mSelectedMenu.getSubMenuType().equalsIgnoreCase("Directory")){
				showDirectoryFooterButtons(
						( (Double.isNaN(mSelectedMenu.getLatitude()) || Double.isNaN(mSelectedMenu.getLongitude())) ||
						(Double.compare(mSelectedMenu.getLatitude(), 0) == 0)) ? false: true, 
						(TextUtils.isEmpty(mSelectedMenu.getPhone())) ? false : true);
			}
		}
	}
	
	/**
	 * Loads WebView with the markup
	 */
	private void loadWebViewWithData() {
		ALCUtils.debugLog(LOGID, "loadWebViewWithData()");
		
		// An image with no video still gets the 250px table row, so the background image set by
		// mImageTag has room to show.
		if(mImageTag.length() > 0 && mVideoOverlayTag.length() == 0){
			// we only have image, create empty space
			mVideoOverlayTag = "<tr><td align='center' width='100%' height='250px' id ='img01'></td></tr>";
		}
		
		// The eleven arguments must stay in the order of the template's format placeholders.
		// Swapping two of them would put markup or CSS in the wrong place without any error.
		String finalStr = String.format(getTemplate("menu_detail_template"), 
				mImageTag,                // Image URL
				ALCSettings.TITLE_FONT_FILE_NAME,   // Title Font Filename
				ALCSettings.DESCRIPTION_FONT_FILE_NAME, // Description Font Filename
				ALCUtils.getColorString(ALCSettings.BG_COLOR), //BACKGROUND_COLOR
				mVideoOverlayTag,
				mTitleTag,				
				mAddressTag,
				mPhoneTag,
				mPriceTag,
				mSpecialPriceTag,
				mDescTag);
		
		ALCUtils.debugLogInfo(LOGID, finalStr);
		// The page is written to MENU_TEMP_HTML and loaded from that file path rather than passed
		// as a string. onDestroy deletes this file.
		FileLoader.cacheJSONResponseAsFile(finalStr, ALCSettings.MENU_TEMP_HTML);

		// If loading throws a NullPointerException, it is caught and the WebView is left as it
		// was.
		try {
			getWebView().loadUrl(FileLoader.getFilePath(ALCSettings.MENU_TEMP_HTML));
		} catch (NullPointerException e) {
		}
	}
	
	// String.valueOf turns null into the text "null" before encoding, so a missing field never
	// throws here. For example, "a<b" becomes "a&lt;b".
	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	// Percent-escapes the characters that could end a url('...') CSS value or a single-quoted
	// attribute, then HTML-encodes the result. For example, "x(1).png" becomes "x%281%29.png".
	private static String htmlUrl(String url) {
		return TextUtils.htmlEncode(String.valueOf(url).replace("'", "%27")
				.replace("(", "%28").replace(")", "%29").replace("\\", "%5C"));
	}

	private void requestMenuOriginalImage(String url, String fileName) {
		ALCUtils.debugLog(LOGID, "requestMenuOriginalImage()");

		// A new connection is used for each image so it does not replace the detail handler on the
		// shared connection from getHttpConnection().
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new OriginalImageHandler());

		httpConnection.bitmap(url, ImageLoader.getInstance(), fileName);
	}
	
	// Maps the tab to the API type used in the request URL and the favorite animation. Directory
	// gives "directory" and Menu gives "menu". A Favorite tab uses the item's stored type, and a
	// null or unknown type leaves the default "menu". Any other tab also gives "menu".
	private String getAPIType(){
		String apiType = "menu";
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory")) {
			apiType = "directory";
		} else if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			apiType = "menu";
		} else {
			if (getIntent().getStringExtra("tab_type")
					.equalsIgnoreCase("Favorite")) {
				if(mSelectedMenu.getSubMenuType() == null){
					apiType = "menu"; // default to menu
				} else {
					if (mSelectedMenu.getSubMenuType()
							.equalsIgnoreCase("Menu")) {
						apiType = "menu";
					} else if (mSelectedMenu.getSubMenuType().equalsIgnoreCase(
							"Directory")) {
						apiType = "directory";
					}
				}
			} else {
				apiType = "menu";
			}
		}
		return apiType;
	}
	
	// The product item carries only the ID and name. ProductOptionsActivity is opened for a
	// result, and onActivityResult updates the cart badge when it returns RESULT_OK.
	@Override
	public void onBuyNowClick() {	
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Add to Cart");
		// Convert submenu item to product item
		ProductItem newProductItem = new ProductItem();
		newProductItem.setProductId(mSelectedMenu.getMenuID());
		newProductItem.setProductName(mSelectedMenu.getTitle());

		// Display add to cart dialog
		Intent productOptionsIntent = new Intent(this, ProductOptionsActivity.class);
		productOptionsIntent.putExtra("key.type", ProductOptionsActivity.TYPE_VIEW);
		productOptionsIntent.putExtra("productItem", newProductItem);
		startActivityForResult(productOptionsIntent, ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE);
	}

	@Override
	public void onLocationClick() {
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Show on Map");
		// The map gets the raw coordinates even when they are NaN or 0, although the footer
		// disables this button in those cases.
		Intent mapIntent = new Intent(this, BasicMapActivity.class);
		mapIntent.putExtra("type", "Directory");
		mapIntent.putExtra("title", mSelectedMenu.getTitle());
		mapIntent.putExtra("address", mSelectedMenu.getAddress());
		mapIntent.putExtra("latitude", mSelectedMenu.getLatitude());
		mapIntent.putExtra("longitude", mSelectedMenu.getLongitude());
		startActivity(mapIntent);
	}
	
	@Override
	protected void onCartClick() {
		// The current intent is stored in GlobalVariables before the shopping bag opens.
		GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
		Intent shoppingBagIntent = new Intent(this, ShoppingBagActivity.class);
		startActivity(shoppingBagIntent);
	}
	
	@Override
	protected void onReloadClick() {
		// A reload goes through the same request and handler as the first load, so all three
		// result codes apply again.
		showLoadingView(true);		
		requestToGetMenuDetailForRestaurantID();
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Reload");
	}

	@Override
	protected void onCallClick() {
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Call Now");
		new ShareContactUtils(this).openPhoneDialer(mSelectedMenu.getPhone());
	}
	
	@Override
	protected void onShareClick() {
		super.onShareClick();
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Share");
		
		ShareData shareData = new ShareData();
		String link;
		String mailBody = "";
		// An item's own share URL takes precedence. Otherwise the link is built from
		// MENU_SHARE_URL with the share server, the restaurant ID and the menu ID.
		if (mSelectedMenu.getShareURL().length() != 0) {
			link = mSelectedMenu.getShareURL();
		} else {
			link = String.format(ALCSettings.MENU_SHARE_URL, ALCSettings.SHARE_SERVER_URL,
					GlobalVariables.getInstance().getRestaurantId(), mSelectedMenu.getMenuID());
		}
		// The mail body is HTML: title, link and description, then one price line.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(mailBody);
		strBuilder.append(String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>",
				mSelectedMenu.getTitle(), link, mSelectedMenu.getDescription()));
		// As on the detail page, an empty or "0" special price means no special price.
		if (mSelectedMenu.getSpecialPrice().length() != 0 && !mSelectedMenu.getSpecialPrice().equalsIgnoreCase("0")) {
			strBuilder.append(String.format("<strike>%s</strike> <font color='red'>NOW %s</font><br>",
					mSelectedMenu.getPrice(), mSelectedMenu.getSpecialPrice()));
		} else {
			strBuilder.append(mSelectedMenu.getPrice() + "<br>");
		}
		
		mailBody = strBuilder.toString();
		shareData.setTitle(mSelectedMenu.getTitle());
		shareData.setDescription(mSelectedMenu.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mSelectedMenu.getTitle());
		shareData.setMailTo("");
		// The attachment path may be empty when no image file is available, for example before the
		// detail image has finished downloading.
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mSelectedMenu.getOriginalImageURL());
		shareData.setFbImageURL("");
		shareData.setFbShareType(1);
		shareData.setSmsBody(link + "");

		new ShareContactUtils(this, shareData).showShareOptionView(this, 1);
	}

	@Override
	protected void onFavoriteClick() {
		ALCUtils.debugLog(LOGID, "onFavoriteClick()");
		
		// Coming from favorites always means a remove. removeFromFavorites still acts only while
		// isFavorite is true, so a second click after removal changes nothing in the file.
		if (fromFavorite || isFavorite) {
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "UnFavorite");
			removeFromFavorites();
		} else {
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Favorite");
			addToFavorites();
		}
		
		// Runs after the add or remove so the icon matches the updated isFavorite.
		updateFavoriteButton();
	}

	private void updateFavoriteButton() {
		ALCUtils.debugLog(LOGID, "updateFavoriteButton()");

		if (fromFavorite || isFavorite) {
			getFavoriteButton().setImageResource(
					ALCUtils.getResourceId("drawable", "btn_favorite_active"));
		} else {
			getFavoriteButton().setImageResource(
					ALCUtils.getResourceId("drawable", "btn_favorite_default"));
		}
	}
	
	/*
	 * gets the saved image for the sharing purpose
	 */
	private String getMailAttachmentFilePath() {
		String filePath = "";
		// With a media URL, the thumbnail file is attached. Its name uses the image date as is,
		// unlike the preview name, which turns spaces into underscores. When moveFileToSDCard
		// returns an empty path, the attachment falls back to mOriginalImgPath, which may itself
		// be empty.
		if (mSelectedMenu.getMediaURL().length() > 0) { // if mediaURL is there we use thumbnail
			// create file name from thumbnail image
			String imageName = String.format("menu%s_thumbnail_%s.png",
					mSelectedMenu.getMenuID(),
					mSelectedMenu.getImageDate());
			String sdFilePath = ImageLoader.getInstance().moveFileToSDCard(
					ImageLoader.getInstance().getBitmapLocation("", imageName));
			if (sdFilePath.length() > 0) {
				filePath = sdFilePath;
			} else {
				filePath = mOriginalImgPath;
			}
		} else if(mOriginalImgPath.length() != 0) {
			String sdFilePath = ImageLoader.getInstance().moveFileToSDCard(
				mOriginalImgPath);
			if (sdFilePath.length() > 0) {
				filePath = sdFilePath;
			} else {
				filePath = mOriginalImgPath;
			}
		}

		return filePath;
	}

	private void addToFavorites() {
		ALCUtils.debugLog(LOGID, "addToFavorites()");

		// The isFavorite guard stops a second click from appending the same item twice.
		if (!isFavorite) {
			doAddToFavoriteAnimation(getAPIType());

			ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();

			// Save reference object's data into offline favorite cache
			mSelectedMenu.setSubMenuType(getIntent().getStringExtra("tab_type"));
			subMenuList.add(mSelectedMenu);

			FileLoader.saveToFavorites(subMenuList);

			isFavorite = true;
		}
	}

	private void removeFromFavorites() {
		ALCUtils.debugLog(LOGID, "removeFromFavorites()");

		if (isFavorite) {
			// The list is read fresh from the file, and only the first entry whose ID matches
			// case-insensitively is removed. The cast assumes each saved entry is a SubMenu.
			ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();
			ALCUtils.debugLog(LOGID, "Size: " + subMenuList.size());
			for (int i = 0; i < subMenuList.size(); i++) {
				if (((SubMenu) subMenuList.get(i)).getMenuID()
						.equalsIgnoreCase(mSelectedMenu.getMenuID())) {
					subMenuList.remove(i);
					break;
				}
			}
			FileLoader.saveToFavorites(subMenuList);
			isFavorite = false;

			// A page opened from the favorites list closes after removal, since the list it came
			// from no longer holds the item.
			if (fromFavorite) {
				onBackPressed();
			}
		}
	}

	// ===============================================================================================
	private class MenuDetailRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// The result codes are 1 for an error, 2 for success with the response text in obj,
			// and 3 for no network. Codes 1 and 3 both fall back to the partial page and differ
			// only in the toast shown.
			switch (message.what) {
			case 1: // error
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				
				showLoadingView(false);
				showToastMessage(3);
				break;

			case 2: // succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Menu detail:---\n" + serverResponse
						+ "\n---End---");
				
				// parseMenuDetail fills mSelectedMenu in place. On an invalid parse, no page is
				// loaded, but the loading view is still hidden below.
				getJSONResponseParseHandler().parseMenuDetail(serverResponse, mSelectedMenu);
				if (mSelectedMenu != null && mSelectedMenu.isValidParse()) {
					updateDataIntoTags();
					loadWebViewWithData();
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				showLoadingView(false);
				break;

			case 3: // no network connectivity
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				
				showLoadingView(false);
				showToastMessage(2);
				break;

			default:
				break;
			}
		}
	}

	// ===============================================================================================
	// iHandler - image handler
	private class OriginalImageHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// The codes match MenuDetailRequestHandler. On success, obj is the saved file path,
			// and an empty path counts as a failure.
			switch (msg.what) {
			case 1:
				ALCUtils.debugLog(LOGID, "iHandler - DID_ERROR");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;

			case 2:
				String response = (String) msg.obj;
				// The path is stored before the check, so an empty response also leaves
				// mOriginalImgPath empty for sharing.
				mOriginalImgPath = response;
				ALCUtils.debugLog(LOGID, "iHandler - DID_SUCCEED");
				if (response.length() > 0) {
					changeDetailImage("file://" + mOriginalImgPath);
				} else {
					changeDetailImage("file:///android_res/raw/loading_error.png");
				}
				break;

			case 3:
				ALCUtils.debugLog(LOGID, "iHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;

			default:
				break;
			}
		}
	}

	// ===============================================================================================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the product options screen refresh the cart badge only on RESULT_OK. Other
		// results go to mFacebook when it is set.
		if(requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK) {
				// Update badge
				updateCartBadge(true);
			}
		} else if (mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// A page view is recorded on every resume, including returns from the map or the cart.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	public void onPause(){
		super.onPause();
		// Sets a static flag in GlobalVariables whenever this page pauses.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// onDestroy also calls ImageLoader.clearSDCardFiles, and removes the temp page that
		// loadWebViewWithData writes.
		ImageLoader.getInstance().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile(ALCSettings.MENU_TEMP_HTML);
	}
}
