/*
 * A plain BaseAdapter with its own holder: each row is inflated once and its views are cached in a
 * ViewHolder kept as the row's tag. Every call rebinds text, fonts, sizes and visibility, so
 * recycled rows carry nothing from the event they showed before. Thumbnails come through the
 * shared ImageLoader, and this adapter also sets that loader's stub on each bind.
 */
package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Event;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Rows of the events list (layout event_list_snippet): thumbnail, title and synopsis. A thumbnail is cached as
 * "event<newsID>_thumbnail_<imageDate>.png", the name EventDetailActivity attaches to a shared mail.
 */
public class EventAdapter extends BaseAdapter {

	private final FragmentActivity activity;
	private final LayoutInflater inflater;
	private ArrayList<Event> mEventList = new ArrayList<Event>();

	public EventAdapter(FragmentActivity fragmentActivity) {
		activity = fragmentActivity;
		inflater = LayoutInflater.from(fragmentActivity);
	}

	public void setListData(ArrayList<Event> eventsList) {
		// The caller's list is kept, not copied into mEventList, and it must not be null, since
		// getCount calls size() on it.
		mEventList = eventsList;
	}

	public int getCount() {
		return mEventList.size();
	}

	public Object getItem(int position) {
		return mEventList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// The holder is created only with a new row; a recycled row's tag is read back as a
		// ViewHolder, which holds because only this adapter's rows are passed back.
		if (rowView == null) {
			rowView = inflater.inflate(ALCUtils.getResourceId("layout", "event_list_snippet"), parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "list_title"));
			holder.synopsis = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "list_desc"));
			holder.thumbnailFrame = (FrameLayout) rowView.findViewById(ALCUtils.getResourceId("id", "thumbnail_frame"));
			holder.thumbnailImg = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "list_thumbnail"));
			holder.videoOverlayImg = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "video_overlay_img"));
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		Event event = mEventList.get(position);

		holder.title.setText(event.getTitle());
		holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// Sizes are in scaled pixels, so they follow the user's font size setting.
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

		holder.synopsis.setText(event.getSynopsis());
		holder.synopsis.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.synopsis.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		holder.synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);

		// Rows without a thumbnail give their width to the text.
		if (event.getThumbnailImageURL().length() > 0) {
			holder.thumbnailFrame.setVisibility(View.VISIBLE);
			// The overlay shows only for events with a media URL, and only when the thumbnail
			// frame is visible at all.
			holder.videoOverlayImg.setVisibility(event.getMediaURL().length() > 0 ? View.VISIBLE : View.GONE);

			// Example: newsID 12 and imageDate 3 give event12_thumbnail_3.png; a different image
			// date gives a different file name.
			String imageName = String.format("event%s_thumbnail_%s.png", event.getNewsID(), event.getImageDate());
			// The stub shows until the image is loaded, so a recycled row never shows another event's picture.
			holder.thumbnailImg.setImageResource(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
			holder.thumbnailImg.setTag(imageName);
			// The stub is a setting on the shared ImageLoader singleton, so this call reaches
			// every other user of it; the same -1 is passed on each bind.
			ImageLoader.getInstance().setDefaultStub(-1);
			ImageLoader.getInstance().DisplayImage(event.getThumbnailImageURL(), activity, holder.thumbnailImg,
					imageName, new SimpleImageLoadingListener());
		} else {
			holder.thumbnailFrame.setVisibility(View.GONE);
		}

		return rowView;
	}

	private static class ViewHolder {
		TextView title, synopsis;
		FrameLayout thumbnailFrame;
		ImageView thumbnailImg, videoOverlayImg;
	}
}
