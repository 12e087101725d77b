package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import com.belvinor.ui.adapter.StampsSwipePageAdapter;

public class PagedView extends ViewGroup {
    protected void onLayout(boolean changed, int l, int t, int r, int b) { }
    public PagedView(Context context) { super(context); }
    public PagedView(Context context, AttributeSet attrs) { super(context, attrs); }
    public int getCurrentPage() { return 0; }
    public void scrollToPage(int currentPageIndex) { }
    public void setAdapter(StampsSwipePageAdapter stampsSwipePageAdapter) { }
    public void setOnPageChangeListener(PagedView.OnPagedViewChangeListener onStampsPagedViewChangedListener) { }

    public interface OnPagedViewChangeListener {
        void onPageChanged(PagedView pagedView, int previousPage, int newPage);
        void onStartTracking(PagedView pagedView);
        void onStopTracking(PagedView pagedView);
    }
}
