/*
 * Shows the app's side menu: a list of categories with a tappable header that carries the app
 * name. onCreateView inflates the layout and keeps the header views. onActivityCreated then
 * attaches a lazily created CategoryAdapter and wires the header tap. The host activity is always
 * cast to BaseActivity, so it must be one. Callers refresh the menu through
 * setAndUpdateLeftSlideMenuInfo or setSelection. Each of them works on the one adapter instance,
 * and updateTheme also touches the header views, so these calls are only valid after onCreateView
 * has run.
 */
package com.belvinor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.adapter.CategoryAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

public class LeftMenuListFragment extends ListFragment {

  private static final String LOGID = LeftMenuListFragment.class.getSimpleName();
  private LinearLayout headerContainer;
  private ImageView homeImageView;
  private TextView header;
  private View headerBottomLine;
  private ThemeInfo themeInfo;

  public static class ViewHolder {
    LinearLayout cellContainer;
    ImageView categoryIcon;
    View cellTopDivider;
    View cellBottomDivider;
    TextView categoryName;
    TextView categoryBadge;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Layout and view ids are looked up by type and name strings, so these strings must match the
    // app's resource names exactly.
    View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);
    header = (TextView) view.findViewById(ALCUtils.getResourceId("id", "header"));
    header.setText(ALCUtils.getApplicationName());
    headerBottomLine = view.findViewById(ALCUtils.getResourceId("id", "header_bottom_line"));
    headerContainer = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "header_container"));
    homeImageView = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "home_icon"));
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Disabled the ListView Drawable Divider.
    getListView().setDivider(null);
    // A transparent cache hint lets the background colour set in updateTheme show through while
    // the list scrolls.
    getListView().setCacheColorHint(Color.TRANSPARENT);
    // getLeftMenuListAdapter creates and registers the adapter on first use, so this and every
    // later call share the same instance.
    getListView().setAdapter(getLeftMenuListAdapter());

    headerContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Header taps do nothing unless the current layout type is "freestyle", compared without
        // regard to case.
        if (((BaseActivity) getActivity()).getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
          GAUtils.trackEvent("Home", "Home button Pressed");
          ((BaseActivity) getActivity()).slideMenuToggle();
          if (!((BaseActivity) getActivity()).isFreestyleActivity) {
            // Finish the currently visible Wall / Tab Activity.
            ((BaseActivity) getActivity()).finish();
          }
          // "-1" is the selection id this fragment uses for the freestyle entry, the same value
          // used to highlight it by default in onActivityCreated.
          setSelection("-1");
        }
      }
    });

    if (getArguments() != null) {
      /*
       * isSlidingMenuItem is true, which means Sliding menu added into Tabbar Layout, So default Highlight the FreeStyle Tab
       */
      if (getArguments().getBoolean("isSlidingMenuItem")) {
        setAndUpdateLeftSlideMenuInfo("-1");
      }
    }
  }

  /**
   * Applies the theme, reloads the tab list, then sets the selection, with a single notify at the
   * end. The list therefore redraws once, with the new tabs and the highlight together.
   */
  public void setAndUpdateLeftSlideMenuInfo(String selectedTabType) {
    ALCUtils.debugLog(LOGID, "setAndUpdateLeftSlideMenuInfo()");
    updateTheme();
    getLeftMenuListAdapter().setTabListInfo();
    // Pass the selected tab ID
    getLeftMenuListAdapter().setSelectedCategoryID(selectedTabType);
    getLeftMenuListAdapter().notifyDataSetChanged();
  }

  /**
   * Same as the overload above, but the adapter keeps whatever selection it already had.
   */
  public void setAndUpdateLeftSlideMenuInfo() {
    updateTheme();
    getLeftMenuListAdapter().setTabListInfo();
    getLeftMenuListAdapter().notifyDataSetChanged();
  }

  public void setSelection(String selectedTabType) {
    getLeftMenuListAdapter().setSelectedCategoryID(selectedTabType);
    getLeftMenuListAdapter().notifyDataSetChanged();
  }

  /**
   * Reads the theme from GlobalVariables on every call. The list and the header container share
   * the SlideHeaderBG colour.
   */
  private void updateTheme() {
    themeInfo = GlobalVariables.getInstance().getThemeInfo();
    getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
    headerContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
    header.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
    header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
    headerBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
  }

  /**
   * Creates the adapter only when none is set. Any other adapter set on this fragment would fail
   * the cast below.
   */
  private CategoryAdapter getLeftMenuListAdapter() {
    if (getListAdapter() == null) {
      setListAdapter(new CategoryAdapter(getActivity()));
    }
    return (CategoryAdapter) getListAdapter();
  }

  /**
   * The row position goes to the activity unchanged. The false flag tells it the tap came from
   * this menu, not from the tab bar.
   */
  @Override
  public void onListItemClick(ListView lv, View v, int position, long id) {
    // Type is false, which means not from tab bar menu
    ((BaseActivity) getActivity()).startRequiredActivity(position, false);
  }

  /**
   * Only redraws rows from the adapter's current data. It does not reload the tab list or reapply
   * the theme.
   */
  public void refreshMenu() {
    ALCUtils.debugLog(LOGID, "refreshMenu()");
    getLeftMenuListAdapter().notifyDataSetChanged();
  }

  /**
   * Exposes the header views so the host activity can change them directly.
   */
  public ImageView getHomeImageView() {
    return homeImageView;
  }
  
  public TextView getHomeTextView() {
    return header;
  }

  @Override
  public void onResume() {
    super.onResume();
    ALCUtils.debugLog(LOGID, "onResume()");
  }
}
