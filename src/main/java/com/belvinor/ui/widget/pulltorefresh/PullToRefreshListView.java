package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) { super(context); }
    public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ListView getRefreshableView() { return null; }
    public boolean isRefreshing() { return false; }
    public void onRefreshComplete() { }
    public void setAdapter(ListAdapter adapter) { }
    public void setMode(PullToRefreshBase.Mode mode) { }
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener) { }
}
