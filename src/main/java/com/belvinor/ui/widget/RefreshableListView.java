package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RefreshableListView extends ListView {
    public RefreshableListView(Context context) { super(context); }
    public RefreshableListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void onUpdateComplete() { }
    public void setOnUpdateTask(RefreshableListView.OnUpdateTask onPullToRefreshListener) { }

    public interface OnUpdateTask {
        void onUpdateStart();
        void updateBackground();
        void updateUI();
    }
}
