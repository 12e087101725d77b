/*
 * Reads its rows from the theme in GlobalVariables. Until setTabListInfo runs after the theme is
 * loaded, the list is empty and no rows show. The type set through setSelectedCategoryID is
 * compared case-insensitively with each tab's type, so every tab of that type is highlighted.
 * Colours come from the theme's slide header values, except on a selected row, which takes the
 * ALCSettings header background.
 */
package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the left slide menu: one per tab of the theme, with icon, title and badge; the row of
 * the selected tab type is marked.
 */
public class CategoryAdapter extends BaseAdapter {

	private FragmentActivity mActivity;
	private List<Tab> mTabsList = new ArrayList<Tab>();
	private String mSelectedTabType;

	public CategoryAdapter(FragmentActivity activity) {
		mActivity = activity;
	}

	public void setTabListInfo() {
		// Replaces the empty default; each Tab brings the icon bitmap set on it while the theme
		// loaded.
		mTabsList = GlobalVariables.getInstance().getThemeInfo().getTabsList();
	}

	public void setSelectedCategoryID(String selectedTabType) {
		mSelectedTabType = selectedTabType;
	}

	public int getCount() {
		return mTabsList.size();
	}

	public Object getItem(int position) {
		return mTabsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "slide_menu_list_item"), parent, false);
		}
		// Views are looked up and rebound on every call, with no holder. A recycled row therefore
		// never keeps the previous tab's colour, icon or badge.
		View cellContainer = convertView.findViewById(ALCUtils.getResourceId("id", "category_container"));
		View cellDivider = convertView.findViewById(ALCUtils.getResourceId("id", "list_divider"));
		ImageView categoryIcon = (ImageView) convertView.findViewById(ALCUtils.getResourceId("id", "icon"));
		TextView categoryName = (TextView) convertView.findViewById(ALCUtils.getResourceId("id", "title"));
		TextView categoryBadge = (TextView) convertView.findViewById(ALCUtils.getResourceId("id", "badge"));

		Tab tab = mTabsList.get(position);
		ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
		// A null mSelectedTabType matches no tab, so no row is marked until a type is set.
		boolean isSelected = tab.getType().equalsIgnoreCase(mSelectedTabType);
		cellContainer.setBackgroundColor(isSelected ? ALCSettings.HEADER_BG_COLOR : ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
		cellDivider.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
		// A tab left without an icon shows no image.
		categoryIcon.setImageBitmap(tab.getTabBitmap());
		categoryName.setText(tab.getTitle());
		categoryName.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
		categoryName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		// Same badge rule as More: a positive count shows, 2439 shows "N".
		if (tab.getTabBadgeCount() > 0) {
			categoryBadge.setVisibility(View.VISIBLE);
			categoryBadge.setText(tab.getTabBadgeCount() == 2439 ? "N" : String.valueOf(tab.getTabBadgeCount()));
		} else {
			categoryBadge.setVisibility(View.GONE);
		}
		return convertView;
	}
}
