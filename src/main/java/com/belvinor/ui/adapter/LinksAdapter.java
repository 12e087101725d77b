package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;

import com.belvinor.parse.Tab;

import java.util.ArrayList;

/**
 * Rows of the Links tab: the link's title and its target (address, number, e-mail or URL).
 */
public class LinksAdapter extends TextRowsAdapter<Tab> {

	public LinksAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity, "links_row", "link_title", "link_target");
	}

	public void setListData(ArrayList<Tab> linksList) {
		setList(linksList);
	}

	@Override
	String[] getTexts(Tab link) {
		return new String[] { link.getTitle(), link.getTarget() };
	}
}
