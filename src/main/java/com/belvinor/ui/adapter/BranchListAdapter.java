/*
 * Gives TextRowsAdapter the branch row layout, the three text view names and, per Restaurant, the
 * name, address and distance string; no view code of its own is needed.
 */
package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;

import com.belvinor.parse.Restaurant;

import java.util.ArrayList;

/**
 * Rows of the Location tab: branch name, address and distance (empty while no location is known).
 */
public class BranchListAdapter extends TextRowsAdapter<Restaurant> {

	public BranchListAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity, "branch_list_row", "branch_name", "branch_address", "branch_distance");
	}

	public void setListData(ArrayList<Restaurant> restaurantList) {
		setList(restaurantList);
	}

	@Override
	String[] getTexts(Restaurant branch) {
		return new String[] { branch.getBranchName(), branch.getAddress(), branch.getDistanceWithUnit() };
	}
}
