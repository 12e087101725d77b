/*
 * Maps each Comment to author, date and content for TextRowsAdapter, in the order of the view
 * names passed to super. The date is the comment date reformatted by DateUtils to yyyy-MM-dd
 * HH:mm.
 */
package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;

import com.belvinor.parse.Comment;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

/**
 * Rows of the article comments (and the guest book): author, date and text.
 */
public class CommentsAdapter extends TextRowsAdapter<Comment> {

	public CommentsAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity, "comment_row", "comment_author", "comment_date", "comment_content");
	}

	public void setListData(ArrayList<Comment> commentList) {
		setList(commentList);
	}

	@Override
	String[] getTexts(Comment comment) {
		return new String[] { comment.getCommentAuthor(),
				DateUtils.systemFormatDateTime(comment.getCommentDate(), "yyyy-MM-dd HH:mm"),
				comment.getCommentContent() };
	}
}
