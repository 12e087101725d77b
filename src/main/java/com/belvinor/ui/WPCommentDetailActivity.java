/*
 * Shows one comment in full, reading the author, text and date from the "author", "comment" and
 * "date" intent extras and styling them with the app's title and description fonts and colors. The
 * only control is a header Done button that finishes the activity.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

public class WPCommentDetailActivity extends BaseHeaderActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("wp_comment_detail_layout");
		setupViews();
	}
	
	/**
	 * setup views
	 */
	private void setupViews() {
		// The Done button closes this screen and returns to whichever activity started it.
		ImageButton doneButton = getHeaderRightBtn1(65, 39);
		doneButton.setImageResource(
				ALCUtils.getResourceId("drawable", "btn_done"));
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView commentAuthor = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_author"));
		TextView commentDate = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_date"));
		TextView commentBody = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_body"));
		
		// Set texts and data
		commentAuthor.setText(getIntent().getStringExtra("author"));
		commentAuthor.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		commentAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		commentAuthor.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		commentBody.setText(getIntent().getStringExtra("comment"));
		commentBody.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		commentBody.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		// The date extra is passed with the pattern "yyyy-MM-dd HH:mm" to
		// DateUtils.systemFormatDateTime, and the result is shown in smaller 12 sp text.
		commentDate.setText(DateUtils.systemFormatDateTime(getIntent().getStringExtra("date"), "yyyy-MM-dd HH:mm"));
		commentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
