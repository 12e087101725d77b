/*
 * Scans for a QR code each time the screen resumes. It asks CameraManager for one preview frame,
 * decodes it with ZXing, then routes the text by the intent's "tab_type" extra. Stamp scans post
 * the code with the device, restaurant and branch ids, and a Handler deals with the reply; every
 * handled reply closes the screen.
 */
package com.belvinor.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.QRScannerActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The scan screen: decodes a QR code from the camera's preview frame. For the QR Scanner tab it
 * returns result code 1 with the text in "QR_RESULT"; for stamps ("tab_type_stamps") it sends the
 * scanned stamp code for the branch on the current page and, once the stamp is added, leaves the
 * new card in the global BranchInfo with IS_FROM_PASSCODE_SUCCESS set.
 */
@SuppressLint("HandlerLeak")
public class CaptureActivity extends Activity {

	private static final String LOGID = CaptureActivity.class.getSimpleName();
	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_capture"));
		statusText = (TextView) findViewById(ALCUtils.getResourceId("id", "capture_status"));
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume() " + getIntent().getStringExtra(QRScannerActivity.SCAN_MODE));
		// Runs on every resume, so returning to this screen tries a fresh frame. onCreate must
		// have set statusText before this runs.
		decodePreviewFrame();
	}

	private void decodePreviewFrame() {
		CameraManager camera = new CameraManager(this);
		byte[] frame = camera.getPreviewFrame();
		// A null frame returns quietly: the status text is left unchanged and the screen stays
		// open.
		if (frame == null) {
			ALCUtils.debugLog(LOGID, "No camera frame");
			return;
		}
		try {
			// The source covers the whole frame (offset 0,0, full width and height) with no
			// horizontal flip. HybridBinarizer turns its luminance into the black-and-white matrix
			// that QRCodeReader needs.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, camera.getWidth(), camera.getHeight(),
					0, 0, camera.getWidth(), camera.getHeight(), false);
			handleDecode(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			ALCUtils.debugLog(LOGID, "No QR code in the frame");
			statusText.setText(ALCUtils.getResourceId("string", "capture_not_found"));
		}
	}

	private void handleDecode(String scannedText) {
		ALCUtils.debugLog(LOGID, "Scanned: " + scannedText);
		if (QRScannerActivity.TAB_TYPE_STAMPS.equals(getIntent().getStringExtra("tab_type"))) {
			requestToAddStamp(scannedText);
		} else {
			// RESULT_FIRST_USER is 1 in Android. Any other tab_type, including a missing one,
			// takes this branch.
			setResult(RESULT_FIRST_USER, new Intent().putExtra("QR_RESULT", scannedText));
			finish();
		}
	}

	private void requestToAddStamp(String stampCode) {
		// Uses the branch at the current page index in the global BranchInfo. It is captured as
		// final so the reply handler parses the card for this same branch even if the page changes
		// meanwhile.
		final String branchID = GlobalVariables.getInstance().getBranchInfo().getBranchList()
				.get(GlobalVariables.getInstance().getCurrentPageIndex()).getBranchID();
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(4);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("bid", branchID));
		mPostData.add(new BasicNameValuePair("code", stampCode));
		new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// This case replaces the global BranchInfo with the parsed stamp reply for this
				// branch and sets the global flag before closing.
				case 2:
					GlobalVariables.getInstance().setBranchInfo(new JSONResponseParseHandler(CaptureActivity.this)
							.parseStampInfoResponse((String) message.obj, true, branchID));
					GlobalVariables.IS_FROM_PASSCODE_SUCCESS = true;
					AlertUtils.showToast(CaptureActivity.this, getString(ALCUtils.getResourceId("string", "stamp_added")));
					finish();
					break;
				// Cases 1 and 3 each show a toast by code and close. Any other what value is
				// ignored, and the screen stays open.
				case 1:
					AlertUtils.showToast(CaptureActivity.this, 3);
					finish();
					break;
				case 3:
					AlertUtils.showToast(CaptureActivity.this, 2);
					finish();
					break;
				}
			}
		}, this).post(ALCSettings.getApiURL() + "v2/stampcard.php", mPostData);
	}
}
