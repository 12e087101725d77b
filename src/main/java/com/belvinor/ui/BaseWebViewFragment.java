/*
 * Shows web content in a WebView with a loading overlay, header buttons taken from the host tab
 * activity and footer buttons from its own layout, and routes every button to an overridable click
 * hook. onCreateView finds the views and configures the WebView, onActivityCreated applies the
 * theme and registers for theme updates, and onResume rebuilds the header buttons each time the
 * fragment comes back. The WebViewClient sets isWebViewLoading while a page loads, and
 * changeDetailImage polls that flag before it calls into the page. The header-button helpers need
 * onResume to have run first, and onDestroyView and onDestroy undo the registration and tear down
 * the WebView.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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

/**
 * Base screen that shows content in a WebView with a loading overlay, header buttons borrowed from
 * BelviNorTabActivity and a footer bar. Subclasses react to buttons by overriding the empty
 * on...Click hooks. The host activity must be an BelviNorTabActivity, because every access casts
 * getActivity() to it.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class BaseWebViewFragment extends Fragment implements BelviNorTabActivity.ThemeUpdateListener {
    // Assigned in onCreateView and read only through getWebView, so it is null until the view is
    // created.
    private WebView mWebView = null;
    private LinearLayout mLoadingView = null;

    // Holds a snapshot of the WebView while the add-to-favorite animation plays, and is hidden
    // again when the animation ends.
    private ImageView mImgAddFavoriteAni = null;
    // Belongs to the host activity's header, not to this fragment's layout; updateCartBadge sets
    // its text and visibility.
    private TextView mCartBadge = null;

    // Filled by the first getTemplate call and then returned unchanged.
    private String mTemplate = null;

    // applyTheme paints this with BG_COLOR and the footer bar with HEADER_BG_COLOR.
    private FrameLayout mainLayout;
    private LinearLayout mFooterBtnBar;

    public boolean isOptionBarShowing = false;
    // True from onPageStarted until onPageFinished; changeDetailImage keeps re-posting while it is
    // set.
    private boolean isWebViewLoading = false;

    // The share, cart and reload header buttons come from the activity in setHeaderButtons; the
    // other buttons come from this fragment's layout in onCreateView.
    private ImageButton mShareHeaderBtn;
    private ImageButton mCartBtn;
    private ImageButton mReloadBtn;
    private ImageButton mFavoriteFooterBtn;
    private ImageButton mShareFooterBtn;
    private ImageButton mCallFooterBtn;
    private ImageButton mBuyNowBtn;
    private ImageButton mMapBtn;
    private ImageButton mCallBtn;
    private ImageButton mLocationFooterBtn;

    // These frames wrap the footer buttons, and the show...FooterButtons methods switch the frames
    // rather than the buttons.
    private FrameLayout mFooterFavoriteFrame;
    private FrameLayout mFooterShareFrame;
    private FrameLayout mFooterLocationFrame;
    private FrameLayout mFooterCallFrame;
    private FrameLayout mFooterBuyNowFrame;
    private FrameLayout mFooterOnlyCallFrame;
    private FrameLayout mFooterOnlyMapFrame;

    // Shown as a toast by onReceivedError.
    private String errorMessage = "Unable to load page";

    // In milliseconds; used for the first attempt in changeDetailImage and for every re-poll.
    private static final long IMAGE_LOAD_DELAY = 200;

    // Resource ids are looked up by name through ALCUtils.getResourceId instead of generated R
    // constants.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_webview_base"), container,
                false);

        mLoadingView = (LinearLayout) rootView.findViewById(ALCUtils.getResourceId("id", "loading_view"));

        mainLayout = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "main_frame"));

        mWebView = (WebView) rootView.findViewById(ALCUtils.getResourceId("id", "detail_webview"));

        // Must stay after mWebView is found, because configWebView works through getWebView.
        configWebView();

        mFooterBtnBar = (LinearLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_button_bar"));
        mFavoriteFooterBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_footer_favorite"));
        mShareFooterBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_footer_share"));
        mLocationFooterBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_footer_location"));
        mCallFooterBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_footer_phone"));
        mBuyNowBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_buy_now"));

        mCallBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_call"));
        mMapBtn = (ImageButton) rootView.findViewById(ALCUtils.getResourceId("id", "btn_map"));

        mFooterFavoriteFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_favorite_frame"));
        mFooterShareFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_share_frame"));
        mFooterLocationFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_location_frame"));
        mFooterCallFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_phone_frame"));
        mFooterBuyNowFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_buy_now_frame"));

        mFooterOnlyCallFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_call_frame"));
        mFooterOnlyMapFrame = (FrameLayout) rootView.findViewById(ALCUtils.getResourceId("id", "footer_map_frame"));

        // The activity is attached by the time onCreateView runs, so this cast and lookup can
        // happen here.
        mCartBadge = ((BelviNorTabActivity) getActivity()).getHeaderCartBadge();

        mImgAddFavoriteAni = (ImageView) rootView.findViewById(ALCUtils.getResourceId("id", "adding_favouirte_ani"));

        return rootView;
    }

    // Theme is applied only once the views exist; the listener stays registered until
    // onDestroyView clears it.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update the screen theme
        applyTheme();

        ((BelviNorTabActivity) getActivity()).setThemeUpdateListener(this);
    }

    private void configWebView() {

        getWebView().clearView();

        // JavaScript is required for the javascript: URLs that changeDetailImage loads.
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().getSettings().setBuiltInZoomControls(true);
        getWebView().getSettings().setUseWideViewPort(true);
        getWebView().getSettings().setDomStorageEnabled(true);
        getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);

        getWebView().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        getWebView().setBackgroundColor(ALCSettings.BG_COLOR);

        // Use software rendering on API 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // LAYER_TYPE_SOFTWARE makes the WebView draw without hardware acceleration.
            getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Each override calls super first, so the behaviour of DetailWebViewClient runs before the
        // overlay and flag are updated.
        getWebView().setWebViewClient(new DetailWebViewClient(getActivity()) {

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

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only onPageStarted and onPageFinished change the loading flag; this callback
                // just hides the overlay and shows errorMessage as a toast.
                showLoadingView(false);
                AlertUtils.showToast(BaseWebViewFragment.this.getActivity(), errorMessage);
            }
        });

    }

    // Runs on every onResume because the header buttons are shared through the activity and are
    // reset first. The two int arguments to getHeaderRightBtnN are passed as they stand.
    private void setHeaderButtons() {

        ((BelviNorTabActivity) getActivity()).resetHeaderButtons();
        ((BelviNorTabActivity) getActivity()).showHeaderTitleImage(false);

        mReloadBtn = ((BelviNorTabActivity) getActivity()).getHeaderRightBtn2(40, 31);
        mReloadBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
        // Reload is made visible here, but share and cart only get an image and a listener;
        // showHeaderShareButton and showCartButton decide whether they are visible.
        mReloadBtn.setVisibility(View.VISIBLE);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });

        // The footer listeners are set again on every resume, and setOnClickListener replaces any
        // earlier listener, so one click never fires a hook twice.
        mFavoriteFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFavoriteClick();
            }
        });

        mShareHeaderBtn = ((BelviNorTabActivity) getActivity()).getHeaderRightBtn3(37, 37);
        mShareHeaderBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_share"));
        mShareHeaderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });

        // Header and footer share buttons both lead to onShareClick, just as both call buttons
        // lead to onCallClick and both location buttons lead to onLocationClick.
        mShareFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });

        mBuyNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBuyNowClick();
            }
        });

        mCallFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCallClick();
            }
        });

        mCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCallClick();
            }
        });

        mLocationFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLocationClick();
            }
        });

        mMapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLocationClick();
            }
        });

        mCartBtn = ((BelviNorTabActivity) getActivity()).getHeaderRightBtn1(40, 31);
        mCartBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
        mCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCartClick();
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }

    // The filename is used only on the first call that gets a non-null result. For example,
    // getTemplate("a.html") followed by getTemplate("b.html") returns the content of a.html both
    // times.
    public String getTemplate(String filename) {
        if (mTemplate == null)
            mTemplate = ALCUtils.getTemplateFromResources(filename);
        return mTemplate;
    }

    /**
     * Apply theme to the screen
     */
    protected void applyTheme() {

        // Catches the NullPointerException thrown when this runs before onCreateView has assigned
        // mainLayout and mFooterBtnBar.
        try {
            if (getWebView() != null)
                getWebView().setBackgroundColor(ALCSettings.BG_COLOR);

            mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

            mFooterBtnBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The Handler binds to the calling thread's Looper, so this must be called from a thread that
    // has one, such as the main thread. Example: if the page finishes at 450 ms, the check at 200
    // ms re-posts, the check at 400 ms re-posts, and the script runs at 600 ms.
    public void changeDetailImage(final String imagePath) {

        final Handler handler = new Handler();
        // Polls every IMAGE_LOAD_DELAY (200 ms) until no page is loading, then calls the page's
        // changeImage function. There is no retry limit, so it keeps polling for as long as
        // isWebViewLoading stays true, until the fragment is destroyed and has no activity.
        final Runnable updateImage = new Runnable() {
            @Override
            public void run() {
                // When getActivity() returns null, polling stops without running the script.
                if (isWebViewLoading) {
                    if (getActivity() != null)
                        handler.postDelayed(this, IMAGE_LOAD_DELAY);
                } else
                    try {
                        // Escape the path for use inside a single-quoted JavaScript string
                        String safePath = imagePath == null ? null
                                : imagePath.replace("\\", "\\\\").replace("'", "\\'");
                        // A javascript: URL runs the script in the currently loaded page instead
                        // of navigating away.
                        getWebView().loadUrl("javascript:changeImage('" + safePath + "')");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        };

        handler.postDelayed(updateImage, IMAGE_LOAD_DELAY);
    }

    // Public so the WebViewClient callbacks and subclasses can toggle the overlay.
    public void showLoadingView(boolean isShow) {
        showView(mLoadingView, isShow);
    }

    private void showView(View view, boolean isShow) {
        // GONE also removes the view from layout, not just from sight.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // The click hooks below are empty by default; subclasses override the ones they need.
    protected void onReloadClick() {
    }

    protected void onFavoriteClick() {
    }

    protected void onShareClick() {
        // A subclass that overrides onShareClick must call super to keep this global flag set.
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

    // mReloadBtn is assigned only in setHeaderButtons, so this must run after onResume; the same
    // rule holds for showCartButton and showHeaderShareButton.
    protected void showReloadButton(boolean isVisible) {
        mReloadBtn.setVisibility(getVisibilityType(isVisible));
    }

    protected void showActiveFavoriteButton(boolean isVisible) {
        mFavoriteFooterBtn.setVisibility(getVisibilityType(isVisible));
        // Swaps the image to the active drawable on every call, whichever way isVisible goes.
        mFavoriteFooterBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_favorite_active"));
    }

    protected void showFavoriteButton(boolean isVisible) {
        mFavoriteFooterBtn.setVisibility(getVisibilityType(isVisible));
    }

    protected void showCartButton(boolean isUsingCart) {
        // Passing false hides both the cart button and its badge.
        mCartBtn.setVisibility(getVisibilityType(isUsingCart));
        updateCartBadge(isUsingCart);
    }

    protected void showHeaderShareButton(boolean isVisible) {
        mShareHeaderBtn.setVisibility(getVisibilityType(isVisible));
    }

    protected ImageButton getFavoriteButton() {
        return mFavoriteFooterBtn;
    }

    public void showFooterButtons(boolean isVisible) {

        mFooterBtnBar.setVisibility(getVisibilityType(isVisible));
    }

    // Favorite and share are shown and location and call are hidden. The buy-now frame is only
    // ever made visible here; with false it keeps whatever visibility it had.
    public void showMenuFooterButtons(boolean isWithBuyNow) {

        mFooterBtnBar.setVisibility(View.VISIBLE);
        mFooterFavoriteFrame.setVisibility(View.VISIBLE);
        mFooterLocationFrame.setVisibility(View.GONE);
        if (isWithBuyNow)
            mFooterBuyNowFrame.setVisibility(View.VISIBLE);
        mFooterCallFrame.setVisibility(View.GONE);
        mFooterShareFrame.setVisibility(View.VISIBLE);
    }

    // Both flags show the separate location and phone frames, location alone shows the map-only
    // frame, call alone shows the call-only frame, and neither flag leaves all four untouched.
    public void showDirectoryFooterButtons(boolean isWithLocation, boolean isWithCall) {

        mFooterBtnBar.setVisibility(View.VISIBLE);
        mFooterFavoriteFrame.setVisibility(View.VISIBLE);
        mFooterBuyNowFrame.setVisibility(View.GONE);

        if (isWithLocation && isWithCall) {
            mFooterLocationFrame.setVisibility(View.VISIBLE);
            mFooterCallFrame.setVisibility(View.VISIBLE);
        } else if (isWithLocation) {
            mFooterOnlyMapFrame.setVisibility(View.VISIBLE);
        } else if (isWithCall) {
            mFooterOnlyCallFrame.setVisibility(View.VISIBLE);
        }

        mFooterShareFrame.setVisibility(View.VISIBLE);
    }

    private int getVisibilityType(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    // Uses a drawing-cache snapshot of the WebView; when the cache returns null, nothing happens.
    protected void doAddToFavoriteAnimation(String favType) {

        getWebView().setDrawingCacheEnabled(true);

        Bitmap bm = getWebView().getDrawingCache();

        if (bm != null) {
            mImgAddFavoriteAni.setImageBitmap(bm);

            DisplayMetrics displayResolution = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayResolution);

            // Target offsets in the image's own coordinates. Example: a favorite button right edge
            // at 120 and a footer top at 900 make the snapshot slide 120 px right and 900 px down.
            float x1 = mFavoriteFooterBtn.getRight();
            final float x0 = 0;
            float y0 = 0;
            float y1 = mFooterBtnBar.getTop();

            mImgAddFavoriteAni.bringToFront();
            mImgAddFavoriteAni.setVisibility(View.VISIBLE);

            // With false, each child animation keeps its own interpolator, and setFillAfter holds
            // the final shrunken state until the listener hides the view.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillAfter(true);

            animationSet.setAnimationListener(new Animation.AnimationListener() {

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

            // Shrinks from full size to zero about the view's top-left corner, running in parallel
            // with the translation over the same 750 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f);
            scaleAnimation.setDuration(750); // animation duration
            animationSet.addAnimation(scaleAnimation);

            TranslateAnimation translateAnimation = new TranslateAnimation(x0, x1, y0, y1);
            translateAnimation.setDuration(750); // animation duration
            animationSet.addAnimation(translateAnimation);

            mImgAddFavoriteAni.startAnimation(animationSet);

        }
    }

    // Examples: with no CART_COUNT key or isUsingCart false, the badge is hidden; a count of 3
    // shows "3"; a count of 0 or less hides it.
    protected void updateCartBadge(boolean isUsingCart) {
        SharedPreferences pref = ALCUtils.getSharedPreference();

        if (pref.contains("CART_COUNT") && isUsingCart) {
            // The -1 default is never reached, because contains was checked first.
            int cartCount = pref.getInt("CART_COUNT", -1);

            ALCUtils.debugLog("", "cartCount - " + cartCount);

            if (cartCount > 0) {
                mCartBadge.setText(String.valueOf(cartCount));
                mCartBadge.setVisibility(View.VISIBLE);
            } else
                mCartBadge.setVisibility(View.GONE);

        } else
            mCartBadge.setVisibility(View.GONE);
    }

    // Clears the listener so the activity stops calling applyTheme on a fragment whose views are
    // gone.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BelviNorTabActivity) getActivity()).setThemeUpdateListener(null);
    }

    // The activity resets header buttons whenever another screen takes them, so this fragment
    // rebuilds them on every resume.
    @Override
    public void onResume() {
        super.onResume();
        setHeaderButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        long time = ViewConfiguration.getZoomControlsTimeout();

        // The true argument clears the disk cache files as well as the memory cache.
        getWebView().clearCache(true);

        try {
            // Destruction waits for the zoom-controls timeout. Built-in zoom controls are enabled,
            // so this gives them time to hide before the WebView goes away.
            // Posted to a handler, not to the WebView, which is detached from the window by now
            // and would never run it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // getWebView still returns the field here, because it is never set back to
                    // null.
                    getWebView().destroy();
                }
            }, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Called by the host activity when the theme changes, and handled the same way as the first
    // theme pass.
    @Override
    public void onThemeUpdateListener() {
        applyTheme();
    }
}
