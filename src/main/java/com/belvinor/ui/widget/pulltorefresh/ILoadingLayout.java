package com.belvinor.ui.widget.pulltorefresh;


public interface ILoadingLayout {
    void setLastUpdatedLabel(String str);
}
