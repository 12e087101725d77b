package com.belvinor.ui.widget.pulltorefresh;

/** The pull-to-refresh header, as the screens reach it through getLoadingLayoutProxy(). */
public interface ILoadingLayout {
	/** Shows a second line under the header's text, e.g. "Last Updated: ..."; empty hides it. */
	void setLastUpdatedLabel(String label);
}
