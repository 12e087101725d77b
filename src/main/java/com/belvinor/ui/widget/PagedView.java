package com.belvinor.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.belvinor.ui.adapter.StampsSwipePageAdapter;
import com.belvinor.util.ALCUtils;

/**
 * Shows one page of its adapter at a time; a horizontal swipe moves to the next or previous page.
 * Only the shown page's view is made, again when the page or the adapter's data change.
 */
public class PagedView extends FrameLayout {

	private StampsSwipePageAdapter mAdapter;
	private OnPagedViewChangeListener mOnPageChangeListener;
	private int mCurrentPage = 0;
	private boolean mPageViewOutdated = true;
	private float mDownX;
	private final int mTouchSlop;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPageViewOutdated = true;
			scrollToPage(mCurrentPage);
		}
	};

	public PagedView(Context context) { this(context, null); }

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() { return mCurrentPage; }

	public void setAdapter(StampsSwipePageAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataSetObserver);
		mPageViewOutdated = true;
		scrollToPage(mCurrentPage);
	}

	/** Shows that page (kept within the pages there are) and tells the listener when it changed. */
	public void scrollToPage(int pageIndex) {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		int page = Math.max(0, Math.min(pageIndex, count - 1));
		int previousPage = mCurrentPage;
		if (page == previousPage && !mPageViewOutdated) {
			return;
		}
		mCurrentPage = page;
		mPageViewOutdated = false;
		removeAllViews();
		if (count > 0) {
			addView(mAdapter.getView(page, null, this));
		}
		if (page != previousPage && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChanged(this, previousPage, page);
		}
	}

	public void setOnPageChangeListener(PagedView.OnPagedViewChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			if (mOnPageChangeListener != null) mOnPageChangeListener.onStartTracking(this);
		}
		// A horizontal move beyond the touch slop is a swipe, taken from the page's buttons.
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float distance = event.getX() - mDownX;
			if (Math.abs(distance) > ALCUtils.valueToDp(48)) {
				scrollToPage(mCurrentPage + (distance < 0 ? 1 : -1));
			}
			if (mOnPageChangeListener != null) mOnPageChangeListener.onStopTracking(this);
			return true;
		default:
			return true;
		}
	}

	public interface OnPagedViewChangeListener {
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
		void onStartTracking(PagedView pagedView);
		void onStopTracking(PagedView pagedView);
	}
}
