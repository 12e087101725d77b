/*
 * Hosts a WebView detail screen with a themed header and a footer of action buttons, which
 * subclasses fill in. onCreate adds the layout, then setupViews finds the views, configures the
 * WebView, applies theme colors and wires header and footer clicks to protected hooks that
 * subclasses override (all but onShareClick are empty here). A WebViewClient keeps
 * isWebViewLoading and the loading overlay in step with page loads, and changeDetailImage reads
 * that flag to wait before calling into page JavaScript. Subclasses pick which footer frames and
 * header buttons show through the show methods, and onDestroy clears the cache and destroys the
 * WebView after a delay.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class BaseWebViewActivity extends BaseHeaderActivity {

	// Delay in milliseconds, passed to Handler.postDelayed both for the first changeDetailImage
	// attempt and for each retry while a page is loading.
	private static final long	IMAGE_LOAD_DELAY	= 200;

	private WebView				mWebView			= null;
	private LinearLayout		mLoadingView		= null;
	private ImageView			mImgAddFavoriteAni	= null;

	private FrameLayout			mainLayout;
	private LinearLayout		mFooterBtnBar;
	private ImageButton			mCartBtn;
	private ImageButton			mReloadBtn;
	private ImageButton			mFavoriteFooterBtn;
	private ImageButton			mShareFooterBtn;
	private ImageButton			mLocationFooterBtn;
	private ImageButton			mCallFooterBtn;
	private ImageButton			mBuyNowBtn;
	private ImageButton			mCallBtn;
	private ImageButton			mMapBtn;

	private FrameLayout			mFooterFavoriteFrame;
	private FrameLayout			mFooterShareFrame;
	private FrameLayout			mFooterLocationFrame;
	private FrameLayout			mFooterCallFrame;
	private FrameLayout			mFooterBuyNowFrame;
	private FrameLayout			mFooterOnlyCallFrame;
	private FrameLayout			mFooterOnlyMapFrame;

	private ImageButton			mShareHeaderBtn;
	private TextView mCartBadge = null;

	// Stays null until the first getTemplate call fills it.
	private String				mTemplate			= null;

	public boolean				isOptionBarShowing	= false;
	// True from onPageStarted until onPageFinished; changeDetailImage keeps rescheduling itself
	// while it is set.
	private boolean				isWebViewLoading	= false;

	// Toast text shown by the WebViewClient whenever a load reports an error.
	private String				errorMessage		= "Unable to load page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be added before setupViews, because every findViewById there looks up
		// ids inside it.
		addActivityLayout("fragment_webview_base");
		setupViews();
	}

	// Resource ids are resolved by name through ALCUtils.getResourceId. The order matters: the
	// loading view and WebView must be found before configWebView installs the client that toggles
	// the loader, and the footer buttons must be found before setHeaderButtons attaches listeners
	// to them.
	private void setupViews() {
		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));

		mainLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "main_frame"));
		mWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		configWebView();

		// Bottom button bar
		mFooterBtnBar = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_button_bar"));
		mFavoriteFooterBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_favorite"));
		mShareFooterBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_share"));
		mLocationFooterBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_location"));
		mCallFooterBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_phone"));
		mBuyNowBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_buy_now"));
		mCallBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_call"));
		mMapBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_map"));

		mFooterFavoriteFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_favorite_frame"));
		mFooterShareFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_share_frame"));
		mFooterLocationFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_location_frame"));
		mFooterCallFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_phone_frame"));
		mFooterBuyNowFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_buy_now_frame"));
		mFooterOnlyCallFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_call_frame"));
		mFooterOnlyMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_map_frame"));
		
		// The badge belongs to the header built by BaseHeaderActivity; updateCartBadge writes to
		// it later.
		mCartBadge = getHeaderCartBadge();
		mImgAddFavoriteAni = (ImageView) findViewById(ALCUtils.getResourceId("id", "adding_favouirte_ani"));

		applyThemeToViews();
		setHeaderButtons();
	}

	private void configWebView() {
		getWebView().clearView();
		// JavaScript must stay on, since changeDetailImage drives the page through a javascript:
		// URL.
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setBuiltInZoomControls(true);
		getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setDomStorageEnabled(true);
		getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
		getWebView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getWebView().setBackgroundColor(ALCSettings.BG_COLOR);
		

		// On Honeycomb and later the WebView is forced onto a software layer, so it renders
		// without hardware acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Each override calls the DetailWebViewClient behavior first, then updates the loading
		// flag and overlay.
		getWebView().setWebViewClient(new DetailWebViewClient(this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isWebViewLoading = true;
				showLoadingView(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isWebViewLoading = false;
				showLoadingView(false);
			}

			// Hides the overlay and shows errorMessage; the loading flag itself is reset only in
			// onPageFinished.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadingView(false);
				AlertUtils.showToast(BaseWebViewActivity.this, errorMessage);
			}
		});
	}

	// The reload button is made visible here, while cart and header-share visibility are left to
	// showCartButton and showHeaderShareButton. Paired header and footer buttons share one hook,
	// so share, call and location run the same code from either button.
	private void setHeaderButtons() {
		showHeaderTitleImage(false);

		// Reload button
		mReloadBtn = getHeaderRightBtn2(40, 31);
		mReloadBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
		mReloadBtn.setVisibility(View.VISIBLE);
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onReloadClick();
			}
		});

		// Favorite button
		mFavoriteFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFavoriteClick();
			}
		});

		// Share button
		mShareHeaderBtn = getHeaderRightBtn3(37, 37);
		mShareHeaderBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_share"));
		mShareHeaderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShareClick();
			}
		});
		
		mShareFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShareClick();
			}
		});

		// BuyNow button
		mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuyNowClick();
			}
		});

		// Call button
		mCallFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCallClick();
			}
		});
		
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCallClick();
			}
		});

		// Location button
		mLocationFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onLocationClick();
			}
		});
		mMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onLocationClick();
			}
		});

		// Cart button
		mCartBtn = getHeaderRightBtn1(40, 31);
		mCartBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
		mCartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCartClick();
			}
		});
	}

	// Getter section
	public WebView getWebView() {
		return mWebView;
	}

	// Reads the template once; every later call returns the cached text whatever file name it
	// passes.
	public String getTemplate(String templateFileName) {
		if (mTemplate == null) {
			mTemplate = ALCUtils.getTemplateFromResources(templateFileName);
		}
		return mTemplate;
	}

	// Any exception, such as a null mainLayout or footer bar, is printed and swallowed so theming
	// does not stop setup.
	protected void applyThemeToViews() {
		try {
			if (getWebView() != null) {
				getWebView().setBackgroundColor(ALCSettings.BG_COLOR);
			}

			mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
			mFooterBtnBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Must be called on a thread with a Looper, because the Handler binds to the calling thread.
	// The first attempt runs after 200 ms, and each later attempt repeats every 200 ms while a
	// page is loading, until the screen is destroyed.
	public void changeDetailImage(final String imagePath) {
		System.out.println("changeDetailImage() " + imagePath);

		// escape the path so it stays inside the JavaScript string literal
		final String safePath = imagePath == null ? null : imagePath.replace("\\", "\\\\").replace("'", "\\'");

		final Handler handler = new Handler();
		final Runnable updateImage = new Runnable() {
			@Override
			public void run() {
				if (isWebViewLoading) {
					// The page of a destroyed screen never finishes, so the waiting ends there.
					if (!isDestroyed()) {
						handler.postDelayed(this, IMAGE_LOAD_DELAY);
					}
				} else {
					// Once no page is loading, the script call runs once and the runnable is not
					// posted again.
					try {
						getWebView().loadUrl("javascript:changeImage('" + safePath + "')");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		handler.postDelayed(updateImage, IMAGE_LOAD_DELAY);
	}

	// Loader section
	public void showLoadingView(boolean visibility) {
		showView(mLoadingView, visibility);
	}

	// False gives GONE rather than INVISIBLE, so the hidden view frees its space in the layout.
	private void showView(View v, boolean visibility) {
		v.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	protected void onReloadClick() {

	}

	protected void onFavoriteClick() {

	}

	// The flag is set in the base hook, so an override that skips super also skips the flag.
	protected void onShareClick() {
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

	protected void onCartClick() {

	}

	protected void onCallClick() {

	}

	protected void onLocationClick() {

	}

	protected void onBuyNowClick() {

	}
	
	protected void showReloadButton(boolean value) {
		mReloadBtn.setVisibility(getVisibilityType(value));
	}

	// The active image is set even when value is false, so a later showFavoriteButton(true) shows
	// the active image.
	protected void showActiveFavoriteButton(boolean value) {
		mFavoriteFooterBtn.setVisibility(getVisibilityType(value));
		mFavoriteFooterBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_favorite_active"));
	}

	protected void showFavoriteButton(boolean value) {
		mFavoriteFooterBtn.setVisibility(getVisibilityType(value));
	}

	// The badge follows the same flag, so hiding the cart button also hides its badge.
	protected void showCartButton(boolean isUsingCart) {
		mCartBtn.setVisibility(getVisibilityType(isUsingCart));

		updateCartBadge(isUsingCart);
	}

	protected void showHeaderShareButton(boolean value) {
		mShareHeaderBtn.setVisibility(getVisibilityType(value));
	}

	protected ImageButton getFavoriteButton() {
		return mFavoriteFooterBtn;
	}

	public void showFooterButtons(boolean value) {
		mFooterBtnBar.setVisibility(getVisibilityType(value));
	}

	// When isInStock is false, the buy-now frame keeps whatever visibility it had before.
	public void showMenuFooterButtons(boolean isInStock) {
		mFooterBtnBar.setVisibility(View.VISIBLE);
		mFooterFavoriteFrame.setVisibility(View.VISIBLE);
		mFooterLocationFrame.setVisibility(View.GONE);
		if (isInStock) {
			mFooterBuyNowFrame.setVisibility(View.VISIBLE);
		}
		mFooterCallFrame.setVisibility(View.GONE);
		mFooterShareFrame.setVisibility(View.VISIBLE);
	}
	
	// With both flags the separate location and call frames show; with one, the matching
	// single-button frame shows; with neither, only favorite and share. Frames outside the chosen
	// branch keep their earlier visibility.
	public void showDirectoryFooterButtons(boolean isLocation, boolean isCall) {
		mFooterBtnBar.setVisibility(View.VISIBLE);
		mFooterFavoriteFrame.setVisibility(View.VISIBLE);
		mFooterBuyNowFrame.setVisibility(View.GONE);
		
		if (isLocation && isCall) {
			mFooterLocationFrame.setVisibility(View.VISIBLE);
			mFooterCallFrame.setVisibility(View.VISIBLE);
		} else if (isLocation) {
			mFooterOnlyMapFrame.setVisibility(View.VISIBLE);
		} else if (isCall) {
			mFooterOnlyCallFrame.setVisibility(View.VISIBLE);
		}
		
		mFooterShareFrame.setVisibility(View.VISIBLE);
	}

	private int getVisibilityType(boolean value) {
		return value ? View.VISIBLE : View.GONE;
	}

	// Snapshots the WebView through its drawing cache and flies the image toward the favorite
	// button while shrinking it; if the cache yields no bitmap, nothing animates.
	protected void doAddToFavoriteAnimation(String apiType) {
		getWebView().setDrawingCacheEnabled(true);

		// getting the snapshot of the webview
		Bitmap bm = getWebView().getDrawingCache();

		if (bm != null) {
			mImgAddFavoriteAni.setImageBitmap(bm);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Translate values are pixel offsets from the image view's own position: a favorite
			// button whose right edge is 300 and a footer bar whose top is 1100 move the snapshot
			// 300 px right and 1100 px down.
			float fromXDelta = 0;
			float fromYDelta = 0;
			float toXDelta = mFavoriteFooterBtn.getRight();
			float toYDelta = mFooterBtnBar.getTop();

			mImgAddFavoriteAni.bringToFront();
			mImgAddFavoriteAni.setVisibility(View.VISIBLE);

			// false lets scale and translate keep their own interpolators; both last 750 ms so
			// they end together, and fillAfter holds the shrunk state until the listener hides the
			// view.
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mImgAddFavoriteAni.setVisibility(View.GONE);
				}
			});

			// Shrinks from full size to zero around the view's top-left corner, the default pivot.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f);
			scale.setDuration(750);
			set.addAnimation(scale);

			TranslateAnimation trans = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			trans.setDuration(750);
			set.addAnimation(trans);

			mImgAddFavoriteAni.startAnimation(set);
		}
	}

	protected void updateCartBadge(boolean isUsingCart) {
		SharedPreferences sharedPref = ALCUtils.getSharedPreference();
		// The badge shows only when the cart is in use and CART_COUNT is stored, so the -1 default
		// is not reached; a stored count of zero or below hides it. Example: CART_COUNT 3 shows
		// "3".
		if (sharedPref.contains("CART_COUNT") && isUsingCart) {
			int cartCount = sharedPref.getInt("CART_COUNT", -1);
			ALCUtils.debugLog("", "cartCount - " + cartCount);

			if (cartCount > 0) {
				mCartBadge.setText(String.valueOf(cartCount));
				mCartBadge.setVisibility(View.VISIBLE);
			} else {
				mCartBadge.setVisibility(View.GONE);
			}

		} else {
			mCartBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destruction waits for the zoom-controls timeout, because built-in zoom is enabled in
		// configWebView and the controls may still be on screen.
		final long aniTime = ViewConfiguration.getZoomControlsTimeout();

		// The cache is cleared at once, while the WebView still exists; only destroy is deferred.
		getWebView().clearCache(true);

		try {
			// Posted to the WebView's own queue, so destroy runs on the UI thread after aniTime
			// milliseconds.
			getWebView().postDelayed(new Runnable() {
				@Override
				public void run() {
					getWebView().destroy();
				}
			}, aniTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
