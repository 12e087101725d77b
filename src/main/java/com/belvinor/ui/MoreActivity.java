/*
 * Shows, in a grid, the theme tabs that come after the first TAB_BAR_SIZE entries of the tab list,
 * each cell with title, icon and badge. Tapping a cell sets the global isComingFromMoreTabs flag
 * and opens the tab at the matching index in the full list. updateTheme rebuilds the list and
 * adapter and clears the global update flags, while onResume only redraws the grid.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private final String LOGID = MoreActivity.class.getSimpleName();

	private GridView mMoreGridView;
	private GridAdapter mGridAdapter;

	private ArrayList<Tab> moreTabList;


	///////////////////////////////////////////////////////////////////////////////////////////////

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		addActivityLayout("fragment_more");
		setupViews();
	}

	private void setupViews(){

		mMoreGridView = (GridView)findViewById(ALCUtils.getResourceId("id", "gridview"));

		setAdapterToMoreGridView();

		mMoreGridView.setOnItemClickListener(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ALCUtils.debugLog(LOGID, "TAB: "+ moreTabList.get(position).getTitle()+" - "+ position);

		GlobalVariables.isComingFromMoreTabs = true;
		// Maps the grid position back to the full tab list: with TAB_BAR_SIZE 4, position 0 opens
		// tab index 4.
		startRequiredActivity(TAB_BAR_SIZE + position, true);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	private void setAdapterToMoreGridView(){

		moreTabList = new ArrayList<Tab>();
		// Rebuilt on each call; when the theme has TAB_BAR_SIZE tabs or fewer, the list and grid
		// are empty.
		for(int i = TAB_BAR_SIZE; i < getThemeInfo().getTabsList().size(); i++){
			moreTabList.add(getThemeInfo().getTabsList().get(i));
		}

		mGridAdapter = new GridAdapter(this, moreTabList);
		mMoreGridView.setAdapter(mGridAdapter);
	}

	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * To update theme for more tabs
	 */
	public void updateTheme(){
		ALCUtils.debugLog(LOGID,"updateTheme()");

		setAdapterToMoreGridView();
		// Cleared after rebuilding so the update is not run again for the same change.
		GlobalVariables.getInstance().isMoreThemeUpdatedRequired = false;
		GlobalVariables.getInstance().isMoreBadgeUpdateRequired = false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public void onResume(){
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		// Redraws cells from the current Tab objects so changed badges or icons appear; the tab
		// list itself is not rebuilt here.
		mGridAdapter.notifyDataSetChanged();

	}

	public void onPause(){
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public class GridAdapter extends BaseAdapter{

		/**
		 * Used only to get the layout inflater for new cells.
		 */
		private Activity context;
		private ArrayList<Tab> mMoreTabList;

		public GridAdapter(Activity context, ArrayList<Tab> moreTabList){
			super();
			this.context = context;
			this.mMoreTabList = moreTabList;
		}

		public int getCount(){
			return mMoreTabList.size();
		}

		public Object getItem(int position){
			return mMoreTabList.get(position);
		}

		public long getItemId(int position){
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent){

			View vi = convertView;
			// A recycled cell is reused as is; all of its views are reset below, so old values do
			// not leak into it.
			if(convertView == null){
				vi = context.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "more_grid_item"), null);
			}

			TextView tabTitle = (TextView)vi.findViewById(ALCUtils.getResourceId("id", "title"));
			ImageView tabIcon = (ImageView)vi.findViewById(ALCUtils.getResourceId("id", "icon"));

			TextView badge = (TextView)vi.findViewById(ALCUtils.getResourceId("id", "badge"));

			Tab tab = mMoreTabList.get(position);
			tabTitle.setText(tab.getTitle());

			// Only positive counts show a badge, with the number as text: a count of 5 shows "5".
			if(tab.getTabBadgeCount() > 0){
				badge.setVisibility(View.VISIBLE);           
				String badgeValue = String.valueOf(tab.getTabBadgeCount());
				// 2439 marks a "new" badge
				if(tab.getTabBadgeCount() == 2439){
					badgeValue = "N";
				}
				badge.setText(badgeValue);

			}else{
				badge.setVisibility(View.GONE);
			}

			tabIcon.setImageBitmap(mMoreTabList.get(position).getTabBitmap());
			return vi;
		}
	}
}
