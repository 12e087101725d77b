/*
 * Shows one event's details in the inherited web view by building HTML fragments from the selected
 * Event into string fields and filling them into the "event_detail_template" page. On a fresh
 * start it asks the server for the event's details; on success the fragments are rebuilt from the
 * parsed event, and on error or no network a partial page is built from the data already held.
 * After process death it restores the event, restaurant id and theme from the saved Bundle and
 * draws the page without contacting the server. When the preview image is not on disk, a second
 * request downloads it and swaps it into the open page.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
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
import com.belvinor.parse.Event;
import com.belvinor.parse.ShareData;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareContactUtils;

/**
 * The two Handler subclasses are non-static inner classes, so their callbacks can read and write
 * this activity's tag fields and mSelectedEvent directly.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class EventDetailActivity extends BaseWebViewActivity {
	private Facebook mFacebook;
	// Set in onRestorePreviousState before anything else runs; nearly every method dereferences it
	// without a null check, so it must be non-null from then on.
	private Event mSelectedEvent;
	private final String LOGID = EventDetailActivity.class.getSimpleName();
	// Each tag field holds a ready HTML or CSS fragment for the template; an empty string leaves
	// that part out of the page, and values persist between loads unless a builder overwrites
	// them.
	private String mTitleTag = "";
	private String mDescTag = "";
	private String mImageTag = "";
	private String mCalendarButtonTag = "";
	private String mPhoneButtonTag = "";
	private String mVideoOverlayTag = "";
	// Local path of the event image once it is on disk, written by the tag builders and
	// OriginalImageHandler and read by getMailAttachmentFilePath; it stays empty until an image is
	// found or downloaded.
	private String mOriginalImgPath = "";
	private String mLocationButtonTag = "";
	// True only when onCreate received a saved Bundle; it decides whether the page is drawn from
	// local data or requested from the server.
	private boolean isRestoringPreviousState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because it sets mSelectedEvent, which both branches below depend on.
		onRestorePreviousState(savedInstanceState);

		showLoadingView(true);

		// If activity is restored after process death, only load view with
		// local data.
		// No need to request server.
		if (isRestoringPreviousState) {
			// The restored event already holds the full details, so the full builder is used
			// directly; it may still start an image download if the preview file is not cached.
			updateDataIntoTags();
			loadWebViewWithData();
			showLoadingView(false);

		} else {
			// The loading view stays up until EventDetailRequestHandler receives the server
			// response and hides it.
			requestToGetEventDetailForRestaurantID();
		}

		headerLeftSlideBtn.setEnabled(true);
		showReloadButton(true);
		showHeaderShareButton(true);
	}

	/**
	 * If activity restored after process death, values from saved instance are
	 * restored. Else values are restored from GlobalVariables
	 * 
	 * @param inState
	 */
	private void onRestorePreviousState(Bundle inState) {
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		// A Bundle is only passed when the activity is recreated, so a null one means a normal
		// start from another screen.
		if (inState != null) {
			ALCUtils.debugLog(LOGID, "Restoring previous state");
			isRestoringPreviousState = true;
			mSelectedEvent = inState.getParcelable("selectedEvent");

			// Pushes the saved values back into the GlobalVariables singleton, whose contents do
			// not survive the process being killed, so other code reading it sees the same
			// restaurant and theme.
			GlobalVariables.getInstance().setSelectedEvent(mSelectedEvent);
			GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo(inState.getParcelable("themeInfo"));

			// Called after setThemeInfo so the parse handler picks up the theme just restored.
			getJSONResponseParseHandler().updateThemeInfo();
		} else {
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mSelectedEvent = GlobalVariables.getInstance().getSelectedEvent();
			isRestoringPreviousState = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// These keys must match the ones read in onRestorePreviousState, or the restored state
		// comes back null.
		outState.putParcelable("selectedEvent", mSelectedEvent);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Setup all available data use in template.
	 */
	private void setupAvailableDataIntoTags() {
		ALCUtils.debugLog(LOGID, "setupAvailableDataIntoTags()");
		// The title is HTML-encoded so characters such as '<' or '&' in it are shown as text
		// rather than parsed as markup.
		mTitleTag = String
				.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>",
						ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), htmlText(mSelectedEvent.getTitle()));

		// Both fields are cleared first so an image or video left from an earlier load does not
		// carry into this partial page.
		mImageTag = "";
		// if no video exists, put empty string in mVideoOverlayTag
		mVideoOverlayTag = "";
		// The map button appears only when both coordinates are numbers and the latitude is not
		// exactly zero; for example latitude 0.0 with longitude 10.5 shows no button, while
		// latitude 1.2 with longitude 0.0 does.
		if ((Double.isNaN(mSelectedEvent.getLatitude()) == false && Double.isNaN(mSelectedEvent.getLongitude()) == false)
				&& Double.compare(mSelectedEvent.getLatitude(), 0) != 0) {
			mLocationButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							"inapp://openMapEvent", ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR), "ic_map.png",
							"Show on Map");
		}
		// The calendar button needs both ALCUtils.isOSVersionIsICS() to return true and a real
		// event date; the date is re-formatted for the label only.
		if (ALCUtils.isOSVersionIsICS() && isValidEventDateTime()) {
			String dateStr = DateUtils.systemFormatDate(mSelectedEvent.getEventDateTime(), "yyyy-MM-dd HH:mm:ss");
			mCalendarButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							"inapp://openCalendar", ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR),
							"ic_calendar.png", "Add to Calendar : " + dateStr);
		}
		if (!TextUtils.isEmpty(mSelectedEvent.getPhone())) {
			// The link and its label are both encoded, so a quote in the stored phone value cannot
			// end the href attribute early.
			String phoneLink = String.format("tel://%s", mSelectedEvent.getPhone());
			mPhoneButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							htmlText(phoneLink), ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR), "ic_phone.png",
							htmlText(mSelectedEvent.getPhone()));
		}

		// With a media URL the original image sits behind a play-button overlay; thumbnails are
		// not used in this case.
		if (!TextUtils.isEmpty(mSelectedEvent.getMediaURL())) {
			// Without a connection neither the video nor the remote image could load, so the error
			// image is shown in its place.
			if (ALCUtils.checkConnection(this)) {
				mVideoOverlayTag = String
						.format("<tr><td align='center' width='100%%' height='250px' id ='img01'><a href='%s'><img src='file:///android_res/raw/video_overlay_button_big.png' style='height:auto; width:30%%;'></a></td></tr>",
								htmlText(mSelectedEvent.getMediaURL()));

				/*
				 * Add original image from server as template is
				 * [mVideoOverlayTag, mImageTag] Note: thumbnails are not
				 * downloaded in video case.
				 */
				mImageTag = String
						.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
								cssUrl(mSelectedEvent.getOriginalImageURL()));

			} else {
				mImageTag = String
						.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
								"file:///android_res/raw/loading_error.png");
			}

		} else {
			// if original image is available in cache or sd card
			if (mSelectedEvent.getThumbnailImageURL().length() != 0) {
				// The cached preview name joins the news id and the image date with spaces turned
				// into underscores; news id "7" with image date "d1 t1" gives
				// "event7_preview_d1_t1.png".
				String previewImageName = String.format("event%s_preview_%s.png", mSelectedEvent.getNewsID(),
						mSelectedEvent.getImageDate().replace(' ', '_'));
				// A cache hit uses the local file, so no network is needed and mOriginalImgPath
				// becomes usable as a mail attachment.
				if (ImageLoader.getInstance().isFileExists(previewImageName)) {
					mOriginalImgPath = ImageLoader.getInstance().getBitmapLocation("",
							previewImageName);
					mImageTag = String
							.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
									"file://" + mOriginalImgPath);
				}
				// if NOT available
				else {
					// Unlike updateDataIntoTags, this partial builder shows the loading
					// placeholder but starts no download.
					if (ALCUtils.checkConnection(this)) {
						mImageTag = String
								.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
										"file://" + ALCSettings.LOADING_DETAIL_IMAGE);
					} else {
						mImageTag = String
								.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
										"file:///android_res/raw/loading_error.png");
					}
				}
			}
		}
	}

	private static String htmlText(String value) {
		// A null value becomes an empty string rather than failing; "A&B" becomes "A&amp;B".
		return value == null ? "" : TextUtils.htmlEncode(value);
	}

	// The image tag goes into url('...') in the page's style block, which reads no HTML entities:
	// percent-encoding keeps a quote, backslash, bracket or '<' of the URL inside the string.
	private static String cssUrl(String url) {
		// String.valueOf turns a null URL into the text "null" instead of throwing; "a(b).png"
		// becomes "a%28b%29.png".
		return String.valueOf(url).replace("\\", "%5C").replace("'", "%27").replace("\"", "%22")
				.replace("(", "%28").replace(")", "%29").replace("<", "%3C").replace(">", "%3E");
	}

	// Full builder used after a successful parse or a state restore; unlike
	// setupAvailableDataIntoTags it also fills the description and may start the image download.
	private void updateDataIntoTags() {
		mTitleTag = String
				.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>",
						ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), htmlText(mSelectedEvent.getTitle()));
		// Encoding must come before the newline replacement; reversed, the inserted <br> tags
		// would themselves be encoded and shown as literal text.
		mDescTag = String
				.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s<br><br><br></div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
						htmlText(mSelectedEvent.getDescription()).replace("\n", "<br>"));

		if ((Double.isNaN(mSelectedEvent.getLatitude()) == false && Double.isNaN(mSelectedEvent.getLongitude()) == false)
				&& Double.compare(mSelectedEvent.getLatitude(), 0) != 0) {
			mLocationButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							"inapp://openMapEvent", ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR), "ic_map.png",
							"Show on Map");
		}
		if (ALCUtils.isOSVersionIsICS() && isValidEventDateTime()) {
			String dateStrCalendar = DateUtils.systemFormatDate(mSelectedEvent.getEventDateTime(),
					"yyyy-MM-dd HH:mm:ss");
			mCalendarButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							"inapp://openCalendar", ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR),
							"ic_calendar.png", "Add to Calendar : " + dateStrCalendar);
		}
		if (!TextUtils.isEmpty(mSelectedEvent.getPhone())) {
			String phoneLink = String.format("tel://%s", mSelectedEvent.getPhone());
			mPhoneButtonTag = String
					.format("<a href=\"%s\"><div style=\"border-bottom:1px; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"%s\" style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><tr><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\"/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\"/></td></tr></table></div></a>",
							htmlText(phoneLink), ALCUtils.getColorString(ALCSettings.HEADER_BG_COLOR), "ic_phone.png",
							htmlText(mSelectedEvent.getPhone()));
		}

		if (!TextUtils.isEmpty(mSelectedEvent.getMediaURL())) {
			if (ALCUtils.checkConnection(this)) {
				mVideoOverlayTag = String
						.format("<tr><td align='center' width='100%%' height='250px' id ='img01'><a href='%s'><img src='file:///android_res/raw/video_overlay_button_big.png' style='height:auto; width:30%%;'></a></td></tr>",
								htmlText(mSelectedEvent.getMediaURL()));

				/*
				 * Add original image from server as template is
				 * [mVideoOverlayTag, mImageTag] Note: thumbnails are not
				 * downloaded in video case.
				 */
				mImageTag = String
						.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
								cssUrl(mSelectedEvent.getOriginalImageURL()));

			} else {
				mImageTag = String
						.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
								"file:///android_res/raw/loading_error.png");
			}

		} else {
			// if original image is available in cache or sd card
			if (mSelectedEvent.getOriginalImageURL().length() != 0) {
				// Same naming as in setupAvailableDataIntoTags, so a file saved by the download
				// below is found there on a later load.
				String previewImageName = String.format("event%s_preview_%s.png", mSelectedEvent.getNewsID(),
						mSelectedEvent.getImageDate().replace(' ', '_'));
				if (ImageLoader.getInstance().isFileExists(previewImageName)) {
					mOriginalImgPath = ImageLoader.getInstance().getBitmapLocation("",
							previewImageName);
					mImageTag = String
							.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
									"file://" + mOriginalImgPath);
				}
				// if NOT available
				else {
					if (ALCUtils.checkConnection(this)) {
						mImageTag = String
								.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
										"file://" + ALCSettings.LOADING_DETAIL_IMAGE);
						// The page is first drawn with the loading placeholder;
						// OriginalImageHandler later replaces it once the file is saved under
						// previewImageName.
						requestEventOriginalImage(mSelectedEvent.getOriginalImageURL(), previewImageName);
					} else {
						mImageTag = String
								.format("text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size:100%% 100%%;",
										"file:///android_res/raw/loading_error.png");
					}
				}
			}
		}
	}

	// Receives the result of the detail request; created on the main thread in onCreate or
	// onReloadClick, so its callbacks run there and may touch the views.
	private class EventDetailRequestHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// succeeded
			case 2:
				// On success msg.obj carries the raw response body as a String.
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Event detail:---\n" + serverResponse + "\n---End---");
				// The parser is handed the same Event instance, and its outcome is judged
				// afterwards through isValidParse.
				getJSONResponseParseHandler().parseEventDetail(serverResponse, mSelectedEvent);

				// On an invalid response nothing is redrawn, so the page keeps whatever it showed
				// before.
				if (mSelectedEvent != null && mSelectedEvent.isValidParse()) {
					updateDataIntoTags();
					loadWebViewWithData();

				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				// The loading view is hidden whether or not parsing succeeded, so it never stays
				// on screen after a response.
				showLoadingView(false);
				break;

			// no network connectivity
			case 3:
				// setup and load only partial view (from GlobalVariable)
				setupAvailableDataIntoTags();
				// The page is still drawn from the event data already held, so the user sees
				// title, buttons and image even without server details.
				loadWebViewWithData();
				showLoadingView(false);
				showToastMessage(2);
				break;

			// error
			case 1:
				// setup and load only partial view (from GlobalVariable)
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				showLoadingView(false);
				showToastMessage(3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fills appropriate values into HTML template and loads it up in the
	 * web view
	 */
	private void loadWebViewWithData() {
		ALCUtils.debugLog(LOGID, "loadWebViewWithData()");
		// With an image but no video the page still gets a 250px row with id img01, like the video
		// case, only without the play link.
		if (mImageTag.length() > 0 && mVideoOverlayTag.length() == 0) {
			mVideoOverlayTag = "<tr><td align='center' width='100%%' height='250px' id ='img01'></td></tr>";
		}

		// The template is filled positionally, so its placeholders must expect these ten values in
		// exactly this order; the result is written to a cache file rather than loaded as a
		// string.
		FileLoader.cacheJSONResponseAsFile(
				String.format(getTemplate("event_detail_template"), mImageTag,
						ALCSettings.TITLE_FONT_FILE_NAME, ALCSettings.DESCRIPTION_FONT_FILE_NAME,
						ALCUtils.getColorString(ALCSettings.BG_COLOR), mVideoOverlayTag,
						mCalendarButtonTag, mPhoneButtonTag, mLocationButtonTag, mTitleTag, mDescTag),
						"event_temp.html");

		try {
			getWebView().loadUrl(FileLoader.getFilePath("event_temp.html"));
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Requests the server for details of the Event.
	 */
	private void requestToGetEventDetailForRestaurantID() {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");
		// The handler is attached before the request starts so the response is routed to
		// EventDetailRequestHandler.
		getHttpConnection().setHandler(new EventDetailRequestHandler());
		// The request carries the restaurant id from GlobalVariables and the event's news id as
		// the rid and eid query values.
		getHttpConnection().get(
				String.format("%sv2/event_detail.php?rid=%s&eid=%s", ALCSettings.getApiURL(), GlobalVariables
						.getInstance().getRestaurantId(), mSelectedEvent.getNewsID()));
	}

	/**
	 * Request the server of original image of the Event.
	 * 
	 * @param url
	 *            original image url
	 * @param fileName
	 *            name with which the image has to be saved.
	 */
	private void requestEventOriginalImage(String url, String fileName) {
		ALCUtils.debugLog(LOGID, "requestEventOriginalImage()");
		// A separate connection is used so its handler does not replace the one waiting on the
		// detail request.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new OriginalImageHandler());
		// The bitmap is saved through ImageLoader under fileName, which is how later loads find it
		// with isFileExists.
		httpConnection.bitmap(url, ImageLoader.getInstance(), fileName);
	}

	private class OriginalImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String bitmapLocation = "";

			switch (msg.what) {
			// succeeded: obj holds the bitmap location
			case 2:
				// On success msg.obj carries the saved file's location, which is stored so mail
				// sharing can attach it.
				bitmapLocation = (String) msg.obj;
				mOriginalImgPath = bitmapLocation;
				ALCUtils.debugLog(LOGID, "iHandler - DID_SUCCEED");
				// An empty location counts as a failed save and shows the error image instead of a
				// broken file URL.
				if (bitmapLocation.length() > 0) {
					changeDetailImage("file://" + mOriginalImgPath);
				} else {
					changeDetailImage("file:///android_res/raw/loading_error.png");
				}
				break;
			case 1:
				ALCUtils.debugLog(LOGID, "iHandler - DID_ERROR");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			// Loss of network after the page was drawn also falls back to the error image.
			case 3:
				ALCUtils.debugLog(LOGID, "iHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onReloadClick() {
		// The response goes through EventDetailRequestHandler again, which rebuilds the tags and
		// reloads the page.
		showLoadingView(true);
		requestToGetEventDetailForRestaurantID();
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
				"Reload");
	}

	@Override
	protected void onShareClick() {
		super.onShareClick();
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
				"Share");
		ShareData shareData = new ShareData();
		String link = "";
		String mailBody = "";
		
		// A share URL from the server is preferred; otherwise one is built from EVENT_SHARE_URL
		// with the share server, restaurant id and news id.
		if (mSelectedEvent.getShareURL().length() != 0) {
			link = mSelectedEvent.getShareURL();
		} else {
			link = String.format(ALCSettings.EVENT_SHARE_URL, ALCSettings.SHARE_SERVER_URL, GlobalVariables
					.getInstance().getRestaurantId(), mSelectedEvent.getNewsID());
		}
		// The mail body is HTML holding title, link and description, each separated by line
		// breaks.
		mailBody += String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>",
				mSelectedEvent.getTitle(), link, mSelectedEvent.getDescription());

		shareData.setTitle(mSelectedEvent.getTitle());
		shareData.setDescription(mSelectedEvent.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mSelectedEvent.getTitle());
		shareData.setMailTo("");
		// May be an empty string when no image file is on disk, as traced in
		// getMailAttachmentFilePath.
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mSelectedEvent.getOriginalImageURL());
		shareData.setFbImageURL("");
		shareData.setFbShareType(1);
		// The SMS carries only the link; the empty-string prefix turns it into a new String value.
		shareData.setSmsBody("" + link);
		
		new ShareContactUtils(this, shareData).showShareOptionView(this, ShareContactUtils.SHARE_TYPE_COMMON);
	}

	public void onLinkOpenMapClick() {
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
				"Show on Map");
		// BasicMapActivity receives the type, title, address and the same coordinates checked
		// before the map button was shown.
		Intent mapIntent = new Intent(this, BasicMapActivity.class);
		mapIntent.putExtra("type", "Event");
		mapIntent.putExtra("title", mSelectedEvent.getTitle());
		mapIntent.putExtra("address", mSelectedEvent.getAddress());
		mapIntent.putExtra("latitude", mSelectedEvent.getLatitude());
		mapIntent.putExtra("longitude", mSelectedEvent.getLongitude());
		startActivity(mapIntent);
	}

	public void onLinkSaveInCalendarClick() {
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
				"Add to Calender");

		// Passes the raw stored date-time string, the same value isValidEventDateTime checked
		// before the button was added.
		new ShareContactUtils(this).openCalenderEvent(mSelectedEvent.getTitle(), mSelectedEvent.getSynopsis(),
				mSelectedEvent.getEventDateTime());
	}

	private boolean isValidEventDateTime() {
		// An all-zero date-time stands for an event without a real date, so the calendar button is
		// left out; any other string counts as valid.
		if (mSelectedEvent.getEventDateTime().equalsIgnoreCase("0000-00-00 00:00:00")) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the file path of the image to attach it while sharing through
	 * mail. Returns the file path of thumbnail, if available, else returns the
	 * file path of the original image.
	 * 
	 * @return file path of the sdcard
	 */
	private String getMailAttachmentFilePath() {
		String filePath = "";
		// For video events the thumbnail file name is used, built from the raw image date without
		// the space replacement used for preview names.
		if (mSelectedEvent.getMediaURL().length() > 0) {
			String imageName = String.format("event%s_thumbnail_%s.png", mSelectedEvent.getNewsID(),
					mSelectedEvent.getImageDate());
			String sdFilePath = ImageLoader.getInstance().moveFileToSDCard(
					ImageLoader.getInstance().getBitmapLocation("", imageName));

			// If moving the file to the SD card gives back an empty path, the local original image
			// path is used instead, which may itself still be empty.
			if (sdFilePath.length() > 0) {
				filePath = sdFilePath;
			} else {
				filePath = mOriginalImgPath;
			}
		} else {
			// Without a known local image nothing is moved and the result stays empty.
			if (mOriginalImgPath.length() != 0) {
				String sdFilePath = ImageLoader.getInstance().moveFileToSDCard(mOriginalImgPath);
				if (sdFilePath.length() > 0) {
					filePath = sdFilePath;
				} else {
					filePath = mOriginalImgPath;
				}
			}
		}
		// Returns an empty string when no image file is available.
		return filePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result on only when a Facebook instance is present; otherwise results are
		// ignored.
		if (mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Records a page view each time the screen returns to the foreground, not just on first
		// open.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"),
				mSelectedEvent.getTitle());
	}

	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set on every pause, including when another app covers this screen, so readers of the
		// flag see it after any pause.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// Clears stored SD card files and deletes the generated page so the next detail screen
		// writes a fresh event_temp.html.
		ImageLoader.getInstance().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile("event_temp.html");
	}
}
