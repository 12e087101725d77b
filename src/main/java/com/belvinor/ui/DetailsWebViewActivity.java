package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PaymentInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.judopay.android.api.action.JudoPayments;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

/**
 * Launched with the KEY_LAUNCH_URL and KEY_WEBVIEW_TYPE extras, plus KEY_LAUNCH_TYPE for a Done
 * result. The type extra is read again from the intent in goBackWebView and onPause rather than
 * kept in a field.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DetailsWebViewActivity extends Activity {
	/** Log ID */
	private final String LOGID = DetailsWebViewActivity.class.getSimpleName();
	
	/** Intent values */
	public static final String KEY_LAUNCH_URL = "launch_url";
	// Read in setActivityResultForFreestyle. Only FREESTYLE there makes Done and Back return
	// RESULT_OK.
	public static final String KEY_LAUNCH_TYPE = "launch_type";
	public static final String KEY_WEBVIEW_TYPE = "webview_type";
	public static final int FREESTYLE = 1;
	public static final int OTHER = 2;
	
	/** LINK TYPES */
	public static final String LINK_CONTINUE_SHOPPING = "alc://continue_shopping";
	// The alert and pay prefixes include the '?', so each query starts right after its prefix.
	public static final String LINK_ALERT = "alc://alert?";
	public static final String PAYMENT_PREFIX = "alc://pay?";
	// These are matched with endsWith on the whole URL. A URL with anything after the extension,
	// such as a query, is not treated as media.
	public static final String LINK_FILE_TYPE_3GP = ".3gp";
	public static final String LINK_FILE_TYPE_MP4 = ".mp4";
	public static final String LINK_FILE_TYPE_MP3 = ".mp3";
	public enum WebViewType {
		TWITTER, CART, RSS, EXTERNAL
	}
	
	/** Payment variables */
	public static final String PAYMENT_TYPE_JUDO = "judo";
	// Request codes for onActivityResult. Both share the RESULT_OK and RESULT_CANCELED handling
	// and differ only in how the verification is read.
	public static final int REQUEST_JUDO = 0;
	public static final String KEY_PAYMENT_RESPONSE = "payment.response";
	// These index values by position, not by key. For example, a pay link with the query
	// m=judo&a=9.50&c=EUR&o=77&n=x fills values with judo, 9.50, EUR, 77 and x in that order.
	public static final int PAYMENT_METHOD = 0;
	public static final int PAYMENT_AMOUNT = 1;
	public static final int PAYMENT_CURRENCY = 2;
	public static final int PAYMENT_ORDERNO = 3;
	public static final int PAYMENT_NAME = 4;
	public static final String PAYMENT_TYPE_PAYPAL = "paypal";
	public static final int REQUEST_PAYPAL = 1;
	
	// Holds the fields of the most recent pay link, indexed by the PAYMENT_* constants. It stays
	// null until a pay link has been seen in CART mode, and is kept with paymentInfo in the saved
	// state for the payment screen's answer.
	private String[] values;
	/** Judo variables */
	public static int SERVER = 3;
	/** Paypal variables */
	public static String PAYPAL_ENVIRONMENT = "live";
	
	private WebView mWebView;
	private View loadingView;
	
	// Set from the payment_start response, then read again by makePaypalPayment and
	// onActivityResult.
	private PaymentInfo paymentInfo = null;
	
	// for paypal service
	private boolean isPaypalServiceStarted = false; 
	
	/** Variables */
	private Activity mActivity;
	// Created on first use by getJSONResponseParseHandler.
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ALCUtils.debugLog(LOGID, "onCreate()" );
		
		// These statics are reset on every create, so a value changed elsewhere lasts only until
		// the next launch.
		SERVER = 3;
		
		PAYPAL_ENVIRONMENT = "live";
		
		setContentView(ALCUtils.getResourceId("layout", "activity_detail"));
		
		// With no window background, only the layout is drawn behind the content.
		getWindow().setBackgroundDrawable(null);
		
		// The handlers and anonymous listeners below use this for toasts, dialogs and HTTP
		// requests.
		mActivity = this;

		/** setup view */
		setupViews(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void setupViews(Bundle savedInstanceState) {
		LinearLayout headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		
		// If the extra is missing this is null. No header branch below matches, and the view is
		// set up as for a non-CART type.
		final WebViewType webviewType = (WebViewType)getIntent().getSerializableExtra(KEY_WEBVIEW_TYPE);
		
		/** Header **/
		ImageView headerImage = (ImageView)findViewById(ALCUtils.getResourceId("id", "header_img"));
		// Without a header bitmap the image keeps whatever the layout gives it.
		Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
		if(bm!=null) {
			headerImage.setImageBitmap(bm);
		}
		
		LinearLayout container = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "wv_btn_container"));
		// These params are changed in place and set back on the container once every branch has
		// added its rule.
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		ImageButton mWebReloadButton = (ImageButton)container.findViewById(ALCUtils.getResourceId("id", "btn_wv_reload"));
		mWebReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadWebView();
			}
		});
		
		ImageButton mWebBackButton = (ImageButton)container.findViewById(ALCUtils.getResourceId("id", "btn_wv_back"));
		mWebBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackWebView();
			}
		});
		
		ImageButton mWebForwardButton = (ImageButton)container.findViewById(ALCUtils.getResourceId("id", "btn_wv_forward"));
		mWebForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goForwardWebView();
			}
		});
		
		/** Donex and Reload button */
		ImageButton donexAndReloadButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_right_small"));
		// CART turns the right button into a second reload. Every other type, null included, gets
		// Done, which may set a result before finishing.
		if(webviewType == WebViewType.CART) {
			donexAndReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
			donexAndReloadButton.setVisibility(View.VISIBLE);
			donexAndReloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadWebView();
				}
			});
		} else {
			donexAndReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_donex"));
			donexAndReloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setActivityResultForFreestyle();
					finish();
				}
			});
		}
		
		/** back button */
		ImageButton cartBackButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_back"));
		cartBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackWebView();
			}
		});
		
		// common
		if(webviewType == WebViewType.TWITTER || webviewType == WebViewType.EXTERNAL) {
			// TWITTER and EXTERNAL put the navigation buttons at the left and RSS puts them at the
			// right. CART leaves that container as the layout has it and shows its own back button
			// and header image.
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			container.setVisibility(View.VISIBLE);
			donexAndReloadButton.setVisibility(View.VISIBLE);
		} else if(webviewType == WebViewType.CART) {
			headerImage.setVisibility(View.VISIBLE);
			donexAndReloadButton.setVisibility(View.VISIBLE);
			cartBackButton.setVisibility(View.VISIBLE);
		} else if(webviewType == WebViewType.RSS) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.setVisibility(View.VISIBLE);
		}
		
		// Setting the params again makes the added rule take effect in the layout.
		container.setLayoutParams(containerParams);
		
		loadingView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		mWebView = (WebView)findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		mWebView.clearView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		mWebView.getSettings().setLoadWithOverviewMode(true); 
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// A cached copy is used when one exists, even a stale one, and the network only when none
		// does.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);			// faster rendering
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		if(webviewType == WebViewType.CART) {
			// Together with the wide viewport and overview mode, a scale of 1 makes the page zoom
			// out to fit the screen width.
			mWebView.setInitialScale(1);
			mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		} else {
			// Non-cart pages get pinch zoom. This is why onDestroy waits out the zoom controls
			// timeout before destroying the view.
			mWebView.getSettings().setBuiltInZoomControls(true);
		}
		
		/** API level 11 added the setLayerType() method (as well as View.LAYER_TYPE_SOFTWARE) */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Turns off hardware layer rendering for this WebView. The call only exists from API
			// 11.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		/**
		 * Restore the web view after a rotation, otherwise load the launch URL
		 */
		if(savedInstanceState != null) {
			// On recreation the saved history comes back and no URL is loaded, so no connectivity
			// check is made.
			mWebView.restoreState(savedInstanceState);
		} else {
			// Launching Website
			if(ALCUtils.checkConnection(DetailsWebViewActivity.this))
			{
				// This reads the KEY_LAUNCH_URL extra, so that extra must be present on a first
				// launch.
				ALCUtils.debugLogInfo(LOGID, "URL : " + getIntent().getStringExtra(KEY_LAUNCH_URL).toString());
				// Uri.parse followed by toString gives back the same text, so the URL loads as
				// given.
				mWebView.loadUrl(Uri.parse(getIntent().getStringExtra(KEY_LAUNCH_URL)).toString());
			}
			else
			{
				// Offline at first launch, nothing is loaded and only a toast is shown.
				AlertUtils.showToast(mActivity, 2);
			}
		}
		
		// disable select text for webview
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no selection or context menu starts.
				return true;
			}
		});
		mWebView.setLongClickable(false);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ALCUtils.debugLogInfo(LOGID, "URL : " + url);
				// mp3 is checked before the video types. Each media branch starts a viewer and
				// also finishes this screen.
				if(url.endsWith(LINK_FILE_TYPE_MP3)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					view.getContext().startActivity(intent);
					// Media links are handed to an external player, and this screen closes.
					finish();
				} else if(url.endsWith(LINK_FILE_TYPE_MP4) || url.endsWith(LINK_FILE_TYPE_3GP)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					view.getContext().startActivity(intent);
					finish();
				} else if(url.startsWith(LINK_CONTINUE_SHOPPING) && webviewType == WebViewType.CART) {
					finish();
				} else if(url.startsWith(LINK_ALERT) && webviewType == WebViewType.CART) {
					showAlertDialog("Alert", extractAlertMessage(url), false);
				} else if(url.startsWith(PAYMENT_PREFIX) && webviewType == WebViewType.CART) {
					// A fresh five-slot array is made for every pay link. A link with more than
					// five pairs overflows it, the extractor catches that, and the first five
					// slots stay filled.
					values = new String[5];
					extractPaymentParametersFromString(url, values);
					// The method and the order number must both be non-empty, or only a toast is
					// shown.
					requestPaymentStart(values[PAYMENT_METHOD], values[PAYMENT_ORDERNO]);
				} else {
					view.loadUrl(url);
				}
				// Every link is consumed here, so the WebView never navigates on its own. Ordinary
				// links are reloaded through loadUrl in the same view.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				ALCUtils.debugLog(LOGID, "onPageStarted: " + url);
				
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				ALCUtils.debugLog(LOGID, "onPageFinished: " + url);
				loadingView.setVisibility(View.GONE);
				
				// The cart count is read after every finished page in CART mode, so the stored
				// count follows the server's cookie after each step.
				if(webviewType == WebViewType.CART)
					parseCartCountFromCookies(url);	
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				ALCUtils.debugLog(LOGID, "onReceivedError: " + failingUrl + "\n" + description + "\n" + errorCode);
				// A failed load hides the spinner, since onPageFinished may not hide it first.
				loadingView.setVisibility(View.GONE);
				
				AlertUtils.showToast(mActivity, "Unable to load web page");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				ALCUtils.debugLog(LOGID, "onReceivedSslError: " + error);
				// do not load pages with an invalid certificate
				handler.cancel();
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The spinner stays visible until progress reaches 100, alongside the page start
				// and finish callbacks.
				if (progress < 100) {
					loadingView.setVisibility(View.VISIBLE);
				} else { /* 100 */
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The WebView state is written into the same bundle before super saves the view hierarchy.
		mWebView.saveState(outState);
		// values may still be null here. The bundle stores the null, and it is read back as null.
		outState.putStringArray("payment_values", values);
		outState.putSerializable("payment_info", paymentInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mWebView.restoreState(savedInstanceState);
		// These come back so a payment result delivered after recreation still finds the pay link
		// fields and the server's payment info.
		values = savedInstanceState.getStringArray("payment_values");
		paymentInfo = (PaymentInfo) savedInstanceState.getSerializable("payment_info");
	}


	private void parseCartCountFromCookies(String mURL) {
		CookieManager cookieManager = CookieManager.getInstance();
		// getCookie gives every cookie for the URL as one semicolon-separated string, or null when
		// there is none.
		String cookie = cookieManager.getCookie(mURL);
		ALCUtils.debugLog(LOGID, "Cookie: " + cookie);
		String cartCount = "";
		
		if(cookie != null && cookie.length() > 0) {
			if (cookie.contains("ALC_cart_count")) {
				// Keeps only the cart count cookie. For example, "a=1; ALC_cart_count=3; b=2"
				// becomes "ALC_cart_count=3; b=2", then "ALC_cart_count=3", then "3".
				cartCount = cookie.substring(cookie.indexOf("ALC_cart_count="));
				// the last cookie in the list has no trailing separator
				int end = cartCount.indexOf(";");
				if (end >= 0) {
					cartCount = cartCount.substring(0, end);
				}
				cartCount = cartCount.split("=")[1];
			}
		}

		ALCUtils.debugLog(LOGID, "CartCount: " + cartCount);

		// A missing, empty or non-positive count is stored as -1, so zero items and no cookie are
		// recorded the same way.
		if (cartCount.length() > 0) {
			if (Integer.parseInt(cartCount) > 0) {
				ALCUtils.setIntPreference("CART_COUNT", Integer.parseInt(cartCount));
			} else {
				ALCUtils.setIntPreference("CART_COUNT", -1);
			}
		} else {
			ALCUtils.setIntPreference("CART_COUNT", -1);
		}
	}
	
	public void goBackWebView() {
		
		// The type is read from the intent on every call because it is not kept in a field.
		WebViewType webviewType = (WebViewType)getIntent().getSerializableExtra(KEY_WEBVIEW_TYPE);
		// Back closes the screen in CART mode. In other modes it goes back in the page history.
		if(webviewType == WebViewType.CART) {
			finish();
		} else if(mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}
	
	public void goForwardWebView() {
		// Unlike back, forward and reload check connectivity first and only show a toast when
		// offline.
		if(mWebView.canGoForward()) {
			if(ALCUtils.isNetworkConnectivityAvailable(mActivity)) {
				mWebView.goForward();	
			} else {
				AlertUtils.showToast(mActivity, 2);
			}
		}
	}
	
	public void reloadWebView() {
		if(ALCUtils.isNetworkConnectivityAvailable(mActivity)) {
			mWebView.reload();
		} else {
			AlertUtils.showToast(mActivity, 2);
		}
	}
	
	private void setActivityResultForFreestyle() {
		// When launched as freestyle, hand a result back to the tab activity
		if(getIntent().getExtras().getInt(KEY_LAUNCH_TYPE) == FREESTYLE) {
			// The intent only carries the RESULT_OK code. It names BelviNorTabActivity but holds
			// no data.
			Intent intent = new Intent(this, BelviNorTabActivity.class);
			setResult(RESULT_OK, intent);
		}
	}
	
	private void extractPaymentParametersFromString(String url, String[] values) {
		// The caller's array is filled in place, and the caller keeps the reference.
		boolean empty = TextUtils.isEmpty(url);
		try {
			if(!empty) {
				// For a pay link the text after the first '?' is the query. With no '?', indexOf
				// gives -1 and the whole URL is split.
				String[] keyValue = url.substring(url.indexOf('?') + 1).split("&");
				for(int i = 0, len = keyValue.length; i < len; i++) {
					// Each pair keeps the text between its first and any second '='. A pair with
					// nothing after '=', such as "a=", throws, the catch ends the loop and later
					// slots stay null. The values are not URL-decoded.
					values[i] = keyValue[i].split("=")[1];
					ALCUtils.debugLogInfo(LOGID, values[i]);
				}
			}
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	private String extractAlertMessage(String url) {
		if(!TextUtils.isEmpty(url)) {
			try {
				// Everything after the first '?' is URL-decoded as the message. For example, the
				// query Out%20of%20stock shows "Out of stock", and '+' also becomes a space.
				return URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8");
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Any failure gives an empty message, and the dialog still shows.
		return "";
	}
	
	private void requestPaymentStart(String paymentMethod, String orderNumber) {
		if(!TextUtils.isEmpty(paymentMethod) && !TextUtils.isEmpty(orderNumber))
		{
			// A new connection is made per request, and its handler gets the start, error, success
			// and no-connectivity messages.
			HttpConnection httpConnection = new HttpConnection(mActivity);
			// Any method other than "judo", in any letter case, is sent to PayPal.
			if(paymentMethod.equalsIgnoreCase("judo"))
				httpConnection.setHandler(new PaymentStartJudoHandler());
			else
				httpConnection.setHandler(new PaymentStartPaypalHandler());
			// The method and order number go into the query exactly as they came from the link.
			httpConnection.get(String.format("%sv2/payment_start.php?method=%s&oid=%s&rid=%s", ALCSettings.getApiURL(), paymentMethod, orderNumber, GlobalVariables.getInstance().getRestaurantId()));
		}
		else
		{
			AlertUtils.showToast(mActivity, "No information from the server");
		}
	}
	
	// Created in requestPaymentStart on the UI thread, so handleMessage runs there and may touch
	// views.
	public class PaymentStartJudoHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			case 0: { // started
				loadingView.setVisibility(View.VISIBLE);
				break;
			}

			case 1: { // error
				AlertUtils.showToast(mActivity, 3);
				loadingView.setVisibility(View.GONE);
				break;
			}

			case 2: { // succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentStartJudoHandler: Response Start---\n" + serverResponse + "\n---Response End---");
				// paymentInfo is replaced on each successful start, so a later payment uses the
				// newest server data.
				paymentInfo = getJSONResponseParseHandler().parsePaymentInfoResponse(serverResponse);
				
				// A null values means no pay link was parsed, so there is nothing to charge.
				if(paymentInfo != null && values != null) {
					// The amount goes to Judo as the raw string from the link. The email and phone
					// are null here, so those extras are left out.
					makeOneClickJudoPayment(mActivity, values[PAYMENT_AMOUNT], paymentInfo.getJudoID(), paymentInfo.getJudoTOKEN(), paymentInfo.getJudoSECRET(), values[PAYMENT_ORDERNO], ALCUtils.getDeviceID(), null, null, false, AddCardActivity2.class, SERVER);
				} else {
					AlertUtils.showToast(mActivity, "No information from the server");
				}

				// Success hides the spinner whether or not a payment screen was opened.
				loadingView.setVisibility(View.GONE);
				break;
			}

			case 3: { // no connectivity
				AlertUtils.showToast(mActivity, 2);
				loadingView.setVisibility(View.GONE);
				break;
			}
			}
		}
	}
	
	// Uses the same message codes as the Judo handler. On success it also starts the PayPal
	// service before opening its payment screen.
	public class PaymentStartPaypalHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			case 0: { // started
				loadingView.setVisibility(View.VISIBLE);
				break;
			}

			case 1: { // error
				AlertUtils.showToast(mActivity, 3);
				loadingView.setVisibility(View.GONE);
				break;
			}

			case 2: { // succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentStartPaypalHandler : Response Start---\n" + serverResponse + "\n---Response End---");
				paymentInfo = getJSONResponseParseHandler().parsePaymentInfoResponse(serverResponse);
				
				if(paymentInfo != null && values != null) {
					// This also marks the service as started, so onDestroy stops it.
					startPaypalService(paymentInfo.getPaypalClientId());
					
					BigDecimal amount = new BigDecimal(0);
					try {
						// The amount is read exactly from the link's text. Text that is not a number
						// leaves the amount at zero.
						amount = new BigDecimal(values[PAYMENT_AMOUNT]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The currency is passed as the link gave it, and the order number becomes the
					// payment description.
					makePaypalPayment(amount, values[PAYMENT_CURRENCY], values[PAYMENT_ORDERNO]);
				} else {
					AlertUtils.showToast(mActivity, "No information from the server");
				}

				loadingView.setVisibility(View.GONE);
				break;
			}

			case 3: { // no connectivity
				AlertUtils.showToast(mActivity, 2);
				loadingView.setVisibility(View.GONE);
				break;
			}
			}
		}
	}
	
	public void makeOneClickJudoPayment(Context ctx, String amount, String judoID, String apiToken, String apiSecret, String paymentRef, String customerRef, String customerEmail, String customerPhone, boolean offerPinAccess, Class<AddCardActivity2> addCardActivityClass, int serverID) {
		// Access details
		JudoPayments.init(ctx, apiToken, apiSecret, judoID, serverID);

		Intent i = new Intent(ctx, addCardActivityClass);

		// Add your amount
		i.putExtra("JudoPay-amount", amount);
		i.putExtra("JudoPay-judoId", judoID);

		// Use the basic card mode when PIN access is not offered
		if(!offerPinAccess)  
		{
			i.putExtra("JudoPay-Mode", "basic");
		}
		
		// Add a payment reference
		i.putExtra("JudoPay-yourPaymentReference", paymentRef);

		// If you have a customer reference, add it here
		if (customerRef != null) {
			i.putExtra("JudoPay-yourConsumerReference", customerRef);
		}

		// If you have the customers email, specify it here
		if (customerEmail != null) {
			i.putExtra("JudoPay-emailAddress", customerEmail);
		}

		// If you want to add the customer's phone number
		if (customerPhone != null) {
			i.putExtra("JudoPay-mobileNumber", customerPhone);
		}

		// The card screen's result comes back to onActivityResult under REQUEST_JUDO.
		startActivityForResult(i, REQUEST_JUDO);
	}
	
	public void makePaypalPayment(BigDecimal paymentAmount, String paymentCurrency, String paymentDescription) {
		PayPalPayment payment = new PayPalPayment(paymentAmount, paymentCurrency, paymentDescription);
		Intent intent = new Intent(this, PaymentActivity.class);
		// The environment and client ID match those given to startPaypalService for this same
		// payment.
		intent.putExtra("com.paypal.android.sdk.environment", PAYPAL_ENVIRONMENT);
		intent.putExtra("com.paypal.android.sdk.clientId", paymentInfo.getPaypalClientId());
		intent.putExtra("com.paypal.android.sdk.payerId", "<someuser@somedomain.com>");
		// The receiver account comes from the payment_start response, so it can change per order.
		intent.putExtra("com.paypal.android.sdk.receiverEmail", paymentInfo.getPaypalAccount());
		intent.putExtra("com.paypal.android.sdk.payment", payment);

		// The result comes back to onActivityResult under REQUEST_PAYPAL.
		startActivityForResult(intent, REQUEST_PAYPAL);
	}
	
	/**
	 * Callback when the Judo or PayPal payment activity has finished
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALCUtils.debugLog(LOGID, "onActivityResult()" );
		
		// On success the verification text is posted to the order confirm URL inside this WebView.
		// This needs paymentInfo from the payment start response.
		if (resultCode == RESULT_OK) {
			Log.i(LOGID, "Successfully payment has done.");

			//The payment succeeded so show the success page to the user.
			String verification = "";
			// Judo returns its result under KEY_PAYMENT_RESPONSE. PayPal returns a
			// PaymentConfirmation sent as JSON. If no confirmation is found, an empty string is
			// posted.
			if(requestCode == REQUEST_JUDO) {
				Bundle responseBundle = data.getExtras();
				verification = responseBundle.getString(KEY_PAYMENT_RESPONSE);
			} else if(requestCode == REQUEST_PAYPAL) {
				PaymentConfirmation confirm = (PaymentConfirmation) data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					verification = confirm.toJSONObject().toString();
				}
			}
			
			// The confirm path from the payment_start response is appended to the order server
			// base.
			String redirectUrl = String.format("%s%s", ALCSettings.MENU_ORDER_SERVER_URL, paymentInfo.getConfirmUrl());
			
			Log.i(LOGID, "redirectUrl : " + redirectUrl);
			Log.i(LOGID, "verification : " + verification);
			
			String body;
			try {
				// The value is URL-encoded so that '&', '=' and spaces in the JSON keep the form
				// body at a single field.
				body = String.format("verification=%s", URLEncoder.encode(verification, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				throw new IllegalStateException(e);
			}
			
			// postUrl loads the confirm page in this WebView, so the server's answer is the page
			// the user sees next. EncodingUtils gives the body as UTF-8 bytes.
			mWebView.postUrl(redirectUrl, EncodingUtils.getBytes(body, "UTF-8"));	
		} else if (resultCode == RESULT_CANCELED) {
			Log.i(LOGID, "Error or User cancelled payment.");
			
			// A cancelled or failed payment tells the server to cancel the order number taken from
			// the last pay link.
			requestForPaymentCancel();
		}
	}

	private void requestForPaymentCancel() {
		// This is the order number of the last pay link, which onRestoreInstanceState brings back
		// after recreation.
		String payOrderNo = values[PAYMENT_ORDERNO]; // orderno
		if(!TextUtils.isEmpty(payOrderNo))
		{
			HttpConnection httpConnection = new HttpConnection(mActivity);
			httpConnection.setHandler(new PaymentCancelHandler());
			httpConnection.get(String.format("%sv2/payment_cancel.php?oid=%s&rid=%s", ALCSettings.getApiURL(), payOrderNo, GlobalVariables.getInstance().getRestaurantId()));
		}
		else
		{
			AlertUtils.showToast(mActivity, "No information from the server");
		}
	}
	
	public class PaymentCancelHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			// Only the success message is handled. Start, error and no-connectivity messages from
			// the cancel request are ignored.
			case 2: { // succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentCancelHandler : Response Start---\n" + serverResponse + "\n---Response End---");

				// The spinner is hidden only on success.
				loadingView.setVisibility(View.GONE);
				break;
			}
			}
		}
	}
	
	private void startPaypalService(String clientId) {
		// The flag is set before the service starts so onDestroy knows to stop it.
		isPaypalServiceStarted = true;
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra("com.paypal.android.sdk.environment", PAYPAL_ENVIRONMENT);
		intent.putExtra("com.paypal.android.sdk.clientId", clientId);
		startService(intent);
	}
	
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		// A single parser is made on first use and kept for this activity's later responses.
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(
					mActivity);
		}
		return mJsonResponseParseHandler;
	}
	
	private void showAlertDialog(String title, String message, boolean cancelable) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	
    	if(!TextUtils.isEmpty(title)) {
    		builder.setTitle(title);
    	}
    	
    	builder.setMessage(message);
    	// Alerts pass false, so only OK closes them.
    	builder.setCancelable(cancelable);
    	builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();	
			}
		});
    	
    	showDialog(builder);
    }
    
    private void showDialog(final AlertDialog.Builder builder) {
    	// The dialog is created in a later message on this thread's looper, after the current
    	// WebView callback has returned.
    	new Handler().post(new Runnable() {
			@Override
			public void run() {
		    	builder.create().show();
			}
		});
    }

	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()" );
	}

	/** @see android.app.Activity#onBackPressed() */
    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        setActivityResultForFreestyle();
        super.onBackPressed();
    }
    
    @Override
	protected void onDestroy() {
    	// Stop the PayPal service only if this activity started it.
    	if(isPaypalServiceStarted)
    		stopService(new Intent(this, PayPalService.class));
    	
    	super.onDestroy();
    	ALCUtils.debugLog(LOGID, "onDestroy()" );
    	
    	// Destroying is delayed by the zoom controls timeout so that pending zoom control
    	// callbacks still find a live WebView.
    	mWebView.clearCache(true);
    	
    	/** Destroy the web view after the zoom controls timeout */
		long timeout = ViewConfiguration.getZoomControlsTimeout();

		mWebView.postDelayed(new Runnable() {
			public void run() {
				// This runs after onDestroy has returned, from the view's own message queue.
				mWebView.destroy();
			};
		}, timeout);
	}
    
    
	@Override
	protected void onPause() { 
		WebViewType webviewType = (WebViewType)getIntent().getSerializableExtra(KEY_WEBVIEW_TYPE);
		// The slide-out animation applies only when a CART screen is leaving.
		if(webviewType == WebViewType.CART) {
			// Calling this before super.onPause applies the slide to the transition now under way.
			overridePendingTransition(ALCUtils.getResourceId("anim", "slide_right_in"), ALCUtils.getResourceId("anim", "slide_right_out"));
		}
		
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()" );
		// The flags are set on every pause, including when a payment activity is opened on top.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

}
