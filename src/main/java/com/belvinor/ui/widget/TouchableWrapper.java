package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    public TouchableWrapper(Context context) { super(context); }
    public TouchableWrapper(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnWrapperTouchListener(TouchableWrapper.OnWrapperTouchListener onWrapperTouchListener) { }

    public interface OnWrapperTouchListener {
        void onWrapperTouch(boolean viewIsTouched);
    }
}
