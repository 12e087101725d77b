package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a map and tells its listener when a finger goes down on it (true) and when it is lifted (false).
 */
public class TouchableWrapper extends FrameLayout {

	private OnWrapperTouchListener mListener;

	public interface OnWrapperTouchListener {
		void onWrapperTouch(boolean viewIsTouched);
	}

	public TouchableWrapper(Context context) {
		super(context);
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWrapperTouchListener(OnWrapperTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mListener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mListener.onWrapperTouch(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mListener.onWrapperTouch(false);
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
