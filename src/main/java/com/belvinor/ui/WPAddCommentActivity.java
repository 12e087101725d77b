package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity to show the add comment view for WordPress articles.
 */
@SuppressLint("HandlerLeak")
public class WPAddCommentActivity extends BaseHeaderActivity {
	
	private final String LOGID = WPAddCommentActivity.class.getSimpleName();
	private EditText nameText;
	private EditText emailText;
	private EditText contentText;
	private TextView titleComment;
	
	/**
	 * Handler for the comment post request callbacks
	 */
	private class CommentPostHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Codes: 0 posting in progress, 1 server error, 2 response received, 3 no network. Any
			// other code is ignored.
			switch (msg.what) {
			// Request for progress
				case 0:
					AlertUtils.showToast(WPAddCommentActivity.this,
							getResources().getString(ALCUtils.getResourceId("string", "posting_comment")));
					break;
				
				// Data has been fetched from URL
				case 2:
					
					final String serverResponse = (String) msg.obj;
					ALCUtils.debugLog(LOGID, "---Add Comment---\n" + serverResponse + "\n" + "---End---");
					HashMap<String, String> resultsObj = WPArticlesParser.parseArticleAddComments(serverResponse);
					// If the response cannot be parsed into a map, nothing is shown and the screen
					// stays open.
					if (resultsObj != null) {
						
						// The server's message: the success note for error "0", the reason otherwise.
						if (resultsObj.get("errorMessage").length() > 0) {
							// A toast appears only for a non-empty message.
							showToastMessage(resultsObj.get("errorMessage"));
						}
						
						// Only error "0" means the comment was posted: RESULT_OK is set and the screen
						// closes. Any other value leaves the screen open with the comment as typed.
						if (resultsObj.get("error").equalsIgnoreCase("0")) {
							setResult(RESULT_OK);
							finish();
						}
					}
					break;
				
				// Error handling
				case 1:
					showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "server_error")));
					break;
				
				// No network
				case 3:
					showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "no_network")));
					break;
					
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Add Activity layout
		addActivityLayout("wp_add_comment_layout");
		
		// View Initializations
		setupViews();
	}
	
	private void setupViews() {
		
		// Header Title
		showHeaderImage(false);
		getHeaderTitle().setText(getResources().getString(ALCUtils.getResourceId("string", "title_add_comment")));
		getHeaderTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		titleComment = (TextView) findViewById(ALCUtils.getResourceId("id", "title_comment"));
		titleComment.setTextColor(ALCSettings.HEADER_BG_COLOR);
		
		// Main View
		nameText = (EditText) findViewById(ALCUtils.getResourceId("id", "comm_author_name"));
		emailText = (EditText) findViewById(ALCUtils.getResourceId("id", "comm_author_email"));
		contentText = (EditText) findViewById(ALCUtils.getResourceId("id", "comment_content"));
	}
	
	/**
	 * Posts the entered comment to the server
	 */
	private void requestPostComment() {
		
		ALCUtils.debugLog(LOGID, "requestToGetTotalComments() ");
		
		final WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
		// Each request installs a new handler on the shared connection, so its callbacks arrive in
		// this activity.
		getHttpConnection().setHandler(new CommentPostHandler());
		// 2 is only the initial capacity. Four pairs are added.
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		// Only the article id is URL-encoded here. Author, email and body are sent as typed.
		mPostData.add(new BasicNameValuePair("aid", encodeURL(getIntent().getExtras().getString(
				"ARTICLE_ID_EXTRA"))));
		mPostData.add(new BasicNameValuePair("author", nameText.getText().toString()));
		mPostData.add(new BasicNameValuePair("email", emailText.getText().toString()));
		mPostData.add(new BasicNameValuePair("body", contentText.getText().toString()));
		
		// The endpoint is the server string followed directly by the comment path, with no
		// separator added between them.
		getHttpConnection().post(wpAPI.getServer() + wpAPI.getPostComment(), mPostData);
	}
	
	// -------------------------------------------- Button Handlers
	
	public void onSubmitClick(View v) {
		
		// The keyboard is dismissed for each field before any toast or request.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
		// All three fields must be non-blank before the email format is checked, so one message
		// covers any empty field.
		if (!validateField(nameText) || !validateField(emailText) || !validateField(contentText)) {
			showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "add_comments_error")));
		} else if (!validateEmail(emailText)) {
			showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "add_comments_email_error")));
		} else {
			requestPostComment();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	// ------------------------------- Util methods
	
	private boolean validateField(EditText et) {
		// Whitespace-only input counts as empty.
		return (et.getText() != null && et.getText().toString().trim().length() != 0);
	}
	
	/**
	 * URL-encodes the value as UTF-8, or returns an empty string if encoding fails.
	 * @param value String
	 * @return String
	 */
	private String encodeURL(String value) {
		
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when UTF-8 encoding is unsupported. An empty article id is then posted.
		return "";
	}
	
	private boolean validateEmail(EditText et) {
		String email = et.getText().toString().trim();
		return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
	}
}
