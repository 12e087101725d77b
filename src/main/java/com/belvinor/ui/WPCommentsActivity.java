/*
 * Shows the comments of one article, whose id comes in as an intent extra, in a pull-to-refresh
 * list that loads one page at a time through a footer. setupViews builds the list and asks for
 * page 1. Each request puts a new ArticleCommentsHandler on the shared HTTP connection. That
 * handler's message 2 parses the response and either appends a page or shows the no-comments text,
 * while messages 1 and 3 end the load and show a toast. currentPage is the page the next request
 * asks for, and isCommentLoading blocks the footer and add-comment button while a request runs. An
 * OK result from the add-comment screen clears the list and loads page 1 again.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Comment;
import com.belvinor.parse.CommentInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.CommentsAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The lint warning silenced here concerns the non-static inner Handler class below, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WPCommentsActivity extends BaseHeaderActivity {
	
	private final String LOGID = WPCommentsActivity.class.getSimpleName();
	private RefreshableListView mCommentListView;
	private ArrayList<Comment> mCommentList;
	private CommentInfo mCommentsInfo;
	private CommentsAdapter mCommentAdapter;
	private View footerView;
	private TextView mCommentLoadingText, mNoCommentsText;
	private ProgressBar mCommentLoadingSpinner;
	private View loadingView;
	private String mArticleID = "";
	/**
	 * currentPage starts at 1, and totalPages stays 0 until a parsed response sets it.
	 */
	private int currentPage = 1, totalPages = 0;
	/**
	 * isCommentLoading is set by every request and cleared on every handler path. isPullToRefresh
	 * is set only by the refresh listener and read by the handler to end the refresh and reset
	 * paging.
	 */
	private boolean isCommentLoading = false, isPullToRefresh = false;
	private WPAPI wpAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		
		addActivityLayout("wp_comment_layout");
		wpAPI = GlobalVariables.getInstance().getWPAPIs();
		setupViews();
	}

	private void setupViews() {
		ALCUtils.debugLog(LOGID, "setupViews()");
		showHeaderImage(false);
		getHeaderTitle().setText(getResources().getString(ALCUtils.getResourceId("string", "title_comment")));
		getHeaderTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The article id is reused for every page request and is passed on to the add-comment
		// screen.
		mArticleID = this.getIntent().getExtras().getString("ARTICLE_ID_EXTRA");
		loadingView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		ImageButton mAddCommentButton = getHeaderRightBtn1(49, 38);
		mAddCommentButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_write_comment"));
		mAddCommentButton.setVisibility(View.VISIBLE);
		mAddCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a page is loading. Request code 0 is the one
				// onActivityResult checks for.
				if(!isCommentLoading) {
					GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticleID, "Add Comment");
					Intent addCommentIntent = new Intent(getApplicationContext(), WPAddCommentActivity.class);
					addCommentIntent.putExtra("ARTICLE_ID_EXTRA", mArticleID);
					startActivityForResult(addCommentIntent, 0);
				}
			}
		});
		
		mNoCommentsText = (TextView)findViewById(ALCUtils.getResourceId("id", "no_articles"));
		mNoCommentsText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_comments")));
		mNoCommentsText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mNoCommentsText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		mNoCommentsText.setVisibility(View.GONE);
		mCommentListView = (RefreshableListView)findViewById(android.R.id.list);
		mCommentListView.setOnUpdateTask(new OnPullToRefreshListener());
		mCommentList = new ArrayList<Comment>();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = mLayoutInflater.inflate(ALCUtils.getResourceId("layout", "list_footer"), null, true);
		// The footer is added before setAdapter runs in setAdapterToCommentsList, which older
		// ListView versions require.
		mCommentListView.addFooterView(footerView);
		mCommentLoadingSpinner = (ProgressBar)footerView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mCommentLoadingText = (TextView)footerView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mCommentLoadingSpinner.setVisibility(View.GONE);
		mCommentLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// The footer is clickable at all times, but its listener acts only while it shows the
		// "show more" text.
		footerView.setOnClickListener(new OnViewClickListener());
		mCommentListView.setOnItemClickListener(new ListItemClickListener());
		setAdapterToCommentsList();
		// The first load uses currentPage, which is 1 here.
		requestToGetArticleComments(mArticleID, currentPage);
	}
	
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {
		
		@Override
		public void onUpdateStart() {
			// The list is not cleared here. The handler clears it only after a successful
			// response, so a failed refresh keeps the old comments on screen.
			isPullToRefresh = true;
			// Page 1 is fetched without touching currentPage. The handler resets currentPage on
			// success.
			requestToGetArticleComments(mArticleID, 1);
		}
		
		@Override
		public void updateBackground() {}
		
		@Override
		public void updateUI() {
			// This is the only place that clears the flag, so later responses are treated as
			// paging again.
			isPullToRefresh = false;
		}
	}
	
	private class OnViewClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			ALCUtils.debugLog(LOGID, "Footer Click()");
			String footerText = mCommentLoadingText.getText().toString();
			// The footer's text doubles as its state. A click while it reads the loading text does
			// nothing.
			if(footerText.equalsIgnoreCase(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")))){
				if(!isCommentLoading) {
					setFooterStatus(1);
					// currentPage was already advanced by updateArticleCommentsList, so this asks
					// for the page after the last one loaded.
					requestToGetArticleComments(mArticleID, currentPage);
				}
			}
		}
	}
	
	private void setAdapterToCommentsList() {
		ALCUtils.debugLog(LOGID, "setAdapterToCommentsList()");
		mCommentAdapter = new CommentsAdapter(WPCommentsActivity.this);
		mCommentAdapter.setListData(mCommentList);
		mCommentListView.setAdapter(mCommentAdapter);
		// The footer stays hidden until the first response tells how many pages exist, while the
		// loading view covers the list.
		setFooterStatus(2);
		showInitialArticleLoadingView(true);
	}
	
	private void requestToGetArticleComments(String articleID, int pageNumber) {
		ALCUtils.debugLog(LOGID, "requestToGetArticleComments() " + pageNumber);
		isCommentLoading = true;
		// The handler is replaced on each request. Message 2 carries the response body as a String
		// in message.obj.
		getHttpConnection().setHandler(new ArticleCommentsHandler());
		// The concatenated template is filled with the article id and then the page number, in
		// that order.
		getHttpConnection().get(String.format(wpAPI.getServer() + wpAPI.getComments(), articleID, pageNumber));
	}

	private class ArticleCommentsHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch(message.what){
			// Case 1 differs from case 3 only in the toast number and in when the loading view is
			// hidden.
			case 1:
				isCommentLoading = false;
				showInitialArticleLoadingView(false);
				if(isPullToRefresh) {
					mCommentListView.onUpdateComplete();
				}
				// A visible footer was showing "show more" or loading its page: it offers the page again.
				if(footerView.getVisibility() == View.VISIBLE) {
					setFooterStatus(0);
				}
				showToastMessage(3);
				break;
			case 2:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Response Start---\n" + serverResponse + "\n---Response End---");
				mCommentsInfo = WPArticlesParser.parseArticleComments(serverResponse);
				if(mCommentsInfo != null) {
					if(mCommentsInfo.isValidParse()) {
						// An error value of "1" (any case) is the branch that appends comments;
						// any other value reveals the no-comments text and ends a refresh.
						if(mCommentsInfo.getError().equalsIgnoreCase("1")) {
							if(isPullToRefresh) {
								// A refresh that succeeds drops the old comments and starts again
								// at page 1. The footer shows loading until
								// updateArticleCommentsList sets it from the page count.
								currentPage = 1;
								mCommentList.clear();
								mCommentAdapter.notifyDataSetChanged();
								setFooterStatus(1);
								mCommentListView.onUpdateComplete();
							}
							updateArticleCommentsList();
						} else {
							isCommentLoading = false;
							if(isPullToRefresh) {
								mCommentListView.onUpdateComplete();
							}
							mNoCommentsText.setVisibility(View.VISIBLE);
						}
						// The initial loading view is hidden on both branches of a valid parse.
						showInitialArticleLoadingView(false);
					} else {
						updateParseErrorView();
					}
				} else {
					updateParseErrorView();
				}
				break;
			case 3:
				isCommentLoading = false;
				if(isPullToRefresh) {
					mCommentListView.onUpdateComplete();
				}
				if(footerView.getVisibility() == View.VISIBLE) {
					setFooterStatus(0);
				}
				showInitialArticleLoadingView(false);
				showToastMessage(2);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * The footer is chosen by comparing the page count with the pages already loaded (currentPage
	 * - 1). For example, with totalPages 3 and currentPage 2, 3 > 1 shows "show more". If nothing
	 * has parsed yet, totalPages 0 and currentPage 1 give 0 == 0, which hides the footer.
	 */
	private void updateParseErrorView() {
		isCommentLoading = false;
		showInitialArticleLoadingView(false);
		if(isPullToRefresh) {
			mCommentListView.onUpdateComplete();
		}
		if(totalPages > currentPage - 1){
			setFooterStatus(0);
		} else if(totalPages == currentPage - 1){
			setFooterStatus(2);
		}
		showToastMessage(8);
	}
	
	private void updateArticleCommentsList() {
		// Each response overwrites the page count, so a refresh picks up pages added since the
		// last load.
		totalPages = mCommentsInfo.getMaxNumCommentPages();
		isCommentLoading = false;
		if((mCommentList != null) && (mCommentsInfo.getCommentsList().size() > 0)) {
			mNoCommentsText.setVisibility(View.GONE);
			for(Comment c : mCommentsInfo.getCommentsList()) {
				mCommentList.add(c);
			}
			mCommentAdapter.notifyDataSetChanged();
			// Example: with totalPages 3 and page 1 appended, currentPage becomes 2 and the footer
			// offers more. After page 3, 3 == 3 hides the footer and currentPage stays 3.
			if(totalPages > currentPage){
				currentPage += 1;
				setFooterStatus(0);
			} else if(totalPages == currentPage){
				setFooterStatus(2);
			}
		} else if(mCommentAdapter.getCount() == 0){
			setFooterStatus(2);
			mNoCommentsText.setVisibility(View.VISIBLE);
		} 
		
		ALCUtils.debugLog(LOGID, "totalPages : " + totalPages + " , currentPage : " + currentPage);
	}

	// loadType: 0 = "show more" footer, 1 = loading footer, 2 = footer hidden
	private void setFooterStatus(int loadType) {
		ALCUtils.debugLog(LOGID, "setArticleLoadingView() : " + loadType);
		// Any value other than 0, 1 or 2 leaves the footer unchanged.
		if(loadType == 0){
			footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")));
			mCommentLoadingSpinner.setVisibility(View.GONE);
		} else if(loadType == 1){
			footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "loading_text")));
			mCommentLoadingSpinner.setVisibility(View.VISIBLE);
		} else if(loadType == 2){
			footerView.setVisibility(View.GONE);
		}
	}
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The list's own adapter is used because header and footer views shift positions. position
			// includes them, and the wrapping adapter maps it back to the comment.
			Comment comment = (Comment) adapter.getAdapter().getItem(position);
			Intent viewCommentIntent = new Intent(WPCommentsActivity.this, WPCommentDetailActivity.class);
			// The three extras use the public key constants declared at the end of the class.
			viewCommentIntent.putExtra(COMMENT, comment.getCommentContent());
			viewCommentIntent.putExtra(DATE, comment.getCommentDate());
			viewCommentIntent.putExtra(AUTHOR, comment.getCommentAuthor());
			startActivity(viewCommentIntent);
		}
		
	}
	
	private void showInitialArticleLoadingView(boolean value) {
		if(value) {
			// Only the first load and a reload after adding a comment turn this view on. Every
			// handler outcome turns it off.
			loadingView.setVisibility(LinearLayout.VISIBLE);
		} else {
			loadingView.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-comment request with an OK result reloads. A cancelled result leaves the
		// list as it is.
		if((requestCode == 0) && (resultCode == RESULT_OK)) {
			showToastMessage("Comment Added");
			// A fresh list and adapter drop the old comments. setAdapterToCommentsList also hides
			// the footer and shows the loading view before page 1 is fetched again.
			mCommentList = new ArrayList<Comment>();
			setAdapterToCommentsList();
			// The page is reset after the adapter swap so the next request asks for page 1.
			currentPage = 1;
			requestToGetArticleComments(mArticleID, currentPage);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both flags are set on every pause, including when the add-comment or comment-detail
		// screen opens.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}
	
	/**
	 * Keys under which onItemClick stores the tapped comment's content, date and author.
	 */
	public static final String COMMENT = "comment";
	public static final String DATE = "date";
	public static final String AUTHOR = "author";
}
