package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters whose rows are only texts: the row layout holds one TextView per id,
 * the first in the title colour and font, the others in the description colour and font.
 */
abstract class TextRowsAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final String layout;
	private final String[] ids;
	private List<T> mList = new ArrayList<T>();

	TextRowsAdapter(Activity activity, String layout, String... ids) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.ids = ids;
	}

	/** The texts of the row for this item, one per id. */
	abstract String[] getTexts(T item);

	void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(ALCUtils.getResourceId("layout", layout), parent, false);
		}
		String[] texts = getTexts(mList.get(position));
		for (int i = 0; i < ids.length; i++) {
			TextView text = (TextView) vi.findViewById(ALCUtils.getResourceId("id", ids[i]));
			text.setText(texts[i]);
			text.setTextColor(i == 0 ? ALCSettings.TITLE_FONT_COLOR : ALCSettings.DESCRIPTION_FONT_COLOR);
			text.setTypeface(i == 0 ? ALCSettings.TITLE_FONT_TYPEFACE : ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			// An empty text takes no room, e.g. a branch distance before the location is known.
			text.setVisibility(texts[i].length() > 0 ? View.VISIBLE : View.GONE);
		}
		return vi;
	}
}
