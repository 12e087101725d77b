package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context) { super(context); }
    public PullToRefreshScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void onRefreshComplete() { }
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener) { }
}
