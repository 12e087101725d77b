/*
 * Shows a single scan button. A tap records an analytics event under the tab name from the
 * launching intent, then starts CaptureActivity for a result in QR mode and forwards that tab
 * name. When the scanner finishes with RESULT_FIRST_USER, the text it returned under "QR_RESULT"
 * goes to a new LaunchScreen for processing. The resume and pause overrides only add debug
 * logging.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.util.ALCUtils;

public class QRScannerActivity extends BaseActivity {
	
	private final String LOGID = QRScannerActivity.class.getSimpleName();
	private ImageButton qrscanButton;

	/**
	 * Extra key and value passed to CaptureActivity to request QR-code mode.
	 */
	public static final String SCAN_MODE = "scan_mode";
	public static final String QR_CODE_MODE = "QR_CODE_MODE";

	/**
	 * Tab-type values; this screen sends TAB_TYPE_QRSCANNER with its scan intent.
	 */
	public static final String TAB_TYPE_QRSCANNER = "tab_type_qrscanner";
	public static final String TAB_TYPE_STAMPS = "tab_type_stamps";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// call the super class onCreate to complete the creation of activity
		// like
		// the view hierarchy
		super.onCreate(savedInstanceState);
		
        addActivityLayout("fragment_qrscanner");
		
       
        qrscanButton = (ImageButton)findViewById(ALCUtils.getResourceId("id","btn_qrscan"));
        qrscanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "QR Scanner");
				launchQRCodeScanner();
			}
		});

	}

	// ==========================================================================================================
	// BLOCK: QR CODE SCANNER
	// ==========================================================================================================

	public void launchQRCodeScanner() {

		// Requests garbage collection before the scanner starts; the VM may treat this only as a
		// hint.
		System.gc();
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		Intent mQRScannerIntent = new Intent().setClass(this, CaptureActivity.class);
		mQRScannerIntent.putExtra(SCAN_MODE,QR_CODE_MODE);
		
		mQRScannerIntent.putExtra("tab_name", this.getIntent().getStringExtra("tab_name"));
		mQRScannerIntent.putExtra("tab_type", TAB_TYPE_QRSCANNER);
		// The intent already names CaptureActivity explicitly, so this action does not choose the
		// target and is only carried along.
		mQRScannerIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(mQRScannerIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		// The request code is not checked; only RESULT_FIRST_USER results are processed, and any
		// other code, including cancel, is ignored.
		if (resultCode == RESULT_FIRST_USER) {
			new LaunchScreen(QRScannerActivity.this).processScannedResults(data.getStringExtra("QR_RESULT"), 2);
		}

	}

	// ==========================================================================================================
	// BLOCK: LIFE CYCLE HOOKS
	// ==========================================================================================================

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

}
