package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a banner page: the carousel grows and shrinks it about its centre.
 */
public class PageLinearLayout extends LinearLayout {

	public PageLinearLayout(Context context) { super(context); }

	public PageLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }

	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
