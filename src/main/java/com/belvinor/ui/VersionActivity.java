/*
 * Shows the app's current version and build, and when ALCSettings.NEW_APP_VERSION names a
 * different version it shows that version with an upgrade button that opens
 * ALCSettings.ALC_ANDROID_PLAY_URL. A share button builds a ShareData around the same URL.
 * onCreate inflates the layout, then setupViews binds the views and listeners, applies the theme
 * and fills in the version texts. Each onResume sets the header button, re-applies the theme if
 * the GlobalVariables flag asks for it, and refreshes the version texts again.
 */
package com.belvinor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.ShareData;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

/**
 * Version Page Activity that displays current version and the new version of the app. Also,
 * this page offers 2 features, Upgrading the app and Share this app.
 */
public class VersionActivity extends BaseActivity {
	
	/**
	 * Tag passed to ALCUtils.debugLog by every log call in this activity.
	 */
	private static String LOGID = VersionActivity.class.getSimpleName();
	private RelativeLayout mainLayout;
	private LinearLayout versionLayout;
	private TextView currentVersionTitle;
	private TextView newVersionTitle;
	private TextView buildVersionTitle;
	private ImageButton btnUpgrade;
	private ImageButton btnShareApp;
	private TextView alcWebLinkText;
	/**
	 * Format template whose first %s takes the application name and second %s the store link,
	 * filled in onShareAppClick.
	 */
	private final String SHARE_EMAIL_BODY = "I downloaded the new %s app and thought you'd like it too. Click %s to download it.";
	private final String SHARE_SMS_BODY = "I downloaded the new %s app and thought you'd like it too. Click %s to download it.";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Adding activity layout in the fragment layout
		 */
		addActivityLayout("fragment_version");
		// Must follow addActivityLayout, because findViewById only finds the views once the layout
		// has been added; otherwise the setters in setupViews would hit null views.
		setupViews();
	}
	
	/**
	 * To initialize the view
	 */
	private void setupViews() {
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		versionLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "versions_linerlayout"));
		currentVersionTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "current_version_text"));
		newVersionTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "new_version_text"));
		buildVersionTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "build_version_text"));
		alcWebLinkText = (TextView) findViewById(ALCUtils.getResourceId("id", "weblink"));
		// Hidden by default; setupThemeToViews is the only place that makes it visible.
		alcWebLinkText.setVisibility(View.GONE);
		alcWebLinkText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onWebLinkClick();
			}
		});
		
		btnUpgrade = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_upgrade"));
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUpgradeAppClick();
			}
		});
		
		btnShareApp = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_share_app"));
		btnShareApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShareAppClick();
			}
		});
		
		// Theming and refreshing both use the fields bound above, so they must run last.
		setupThemeToViews();
		refreshViews();
	}
	
	/**
	 * Add Header buttons
	 */
	private void setHeaderButtons() {
		// The logout button appears only in the demo build. This runs on every resume; the
		// tracking event is sent on the tap.
		if (ALCSettings.IS_DEMO_APP) {
			ImageButton mLogoutButton = getHeaderRightBtn1(63, 37);
			mLogoutButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_logout"));
			mLogoutButton.setVisibility(View.VISIBLE);
			mLogoutButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The "tab_name" extra is the event category; getStringExtra returns null if
					// the launching intent did not supply it.
					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Logout");
					onLogOutClick();
				}
			});
		}
	}
	
	/**
	 * To update Current and New version based on the result of version check update
	 */
	private void refreshViews() {
		
		ALCUtils.debugLog(LOGID, "refreshViews()");
		/*
		 * Displays current and new version based on latest version update.
		 */
		String mCurrentVersion = ALCUtils.getCurrentApplicationVersion();
		currentVersionTitle.setText(String.format("Current Version %s", mCurrentVersion));
		// Versions are compared as exact strings: with current "1.2", a new value of "1.3" shows
		// "Version 1.3 is available" and the button. "0" or "1.2" hides both, and "1.2.0" would
		// count as different.
		if (ALCSettings.NEW_APP_VERSION.equals("0") || mCurrentVersion.equals(ALCSettings.NEW_APP_VERSION)) {
			
			versionLayout.setGravity(Gravity.CENTER_VERTICAL);
			// INVISIBLE rather than GONE keeps the hidden views' space in the layout.
			newVersionTitle.setVisibility(View.INVISIBLE);
			btnUpgrade.setVisibility(View.INVISIBLE);
		} else {
			
			versionLayout.setGravity(Gravity.NO_GRAVITY);
			newVersionTitle.setText(String.format("Version %s is available", ALCSettings.NEW_APP_VERSION));
			newVersionTitle.setVisibility(View.VISIBLE);
			btnUpgrade.setVisibility(View.VISIBLE);
		}
		
		// Build version
		buildVersionTitle.setText(String.format("Build : %s", ALCUtils.getApplicationBuildVersion()));
	}
	
	/**
	 * To update theme to views
	 */
	private void setupThemeToViews() {
		// Apply theme colors to the background and the version and web link texts.
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		// The header background color is reused as the text color for the version and web link
		// texts.
		int fontColor = ALCSettings.HEADER_BG_COLOR;
		currentVersionTitle.setTextColor(fontColor);
		newVersionTitle.setTextColor(fontColor);
		buildVersionTitle.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		alcWebLinkText.setTextColor(fontColor);
		alcWebLinkText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		// Only a value of "1", in any letter case, shows the link; null, empty or other values
		// leave it as it was. It is never set back to GONE here, so once shown it stays shown
		// after later theme updates.
		if (ALCSettings.ALC_WEB_LINK != null && ALCSettings.ALC_WEB_LINK.length() > 0 && ALCSettings.ALC_WEB_LINK.equalsIgnoreCase("1")) {
			alcWebLinkText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Upgrading the App from Android Play store.
	 */
	public void onUpgradeAppClick() {
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Upgrade");
		openAndroidPlay();
	}
	
	/**
	 * Share this App.
	 */
	public void onShareAppClick() {
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Share this App");
		ShareData shareData = new ShareData();
		String applicationName = ALCUtils.getApplicationName();
		// The same store URL serves as the shared link and as the upgrade target in
		// openAndroidPlay.
		String applicationLink = ALCSettings.ALC_ANDROID_PLAY_URL;
		String mailBody = String.format(SHARE_EMAIL_BODY, applicationName, applicationLink);
		String smsBody = String.format(SHARE_SMS_BODY, applicationName, applicationLink);
		shareData.setTitle(applicationName);
		// Fields the version share does not use are set to empty strings rather than left unset.
		shareData.setDescription("");
		shareData.setLink(applicationLink);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(applicationName);
		shareData.setMailTo("");
		shareData.setMailAttachment("");
		shareData.setImageURL("");
		shareData.setFbImageURL("");
		shareData.setFbShareType(1);
		shareData.setSmsBody(smsBody);
		new ShareContactUtils(this, shareData).showShareOptionView(this, ShareContactUtils.SHARE_TYPE_VERSION);
	}
	
	private void openAndroidPlay() {
		try {
			Intent androidPlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALCSettings.ALC_ANDROID_PLAY_URL));
			// FLAG_ACTIVITY_NO_HISTORY keeps the opened activity off the back stack, so returning
			// comes back to this screen.
			androidPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(androidPlayIntent);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the URL, the failure is only logged and the user sees
			// nothing.
			ALCUtils.debugLog(LOGID, "Android Play Intent - Activity Not Found");
		}
	}
	
	public void onWebLinkClick() {
		// Opens a fixed URL; unlike openAndroidPlay, a missing handler is ignored without logging.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {}
	}
	
	public void updateTheme() {
		ALCUtils.debugLog(LOGID, "updateTheme()");
		refreshViews();
		setupThemeToViews();
		// Clearing the flag makes later resumes skip the theme update until the flag is set again.
		GlobalVariables.getInstance().isVersionThemeUpdatedRequired = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		if (GlobalVariables.getInstance().isVersionThemeUpdatedRequired != false) {
			// Here refreshViews runs twice, once inside updateTheme and once below; both calls set
			// the same values.
			updateTheme();
		}
		// Runs on every resume, so the version texts always reflect the current
		// ALCSettings.NEW_APP_VERSION when the screen returns.
		refreshViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
