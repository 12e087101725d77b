package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that starts an update when it is pulled down from its top: the task's
 * onUpdateStart runs at the release; once the owner calls {@link #onUpdateComplete()},
 * updateBackground and then updateUI run.
 */
public class RefreshableListView extends ListView {

	private OnUpdateTask mOnUpdateTask;
	private boolean isUpdating = false;
	private float mDownY = -1;

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onUpdateComplete() {
		if (isUpdating) {
			isUpdating = false;
			mOnUpdateTask.updateBackground();
			mOnUpdateTask.updateUI();
		}
	}

	public void setOnUpdateTask(RefreshableListView.OnUpdateTask onPullToRefreshListener) {
		mOnUpdateTask = onPullToRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = atTop ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// A pull of a quarter of the list's height (at least 60 px) from the top starts an update.
			if (mDownY >= 0 && atTop && !isUpdating && mOnUpdateTask != null
					&& event.getY() - mDownY > Math.max(60, getHeight() / 4)) {
				isUpdating = true;
				mOnUpdateTask.onUpdateStart();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public interface OnUpdateTask {
		void onUpdateStart();
		void updateBackground();
		void updateUI();
	}
}
