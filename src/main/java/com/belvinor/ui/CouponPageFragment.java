/*
 * Shows one coupon passed in the fragment arguments and decides which redeem controls to show from
 * its redeem status, redeem type and stored dates. onCreateView inflates the layout and setupViews
 * binds the widgets; onActivityCreated then reads the arguments and fills those widgets, so it
 * relies on the binding having run first. Redeeming asks for confirmation, updates the card,
 * appends an "id|date," record to a cached file and hands the promotion ID to the host activity.
 * Share-to-redeem posts to the user's Facebook wall, logging in first if needed, and on success
 * records the share and swaps in the redeem button.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.facebook.AsyncFacebookRunner;
import com.belvinor.facebook.DialogError;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookError;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareContactUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;

public class CouponPageFragment extends Fragment {
	private final String LOGID = CouponPageFragment.class.getSimpleName();

	private FrameLayout redeemedFrame;
	private TextView couponItemTitle;
	private TextView couponItemDescription;
	private TextView couponItemExpiry;
	private ImageView couponItemImage;
	private TextView redeemedDate;
	private Button redeemButton;
	private Button shareToRedeemButton;
	/**
	 * Read from the "CouponObj" argument; its redeem and share dates are set in place after each
	 * successful action, so the object matches what the card shows.
	 */
	private PromotionInfo mCoupon;
	/**
	 * Non-null only while the confirmation dialog is open; both buttons clear it, so onPause
	 * cancels only a dialog that is still showing.
	 */
	private AlertDialog redeemDialog = null;
	private View redeemButtonFrame;
	private String tabTitle = "";
	/**
	 * Recreated on every share click; the post and login callbacks use whichever instance was
	 * created last.
	 */
	private ShareContactUtils shareContactUtils;
	private View loadingView;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = null;
		
		// With no parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		} 
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(ALCUtils.getResourceId("layout", "promotions_page1"),container, false);
		setupViews(view);
		
		return view;

	}

	private void setupViews(View view) {
		couponItemImage = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_image"));
		couponItemTitle = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_title"));
		couponItemDescription = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_description"));
		couponItemExpiry = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_expiry_date"));
		redeemButton = (Button) view.findViewById(ALCUtils.getResourceId("id", "btn_redeem"));
		shareToRedeemButton = (Button) view.findViewById(ALCUtils.getResourceId("id", "btn_share_to_redeem"));
		redeemButtonFrame = view.findViewById(ALCUtils.getResourceId("id", "btn_redeem_frame"));
		loadingView = view.findViewById(ALCUtils.getResourceId("id", "loading_view"));
		redeemedFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "redeemed_frame"));
		redeemedDate = (TextView) view.findViewById(ALCUtils.getResourceId("id", "redeemed_date"));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tab name is later passed to the analytics events as their category.
		tabTitle = getArguments().getString("tab_name");

		couponItemTitle.setTextColor(Color.BLACK);
		couponItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
		couponItemTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		couponItemDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		couponItemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);
		couponItemDescription.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		couponItemExpiry.setTextColor(Color.BLACK);
		((GradientDrawable) redeemButton.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
		((GradientDrawable) shareToRedeemButton.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
		redeemButton.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		shareToRedeemButton.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		mCoupon = getArguments().getParcelable("CouponObj");
		redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPromotionRedeemClick(redeemedFrame, redeemButtonFrame,
						redeemedDate);
			}
		});

		shareToRedeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareToRedeemClick();
			}
		});
		couponItemTitle.setText(mCoupon.getPromotionOffer());
		couponItemDescription.setText(mCoupon.getPromotionDescription());

		// The expiry is parsed with the pattern yyyy-MM-dd and shown as "MMM dd, yyyy"; when
		// parsing returns null, the expiry text is left as the layout set it.
		Date date = DateUtils.dateFromString(mCoupon.getPromotionExpiryDate(),
				"yyyy-MM-dd");
		if (date != null) {
			couponItemExpiry.setText(String.format("Expires: %s",
					DateUtils.getFormattedSystemTime("MMM dd, yyyy", date.getTime())));
		}

		// A non-empty image URL gets a file name built from promotion ID and image date, so ID
		// "42" with image date "1" gives "coupon42_1.png"; the spinner stays visible until the
		// listener reports completion or failure.
		if (mCoupon.getPromotionImage().length() > 0) {
			String promoImageName = String.format("coupon%s_%s.png", mCoupon.getPromotionID(), mCoupon.getPromoImageDate());
			showView(loadingView, true);

			couponItemImage.setTag(promoImageName);
			ImageLoader.getInstance().setDefaultStub(-1);
			ImageLoader.getInstance().DisplayImage(mCoupon.getPromotionImage(),
					getActivity(), couponItemImage, promoImageName,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							showView(loadingView, false);
						}

						@Override
						public void onLoadingFailed() {
							showView(loadingView, false);
						}
					});
		} else {
			showView(loadingView, false);
		}

		// Redeem status "false" or type "None" hides both the buttons and the redeemed stamp. Type
		// "Normal" shows the stamp with its date once redeemed, otherwise the redeem button. Any
		// other type works as share-to-redeem: unshared shows only the share button, shared but
		// unredeemed shows the redeem button, and shared and redeemed shows the stamp.
		if (mCoupon.getPromoRedeemStatus().equalsIgnoreCase("false")) {
			showView(redeemButtonFrame, false);
			showView(redeemedFrame, false);
		} else {
			if (mCoupon.getPromoRedeemType().equalsIgnoreCase("None")) {
				showView(redeemButtonFrame, false);
				showView(redeemedFrame, false);
			} else {
				if (mCoupon.getPromoRedeemType().equalsIgnoreCase("Normal")) {
					if (mCoupon.getPromoRedeemDate().length() > 0) {
						showView(redeemButtonFrame, false);
						showView(redeemedFrame, true);
						redeemedDate.setText(DateUtils.getFormattedSystemTime("MMM dd, yyyy", mCoupon
								.getPromoRedeemDateTimestamp()));
					} else {
						showView(redeemButtonFrame, true);
						showView(redeemButton, true);
						showView(shareToRedeemButton, false);
						showView(redeemedFrame, false);
					}
				} else {
					if (mCoupon.getPromoShareToRedeemDate().length() > 0) {
						if (mCoupon.getPromoRedeemDate().length() > 0) {
							showView(redeemButtonFrame, false);
							showView(redeemedFrame, true);
							redeemedDate.setText(DateUtils.getFormattedSystemTime("MMM dd, yyyy", mCoupon
									.getPromoRedeemDateTimestamp()));
						} else {
							showView(redeemButtonFrame, true);
							showView(redeemButton, true);
							showView(shareToRedeemButton, false);
							showView(redeemedFrame, false);
						}
					} else {
						showView(redeemButtonFrame, true);
						showView(redeemButton, false);
						showView(shareToRedeemButton, true);
						showView(redeemedFrame, false);
					}
				}
			}
		}

	}

	/**
	 * The host activity must be a CouponsActivity, since the confirmed redeem casts to it to
	 * refresh the pager and send the redeem request.
	 */
	public void onPromotionRedeemClick(final View redeemedFrameView,
			final View buttonFrame, final TextView redeemedDateView) {
		ALCUtils.debugLog(LOGID, "onPromotionRedeemClick()");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getActivity().getResources().getString(
						ALCUtils.getResourceId("string", "coupon_redeem_mssg")))
				.setCancelable(false)
				.setTitle("Coupon Redeem")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						// Cleared before dismissing so that onPause does not try to cancel a
						// dialog that is already closed.
						redeemDialog = null;
						dialog.dismiss();
						// Kept for the delayed steps below: a user who leaves within the second
						// detaches this fragment, and getActivity() is null by then.
						final CouponsActivity activity = (CouponsActivity) getActivity();
						buttonFrame.startAnimation(AnimationUtils.loadAnimation(
								activity, ALCUtils.getResourceId("anim", "afade_out")));
						// The one-second delay gives the fade-out time to play before the button
						// frame becomes invisible and the redeemed stamp fades in.
						buttonFrame.postDelayed(new Runnable() {
							@Override
							public void run() {
								buttonFrame.setVisibility(View.INVISIBLE);
								redeemedDateView.setText(DateUtils.getFormattedSystemTime("MMM dd, yyyy",
										new Date().getTime()));
								
								redeemedFrameView.startAnimation(AnimationUtils.loadAnimation(activity, ALCUtils.getResourceId("anim", "afade_in")));
								showView(redeemedFrameView, true);
								
								// The record is built from today's date and promotion ID and
								// appended to what the file already holds, so existing "3|A," plus
								// promotion 5 redeemed on B becomes "3|A,5|B,".
								String redeemDateStr = DateUtils.getCurrentDate();
								String promoID = mCoupon.getPromotionID();
								mCoupon.setPromoRedeemDate(redeemDateStr);
								FileLoader.cacheJSONResponseAsFile(readRecords("redeemed_promotions") + promoID + "|" + redeemDateStr + ",", activity.getString(ALCUtils.getResourceId("string", "redeemed_promotions")));
								
								activity.refreshCouponPageAdapter();
								GAUtils.trackDetailEvent(tabTitle, mCoupon.getPromotionOffer(), "Redeemed");
								activity.requestToRedeemCoupon(promoID);
							}
						}, 1000);

					}
				}).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						redeemDialog = null;
						dialog.cancel();
					}
				});

		// Kept in the field so that onPause can cancel it if the fragment pauses while it is open.
		redeemDialog = builder.create();
		redeemDialog.show();

	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null)
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());

		return mJsonResponseParseHandler;
	}

	/**
	 * With a valid Facebook session the post goes out at once; otherwise the login dialog runs
	 * first and its listener makes the same post after a successful login.
	 */
	public void onShareToRedeemClick() {
		ALCUtils.debugLog(LOGID, "onShareToRedeemClick()");
		GAUtils.trackDetailEvent(tabTitle, mCoupon.getPromotionOffer(), "Share To Redeemed");
		shareContactUtils = new ShareContactUtils(getActivity());
		// initialize facebook configuration
		shareContactUtils.initFB(true);

		// This call to check session validity
		if (shareContactUtils.sessionValid(5)) {
			shareAppLinkOnFB();
		} else {
			shareContactUtils.authorizeUserViaFB(new FBLoginDialogListener());
		}
	}

	private void shareAppLinkOnFB() {
		Bundle parameters = new Bundle();
		// The message names the offer and the app; TextUtils.isEmpty treats both null and "" as
		// missing, and either one sends the store URL as the link instead of the coupon's share
		// URL.
		parameters.putString("message", String.format("I just redeemed a '%s' coupon with %s App", mCoupon.getPromotionOffer(), ALCUtils.getApplicationName()));
		String couponShareLink =  mCoupon.getPromoShareUrl();
		
		if(TextUtils.isEmpty(couponShareLink))
			parameters.putString("link", ALCSettings.ALC_ANDROID_PLAY_URL);
		else
			parameters.putString("link", couponShareLink);
		
		Toast.makeText(getActivity(), "Sharing...",Toast.LENGTH_SHORT).show();
		// The post runs asynchronously, and all four error callbacks are empty, so a failed post
		// leaves the card unchanged after the "Sharing..." toast.
		shareContactUtils.facebookShare.asyncRequestToPost("me/feed","POST", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException e,Object state) {
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d(LOGID, response);
				// The success callback switches to the UI thread because it shows a toast and
				// changes view visibility.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(),"Successfully posted on your wall",Toast.LENGTH_SHORT).show();
						
						String shareID = mCoupon.getPromotionID();
						mCoupon.setPromoShareToRedeemDate(DateUtils.getCurrentDate());
						// The share is appended to the "shared_promotions" file in the same
						// "id|date," form as redeem records, using the string from readRecords as
						// the prefix.
						FileLoader.cacheJSONResponseAsFile(readRecords("shared_promotions") + shareID + "|" + DateUtils.getCurrentDate() + ",", getActivity().getString(ALCUtils.getResourceId("string", "shared_promotions")));
						
						// After a share the card moves to the shared-but-not-redeemed state, the
						// same one onActivityCreated picks for such coupons.
						showView(redeemButtonFrame, true);
						showView(redeemButton, true);
						showView(shareToRedeemButton, false);
						showView(redeemedFrame, false);
					}
				});
			}
		}, parameters);
	}

	/**
	 * The records already in the file that the string resource names ("" if none), so that a new
	 * record is added to them rather than replacing them.
	 */
	private String readRecords(String fileNameResource) {
		// The application context is used here, so reading the records does not go through
		// getActivity().
		String records = FileLoader.getCacheJSONResponseFileAsString(ALCUtils.getContext().getString(ALCUtils.getResourceId("string", fileNameResource)));
		return records != null ? records : "";
	}

	/**
	 * INVISIBLE keeps each hidden view's space in the layout, so the card does not reflow as
	 * buttons and stamp swap.
	 */
	private void showView(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A dialog left open across a pause would outlive the screen it belongs to, so it is
		// cancelled here.
		if (redeemDialog != null) {
			redeemDialog.cancel();
		}
	}

	/**
	 * After a successful login it saves the session, posts the share, and then requests the user's
	 * profile; the error and cancel callbacks do nothing, so the share is simply not made.
	 */
	private class FBLoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			shareContactUtils.saveSession();
			shareAppLinkOnFB();
			shareContactUtils.facebookShare.asyncRequestToPost("me", "GET", new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onMalformedURLException(MalformedURLException e,Object state) {
				}

				@Override
				public void onIOException(IOException e, Object state) {
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
				}

				@Override
				public void onComplete(String response, Object state) {
					// When parsing returns null no preference changes; otherwise username, user ID
					// and profile picture URL are stored, each with its own commit.
					HashMap<String, String> userInfo = getJSONResponseParseHandler().parseFBUserInfo(response);
					if (userInfo != null) {
						ALCUtils.getSharedPreference().edit().putString("fb_username", userInfo.get("fb_username")).commit();
						ALCUtils.getSharedPreference().edit().putString("fb_username_id", userInfo.get("fb_username_id")).commit();
						ALCUtils.getSharedPreference().edit().putString("fb_profile_pic_url", userInfo.get("fb_profile_pic_url")).commit();
					}
				}
			}, values);
		}

		@Override
		public void onFacebookError(FacebookError error) {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}
	}
}
