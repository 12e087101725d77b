/*
 * Builds one padded text view from the instruction message in the menuOrderSettings extra and adds
 * it to the base screen's main container. The continue button is the only way forward, and it
 * hands the starting intent's extras on to DeliveryActivity.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

/**
 * Shows the restaurant's instruction message at check-out, then goes on to the delivery choice with the same
 * "shoppingBag" and "menuOrderSettings" extras.
 */
public class PaymentInstructionActivity extends BaseMenuOrderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderText("Instructions");
		setHeaderIconImage("ic_header_comment");

		// Callers must pass the menuOrderSettings extra: without it getParcelableExtra returns
		// null and the getInstruction_message call below throws.
		MenuOrderSettings menuOrderSettings = getIntent().getParcelableExtra("menuOrderSettings");
		TextView messageText = new TextView(this);
		int padding = ALCUtils.valueToDp(12);
		messageText.setPadding(padding, padding, padding, padding);
		messageText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		messageText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		messageText.setText(menuOrderSettings.getInstruction_message());
		mMainContainer.addView(messageText);

		setFooterLeftButton(197, 31, "btn_continue");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent deliveryIntent = new Intent(PaymentInstructionActivity.this, DeliveryActivity.class);
				// Copying every extra keeps shoppingBag and menuOrderSettings, and anything else
				// the caller added, for the delivery screen. This screen is not finished, so Back
				// from the delivery choice returns here.
				deliveryIntent.putExtras(getIntent());
				startActivity(deliveryIntent);
			}
		});
	}
}
