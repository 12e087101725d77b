/*
 * Builds on TextRowsAdapter, which receives the row layout and three text view names and gets its
 * strings from getTexts. getView is overridden only to add the two special rows and the thumbnail.
 * getViewTypeCount and getItemViewType keep the three inflated layouts apart, so a recycled
 * convertView always matches its row kind. The row kind depends on adapterType and position.
 */
package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Article;
import com.belvinor.ui.WPArticlesActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

/**
 * Rows of the WordPress articles: thumbnail, title, synopsis and date. As the main list (type
 * {@link #TYPE_ARTICLES}) the two placeholder articles at the top are the search bar, which opens
 * the search screen, and the ad row, like the menu list; search results (type 291) are articles only.
 */
public class ArticlesAdapter extends TextRowsAdapter<Article> {

	/**
	 * Only this value turns on the placeholder rows; every other value, including the default 291,
	 * gives plain article rows.
	 */
	public static final int TYPE_ARTICLES = 292;
	private static final int ROW_ARTICLE = 0, ROW_SEARCH = 1, ROW_ADVIEW = 2;
	private final FragmentActivity activity;
	private int adapterType = 291;

	public ArticlesAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity, "article_row", "article_title", "article_synopsis", "article_date");
		this.activity = fragmentActivity;
	}

	public void setAdapterType(int type) {
		adapterType = type;
	}

	public void setListData(List<Article> articleList) {
		setList(articleList);
	}

	@Override
	String[] getTexts(Article article) {
		// The strings follow the order of the view names passed to super: title, synopsis, then
		// pubDate reformatted as yyyy-MM-dd HH:mm.
		return new String[] { article.getTitle(), article.getSynopsis(),
				DateUtils.systemFormatDateTime(article.getPubDate(), "yyyy-MM-dd HH:mm") };
	}

	@Override
	public int getViewTypeCount() {
		// Three kinds are declared even for search results, where only ROW_ARTICLE occurs, because
		// the count has to cover every value getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// With adapterType 292, position 0 is ROW_SEARCH, 1 is ROW_ADVIEW, and 2 and up are
		// articles. With any other type every position, 0 and 1 included, is an article.
		return adapterType != TYPE_ARTICLES || position > 1 ? ROW_ARTICLE : position == 0 ? ROW_SEARCH : ROW_ADVIEW;
	}

	/** The placeholder rows are no articles, so they can't be picked. */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == ROW_ARTICLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case ROW_SEARCH:
			// Backgrounds and listeners are set only on inflation; a recycled search row already
			// has them, since only search rows are passed back for this type.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "search_bar"), parent, false);
				convertView.findViewById(ALCUtils.getResourceId("id", "search_main_layout")).setBackgroundDrawable(ALCUtils.getHeaderGradient());
				convertView.findViewById(ALCUtils.getResourceId("id", "btn_cancel")).setVisibility(View.GONE);
				EditText searchField = (EditText) convertView.findViewById(ALCUtils.getResourceId("id", "article_search"));
				// The field only opens the search screen, where the query is typed.
				searchField.setFocusable(false);
				searchField.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((WPArticlesActivity) activity).onSearchFieldClick();
					}
				});
			}
			return convertView;
		case ROW_ADVIEW:
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "adview"), parent, false);
				LinearLayout adViewContainer = (LinearLayout) convertView.findViewById(ALCUtils.getResourceId("id", "adview_container"));
				// The flag is compared as the string "1" regardless of case; any other value hides
				// the container and leaves the row empty.
				if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
					AdView adView = new AdView(activity, AdSize.SMART_BANNER, ALCSettings.ADMOB_ID);
					adViewContainer.addView(adView);
					adView.loadAd(new AdRequest());
				} else {
					adViewContainer.setVisibility(View.GONE);
				}
			}
			return convertView;
		default:
			// super.getView supplies the text row for this position; only the thumbnail on it is
			// set below.
			View vi = super.getView(position, convertView, parent);
			Article article = (Article) getItem(position);
			ImageView thumbnail = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "article_thumbnail"));
			if (article.getFeatureImageSmall().length() > 0) {
				// The detail screen attaches this file when the article is shared.
				String fileName = String.format("article%s_thumbnail.png", article.getGuid());
				// The tag is set on every bind, and set to null for rows without an image, so a
				// recycled row keeps no file name from an earlier article.
				thumbnail.setTag(fileName);
				ImageLoader.getInstance().DisplayImage(article.getFeatureImageSmall(), activity, thumbnail, fileName,
						new SimpleImageLoadingListener());
			} else {
				thumbnail.setTag(null);
				thumbnail.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
			}
			return vi;
		}
	}
}
