/*
 * Starts sharing and contact actions from an activity: email, SMS, a Twitter share page in a web
 * view, Facebook posting through FacebookShare, the phone dialer, a view intent for a link, and a
 * calendar insert. Most share methods read from the ShareData given to the two-argument
 * constructor; the one-argument constructor leaves it null, so those methods need the other
 * constructor. The Facebook helpers other than initFB, authorizeUserViaFB and shareViaFacebook use
 * the facebookShare field, which one of those must set first. showShareOptionView shows a
 * four-item menu whose labels come from the share type and maps each item position to an action.
 */
package com.belvinor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.facebook.BaseDialogListener;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belvinor.ui.ImagePagedActivity;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareContactUtils {
	
	/**
	 * Used for starting intents, reading string resources and showing toasts.
	 */
	private Activity mActivity;
	/**
	 * Source of link, title, SMS and mail fields; stays null with the one-argument constructor.
	 */
	private ShareData mShareData;
	
	/**
	 * The share type picks the label set and decides what menu items 0 and 3 do.
	 */
	public static final int SHARE_TYPE_COMMON = 1;
	public static final int SHARE_TYPE_GALLERY = 2;
	public static final int SHARE_TYPE_VERSION = 3;
	
	public static final int SHARE = 5;
	public static final int AUTHORIZE = 6;

	public ShareContactUtils(Activity activity) {
		this.mActivity =activity;
	}

	public ShareContactUtils(Context context, ShareData shareData) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mActivity =(Activity)context;
		this.mShareData = shareData;
	}

	/**
	 * Replaced on each initFB or authorizeUserViaFB call; logoutSession, saveSession and
	 * sessionValid act on whichever instance was made last.
	 */
	public FacebookShare facebookShare;
	public void initFB(boolean postPermission){
		// With postPermission the instance is created with the publish_stream permission;
		// otherwise it gets no permission list.
		if (postPermission) {
			 facebookShare = new FacebookShare(mActivity, new String[] {"publish_stream"}, 4) ;
		}else{
			facebookShare = new FacebookShare(mActivity, 3) ;
		}
	}
	
	/**
	 * Builds a new FacebookShare without publish permission on every call, then posts mShareData
	 * with the given listener.
	 */
	public void shareViaFacebook(BaseDialogListener shareDialogListener) {
		initFB(false);
		facebookShare.postOnWall(mShareData, shareDialogListener);
	}
	
	public void logoutSession(){
		facebookShare.logoutSession();
	}
	
	public boolean authorizeUserViaFB(final Facebook.DialogListener myLoginDialogListener) {
		facebookShare = new FacebookShare(mActivity, new String[] {"publish_stream"}, 4) ;
		return facebookShare.authorizeUser(myLoginDialogListener);
	}
	
	public void saveSession() {
		facebookShare.storeSession();
	}

	/**
	 * The result comes from the session of the facebookShare created earlier.
	 */
	public boolean sessionValid(int hello) {
		return facebookShare.isSessionActive();
	}
	
	public void shareViaTwitter() {
		// Link and title are URL-encoded to sit inside query parameters; the link fills both
		// original_referer and url.
		String turl = URLEncoder.encode(mShareData.getLink());
		String ttitle = URLEncoder.encode(mShareData.getTitle());
		String launchURL = String.format("http://twitter.com/share?&count=none&original_referer=%s&text=%s&url=%s&via=%s", turl, ttitle, turl, ALCSettings.TWITTER_APP_ID);
		
		// Inside the tab activity the page is pushed as a detail fragment that also carries
		// launch_type; elsewhere a new activity is started with only the URL and web-view type.
		if (mActivity instanceof BelviNorTabActivity) {
			Bundle bundle = new Bundle();
			bundle.putString("launch_url", launchURL);
			bundle.putSerializable("webview_type", DetailsWebViewActivity.WebViewType.TWITTER);
			bundle.putInt("launch_type", DetailsWebViewActivity.OTHER);
			((BelviNorTabActivity) mActivity).pushDetailFragment(DetailsWebViewActivity.class, bundle, 294, false);
		}
		else {
			Intent detailWebViewIntent = new Intent(mActivity, DetailsWebViewActivity.class);
			detailWebViewIntent.putExtra("launch_url", launchURL);
			detailWebViewIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.TWITTER);
			mActivity.startActivity(detailWebViewIntent);
		}

	}

	public void shareViaSMS() {
		// The sms: URI has no number, so the user picks the recipient; the body goes in the
		// sms_body extra.
		Intent mSMSIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		mSMSIntent.putExtra("sms_body",mShareData.getSmsBody());
		mActivity.startActivity(mSMSIntent);
	}
	
	/**
	 * The mail type is the image type only when the image URL is non-null and non-empty, and the
	 * HTML type otherwise.
	 */
	public void openEmailView() {
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		if (mShareData.getImageURL() != null) {
			if (mShareData.getImageURL().length() > 0)
				emailIntent.setType(mActivity.getResources().getString(
						ALCUtils.getResourceId("string", "email_image_type")));
			else
				emailIntent.setType(mActivity.getResources().getString(
						ALCUtils.getResourceId("string", "email_html_type")));
		} else {
			emailIntent.setType(mActivity.getResources().getString(
					ALCUtils.getResourceId("string", "email_html_type")));
		}

		// Mail to, subject and body must be non-null because length() is called on them; empty
		// values just skip their extras.
		if (mShareData.getMailTo().length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { mShareData.getMailTo() });

		if (mShareData.getMailSubject().length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					mShareData.getMailSubject());

		// The body is parsed as HTML, so markup becomes styled text in the mail.
		if (mShareData.getMailBody().length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mShareData.getMailBody()));

		if (mShareData.getMailAttachment() != null && mShareData.getMailAttachment().length()!= 0)
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ mShareData.getMailAttachment()));
		
		mActivity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		
	}	 
	
	/**
	 * All arguments must be non-null; a non-empty image both selects the image type and attaches
	 * entityPath as a file URI.
	 */
	public void openEmailView(String mailTo, String subject, String body, String entityPath, String image) {
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		if (image.length() > 0)
			emailIntent.setType(mActivity.getResources().getString(
					ALCUtils.getResourceId("string", "email_image_type")));
		else
			emailIntent.setType(mActivity.getResources().getString(
					ALCUtils.getResourceId("string", "email_html_type")));


		if (mailTo.length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { mailTo });

		if (subject.length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);

		if (body.length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));

		if (image.length()!= 0)
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ entityPath));
		
		mActivity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		
	}	 

	/**
	 * Shows the number in a dialog; only the Call button opens the dialer, prefilled with the
	 * number.
	 */
	public void openPhoneDialer(final String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(number)
				.setCancelable(false)
				.setPositiveButton(mActivity.getResources().getString(
						ALCUtils.getResourceId("string", "button_call")),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
								Intent call = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + number));
								// ACTION_DIAL opens the dialer without placing the call, and the
								// negative request code means no result is delivered back.
								mActivity.startActivityForResult(call, -1);
								mActivity.setResult(Activity.RESULT_OK, call);
							}
						})
				.setNegativeButton(mActivity.getResources().getString(ALCUtils.getResourceId("string", "button_cancel")),
						new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
		
		// The message view is looked up after show() because the dialog's views are created when
		// it is shown; the number is then centered.
		AlertDialog alert = builder.show();
		TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
		alertMessage.setGravity(Gravity.CENTER);
	}
	
	public void showShareOptionView(final Context context, final int type) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Share");
		// Example: with the common type item 3 sends an SMS, while with the gallery type item 3
		// opens email and item 0 calls onSavePhotoClick, which needs the context to be an
		// ImagePagedActivity.
		builder.setItems(getOptions(type), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				switch (item) {
					case 0:
						if (type == SHARE_TYPE_COMMON || type == SHARE_TYPE_VERSION) {
							openEmailView();
						} else if (type == SHARE_TYPE_GALLERY) {
							((ImagePagedActivity)context).onSavePhotoClick();
						}
						break;
						
					case 1:
						// Facebook and Twitter run only with a connection; otherwise a toast is
						// shown.
						if (ALCUtils.checkConnection(mActivity))
							shareViaFacebook(new ShareDialogListener());
						else
							AlertUtils.showToast(context, 2);
						break;
					case 2:
						if (ALCUtils.checkConnection(mActivity))
							shareViaTwitter();
						else
							AlertUtils.showToast(context, 2);
						break;
						
					case 3:
						if (type == SHARE_TYPE_COMMON || type == SHARE_TYPE_VERSION) {
							shareViaSMS();
						} else if (type == SHARE_TYPE_GALLERY) {
							openEmailView();
						}
						break;
				}
			}
		});
		builder.create().show();
	}

	private static final String[] COMMON_OPTIONS = {"Share via Email", "Share on Facebook", "Share on Twitter", "Share via SMS"};
	private static final String[] GALLERY_OPTIONS = {"Save to Albums", "Share on Facebook", "Share on Twitter", "Share via Email"};
	private static final String[] VERSION_OPTIONS = {"Email", "Facebook", "Twitter", "SMS"};

	/**
	 * An unknown type shows the common labels, but items 0 and 3 then do nothing, since
	 * showShareOptionView acts on those only for the three known types.
	 */
	private String[] getOptions(final int type) {
		String[] options;

		switch (type) {
			case SHARE_TYPE_COMMON:
				options = COMMON_OPTIONS; break;
	
			case SHARE_TYPE_GALLERY:
				options = GALLERY_OPTIONS; break;
	
			case SHARE_TYPE_VERSION:
				options = VERSION_OPTIONS; break;
	
			default:
				options = COMMON_OPTIONS;
		}
		return options;
	}
	
	/**
	 * The link is opened with ACTION_VIEW by whichever app handles that URI.
	 */
	public void showDirections(final String deeplink) {
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
		mActivity.startActivity(browser);
	}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void openCalenderEvent(final String desc, final String summary, final String eventDate) {
		
		// Parsing uses the English locale so the digits and separators match regardless of device
		// settings; an empty string or a parse failure leaves the current time as the start.
		SimpleDateFormat curFormat = 
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date startDateTime = new Date();
		try {
			if (eventDate.length() > 0) {
				startDateTime = curFormat.parse(eventDate);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		 try {
			// The event is all day, with begin and end set to the same time.
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
			calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
			calendarIntent.putExtra(CalendarContract.Events.TITLE, desc);
			calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, summary);
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.getTime());
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDateTime.getTime());
            mActivity.startActivity(calendarIntent);
		}catch(ActivityNotFoundException anfe){
			anfe.printStackTrace();
			Toast.makeText(mActivity, "Unable to add Event into Calendar", Toast.LENGTH_SHORT).show();
		}
		
	}
    
    public class ShareDialogListener extends BaseDialogListener {
        @Override
		public void onComplete(Bundle values) {
            // A post_id in the result marks a completed wall post; without it only a log line is
            // written.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
                Toast.makeText(mActivity, "Successfully posted on your wall", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("Facebook-Example", "No wall post made");
            }
        }
    }
}
