/*
 * Fetches the restaurant's guest-book entries once and shows them as comments in a list. onCreate
 * builds the views, points the shared HTTP connection at GuestbookHandler, and then sends the GET
 * request. The handler turns each reply code into a toast, a filled list or the "no comments"
 * text, and it hides the loading view in every case.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Comment;
import com.belvinor.parse.CommentInfo;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.CommentsAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Tab "Guest Book": the restaurant's guest-book entries, listed from the server in the comments
 * list.
 */
@SuppressLint("HandlerLeak")
public class GuestbookActivity extends BaseActivity {

	/**
	 * Tag for the debug log of the raw server reply.
	 */
	private static String LOGID = GuestbookActivity.class.getSimpleName();
	private View loadingView;
	private TextView mNoEntriesText;
	private ListView mEntryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("wp_comment_layout");

		loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mNoEntriesText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_articles"));
		mNoEntriesText.setText(getString(ALCUtils.getResourceId("string", "no_comments")));
		mNoEntriesText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mNoEntriesText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// Hidden until a valid reply turns out to hold no entries.
		mNoEntriesText.setVisibility(View.GONE);
		mEntryListView = (ListView) findViewById(android.R.id.list);
		mEntryListView.setBackgroundColor(ALCSettings.BG_COLOR);

		// The handler is set before the request, so every reply for this GET reaches
		// GuestbookHandler.
		getHttpConnection().setHandler(new GuestbookHandler());
		getHttpConnection().get(String.format("%sv2/guestbook.php?rid=%s", ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId()));
	}

	private class GuestbookHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// Reply codes 1 and 3 end in different toasts (3 and 2), and code 2 carries the reply
			// body as a String in message.obj.
			switch (message.what) {
			case 1:
				loadingView.setVisibility(View.GONE);
				showToastMessage(3);
				break;
			case 2:
				ALCUtils.debugLog(LOGID, "---Guest book---\n" + message.obj + "\n---End---");
				loadingView.setVisibility(View.GONE);
				// The body is parsed as article comments, so each guest-book entry becomes a
				// Comment.
				CommentInfo entries = WPArticlesParser.parseArticleComments((String) message.obj);
				// An unparsable reply shows toast 8 and leaves the list empty and the "no
				// comments" text hidden.
				if (!entries.isValidParse()) {
					showToastMessage(8);
				} else if (entries.getCommentsList().size() > 0) {
					CommentsAdapter adapter = new CommentsAdapter(GuestbookActivity.this);
					// The adapter gets its own ArrayList built from the parsed list.
					adapter.setListData(new ArrayList<Comment>(entries.getCommentsList()));
					mEntryListView.setAdapter(adapter);
				} else {
					mNoEntriesText.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				loadingView.setVisibility(View.GONE);
				showToastMessage(2);
				break;
			default:
				break;
			}
		}
	}
}
