/*
 * Feeds a list view with menu rows built from a list of MultiTierMenu items set through
 * setListData, choosing one of four row layouts per position. getItemViewType reserves the leading
 * positions for a search bar and an ad banner (only the banner in FAVORITE mode), then picks a
 * submenu or a category row by the item's runtime class. getView inflates a layout and a
 * ViewHolder when no recycled row is given, then binds data on every call so reused rows are fully
 * reset. Row buttons lead to the buy, map and call handlers at the bottom, which start activities
 * on the host activity; search input is routed back to the host's performSearch.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.BasicMapActivity;
import com.belvinor.ui.MenuActivity;
import com.belvinor.ui.ProductOptionsActivity;
import com.belvinor.ui.SubMenuActivity;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

/**
 * This Adapter class is used for both {@link com.belvinor.ui.MenuActivity} &
 * {@link com.belvinor.ui.SubMenuActivity}
 * 
 */
public class MenuAdapter extends BaseAdapter {
	/**
	 * Set through setAdapterType; it decides whether position 0 is a search bar or an ad banner.
	 */
	public static enum MenuAdapterType {
		MULTITIER, SINGLETIER, FAVORITE
	}

	/**
	 * Host activity, used to inflate rows, get system services, read its launch intent and start
	 * other activities.
	 */
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * Backing data; even the search and ad positions hold an entry here, since getView reads the
	 * item at every position before switching on the row type.
	 */
	private List<MultiTierMenu> mMultiTierMenuList;
	/**
	 * Search field of the most recently bound search row; the click listeners read this shared
	 * field rather than the holder's.
	 */
	private EditText mSearchField;
	private boolean isShowDividers = false;
	/**
	 * These four values must stay within 0 to 3, matching the count returned by getViewTypeCount.
	 */
	private static final int TYPE_SUBMENU = 0;
	private static final int TYPE_CATEGORY = 1;
	private static final int TYPE_ADVIEW = 2;
	private static final int TYPE_SEARCH = 3;
	private MenuAdapterType menuAdapterType = MenuAdapterType.MULTITIER;

	public MenuAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setIsShowDividers(boolean isShowDividers) {
		this.isShowDividers = isShowDividers;
	}

	/**
	 * Only stores the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setListData(List<MultiTierMenu> multiTierMenuList) {
		this.mMultiTierMenuList = multiTierMenuList;
	}
	
	
	@Override
	public int getCount() {
		// A null list shows as an empty list, though getItem and getView still expect a list once
		// rows exist.
		return mMultiTierMenuList != null ? mMultiTierMenuList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMultiTierMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One recycling pool per row kind: submenu, category, ad and search.
		return 4;
	}

	/**
	 * 
	 * @param type	- type of adapter. It is used to determine which type of menu should shown to user. could be one of single tier, multitier, favorite
	 */
	public void setAdapterType(MenuAdapterType type) {
		this.menuAdapterType = type;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are fixed slots; e.g. in MULTITIER or SINGLETIER mode position 0 is
		// the search bar, position 1 the banner and position 2 onward depends on whether the item
		// is a SubMenu. In FAVORITE mode only position 0 is fixed, as the banner.
		int type = 0;
		if (menuAdapterType == MenuAdapterType.FAVORITE) {
			if (position == 0) {
				type = TYPE_ADVIEW;
				return type;
			}
		} else {
			if (position == 0) {
				type = TYPE_SEARCH;
				return type;
			} else if (position == 1) {
				type = TYPE_ADVIEW;
				return type;
			}
		}
		type = (mMultiTierMenuList.get(position) instanceof SubMenu) ? TYPE_SUBMENU
				: TYPE_CATEGORY;
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Read before the type switch, so the list must have an entry at every position, including
		// the fixed slots.
		final MultiTierMenu multiTierMenu = mMultiTierMenuList.get(position);
		final int type = getItemViewType(position);
		ViewHolder holder;

		// A recycled row is always of the same view type, because the list view pools rows by
		// getItemViewType, so its tag holds a holder with the matching fields filled.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_SEARCH:
				row = inflater.inflate(ALCUtils.getResourceId("layout",
						"search_bar"), null);
				holder.searchMainLayout = (LinearLayout) row
						.findViewById(ALCUtils.getResourceId("id",
								"search_main_layout"));
				holder.searchField = (EditText) row.findViewById(ALCUtils
						.getResourceId("id", "article_search"));
				holder.clearBtn = (ImageButton) row.findViewById(ALCUtils
						.getResourceId("id", "btn_clear"));
				holder.cancelBtn = (ImageButton) row.findViewById(ALCUtils
						.getResourceId("id", "btn_cancel"));
				// Added once per field, so a recycled row does not gather watchers.
				holder.searchField
						.addTextChangedListener(new SearchFieldWatcher(holder.clearBtn));
				break;
			case TYPE_SUBMENU:
				row = inflater.inflate(ALCUtils.getResourceId("layout",
						"event_list_snippet"), null);
				holder.mainContainer = (RelativeLayout) row
						.findViewById(ALCUtils.getResourceId("id",
								"snippet_container"));
				holder.title = (EllipsizingTextView) row.findViewById(ALCUtils
						.getResourceId("id", "list_title"));
				holder.synopsis = (EllipsizingTextView) row
						.findViewById(ALCUtils
								.getResourceId("id", "list_desc"));
				holder.synopsis.setMaxLines(3);
				holder.synopsis.setLines(3);
				holder.thumbnailImg = (ImageView) row.findViewById(ALCUtils
						.getResourceId("id", "list_thumbnail"));
				holder.specialImg = (ImageView) row.findViewById(ALCUtils
						.getResourceId("id", "special_img"));
				holder.thumbnailFrame = (FrameLayout) row.findViewById(ALCUtils
						.getResourceId("id", "thumbnail_frame"));
				holder.distance = (TextView) row.findViewById(ALCUtils
						.getResourceId("id", "distance"));
				holder.videoOverlayImg = (ImageView) row.findViewById(ALCUtils
						.getResourceId("id", "video_overlay_img"));
				holder.mBottomContainer = (LinearLayout) row
						.findViewById(ALCUtils.getResourceId("id",
								"bottom_container"));
				holder.listDivider = row.findViewById(ALCUtils
						.getResourceId("id", "list_divider"));

				holder.mBuyNowBtn = (ImageButton) row.findViewById(ALCUtils
						.getResourceId("id", "btn_buy_now"));
				holder.mCallNowBtn = (ImageButton) row.findViewById(ALCUtils
						.getResourceId("id", "btn_call_now"));
				holder.mMapItBtn = (ImageButton) row.findViewById(ALCUtils
						.getResourceId("id", "btn_map_it"));

				holder.mPrice = (TextView) row.findViewById(ALCUtils
						.getResourceId("id", "price_text"));
				holder.mSpecialPrice = (TextView) row.findViewById(ALCUtils
						.getResourceId("id", "special_price_text"));
				holder.callText = (TextView) row.findViewById(ALCUtils
						.getResourceId("id", "call_text"));
				holder.mArrowIndicator = (ImageView) row.findViewById(ALCUtils
						.getResourceId("id", "arrow_indicator"));
				break;

			case TYPE_CATEGORY:
				row = inflater.inflate(ALCUtils.getResourceId("layout",
						"submenu_category_list_item"), null);
				holder.categoryContainer = (LinearLayout) row
						.findViewById(ALCUtils.getResourceId("id",
								"category_container"));
				holder.submenuCategoryTitle = (EllipsizingTextView) row
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_title"));
				holder.submenuCategoryThumb = (ImageView) row
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_thumb"));
				holder.catlistDivider = row.findViewById(ALCUtils
						.getResourceId("id", "cat_list_divider"));
				break;

			case TYPE_ADVIEW:
				row = inflater.inflate(
						ALCUtils.getResourceId("layout", "adview"), null);
				holder.adViewContainer = (LinearLayout) row.findViewById(ALCUtils
						.getResourceId("id", "adview_container"));
				break;
			}
			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		// Binding runs for new and recycled rows alike, so each branch must set every visible
		// state it depends on.
		switch (type) {
		case TYPE_SEARCH:
			holder.searchMainLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
			// A new editor-action listener replaces the previous one on each bind, so the field
			// keeps exactly one.
			holder.searchField.setOnEditorActionListener(new SoftKeyListener(
					holder.searchField));
			// The search text comes from the title of the SubMenu at this position; any other item
			// type here fails the cast.
			holder.searchField.setText(((SubMenu) multiTierMenu).getTitle());
			// Touch does not focus the field on its own; the click handler below requests focus
			// and opens the keyboard explicitly.
			holder.searchField.setFocusableInTouchMode(false);
			mSearchField = holder.searchField;
			holder.searchField.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchField.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSearchField, 0);
				}
			});

			if (menuAdapterType == MenuAdapterType.SINGLETIER) {
				holder.cancelBtn.setVisibility(View.GONE);
			} else if (menuAdapterType == MenuAdapterType.FAVORITE) {
				holder.searchMainLayout.setVisibility(View.GONE);
			}

			holder.clearBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires SearchFieldWatcher, which then hides the clear
					// button again.
					mSearchField.setText("");
				}
			});

			holder.cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case TYPE_SUBMENU:
			final SubMenu subMenu = (SubMenu) multiTierMenu;
			// A submenu flagged as not visible still takes its position but collapses to nothing.
			if (holder.mainContainer != null) {
				if (subMenu.getIsVisibleMenu()) {
					holder.mainContainer.setVisibility(View.VISIBLE);
				} else {
					holder.mainContainer.setVisibility(View.GONE);
				}
			}
			holder.mArrowIndicator.setVisibility(View.VISIBLE);

			holder.title.setText(subMenu.getTitle());
			holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.TITLE_FONT_SIZE);
			holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			holder.synopsis.setText(subMenu.getSynopsis());
			holder.synopsis.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.DESCRIPTION_FONT_SIZE);
			holder.synopsis.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.mPrice.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.mSpecialPrice.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.distance.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.callText.setTextColor(ALCSettings.TITLE_FONT_COLOR);

			holder.mBottomContainer.setVisibility(View.VISIBLE);
			// A half-transparent divider in the title color; alpha 0x7f is 127 of 255.
			if (isShowDividers) {
				holder.listDivider.setVisibility(View.VISIBLE);
				holder.listDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
				holder.listDivider.getBackground().setAlpha(0x7f);
			} else {
				holder.listDivider.setVisibility(View.GONE);
			}

			// The map button is hidden when either coordinate is NaN or the latitude is exactly
			// zero, e.g. latitude 0.0 with longitude 10.5 shows no map button.
			if (Double.isNaN(subMenu.getLatitude())
					|| Double.isNaN(subMenu.getLongitude())
					|| Double.compare(subMenu.getLatitude(), 0) == 0) {
				holder.mMapItBtn.setVisibility(View.GONE);
			} else {
				((GradientDrawable) holder.mMapItBtn.getBackground())
						.setColor(ALCSettings.HEADER_BG_COLOR);
				holder.mMapItBtn.setVisibility(View.VISIBLE);
				holder.mMapItBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDirectoryLocationClick(subMenu);
					}
				});
			}

			// The call button and, further down, the phone text both depend on a non-empty phone
			// number.
			if (TextUtils.isEmpty(subMenu.getPhone())) {
				holder.mCallNowBtn.setVisibility(View.GONE);
			} else {
				((GradientDrawable) holder.mCallNowBtn.getBackground())
						.setColor(ALCSettings.HEADER_BG_COLOR);
				holder.mCallNowBtn.setVisibility(View.VISIBLE);
				holder.mCallNowBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDirectoryCallClick(subMenu);
					}
				});
			}

			// Items not in stock show no buy button, so onBuyNowClick is reachable only for
			// stocked items.
			if (subMenu.isInStock()) {
				((GradientDrawable) holder.mBuyNowBtn.getBackground())
						.setColor(ALCSettings.HEADER_BG_COLOR);
				holder.mBuyNowBtn.setVisibility(View.VISIBLE);
				holder.mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBuyNowClick(subMenu);
					}
				});
			} else {
				holder.mBuyNowBtn.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(subMenu.getDistanceWithUnit())) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setText(subMenu.getDistanceWithUnit());
				holder.distance.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(subMenu.getPhone())) {
				holder.callText.setVisibility(View.GONE);
			} else {
				holder.callText.setVisibility(View.VISIBLE);
				holder.callText.setText(subMenu.getPhone());
			}

			// Price, special price, thumbnail URL and media URL are read with length or compare
			// calls, so each getter must return non-null; an empty string or "0" counts as no
			// price.
			if (subMenu.getPrice().length() == 0
					|| subMenu.getPrice().equalsIgnoreCase("0")) {
				holder.mPrice.setVisibility(View.GONE);
			} else {
				holder.mPrice.setVisibility(View.VISIBLE);
				holder.mPrice.setText(subMenu.getPrice());
			}
			// With no special price the regular price takes the special-price view's paint flags,
			// which this code never sets to strike-through, clearing any strike left from an
			// earlier binding of a recycled row. With a special price the regular price is struck
			// through and the special price is shown beside it.
			if (subMenu.getSpecialPrice().compareTo("") == 0
					|| subMenu.getSpecialPrice().equalsIgnoreCase("0")) {
				holder.mSpecialPrice.setVisibility(View.GONE);
				holder.mPrice.setPaintFlags(holder.mSpecialPrice.getPaintFlags());
				holder.mPrice.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			} else {
				holder.mSpecialPrice.setVisibility(View.VISIBLE);
				holder.mSpecialPrice.setText(subMenu.getSpecialPrice());
				holder.mPrice.setPaintFlags(holder.mPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			}

			if (subMenu.getThumbnailImageURL().length() == 0) {
				holder.thumbnailFrame.setVisibility(View.GONE);
				holder.thumbnailImg.setVisibility(View.GONE);
				holder.specialImg.setVisibility(View.GONE);
			}

			else {

				// The special badge on the thumbnail follows the same empty-or-"0" rule as the
				// special price text.
				if (subMenu.getSpecialPrice().compareTo("") == 0
						|| subMenu.getSpecialPrice().equalsIgnoreCase("0")) {
					holder.specialImg.setVisibility(View.GONE);
				} else {
					holder.specialImg.setVisibility(View.VISIBLE);
				}
				holder.thumbnailFrame.setVisibility(View.VISIBLE);
				holder.thumbnailImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().setDefaultStub(-1);
				Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				// The cache file name joins the menu ID and image date, e.g. ID 12 and date 7 give
				// menu12_thumbnail_7.png, so a new image date yields a new file name.
				String menuImageName = String.format("menu%s_thumbnail_%s.png",
						subMenu.getMenuID(), subMenu.getImageDate());

				// The loading placeholder is shown only when the image is not yet on disk and a
				// placeholder bitmap exists; otherwise the recycled view keeps its previous image
				// until the loader replaces it.
				if (!ImageLoader.getInstance().isFileExists(menuImageName)
						&& loadingThumb != null) {
					holder.thumbnailImg.setImageBitmap(loadingThumb);
				}
				
				// Tagged before the load starts, so the view carries the name of the image it is
				// now bound to.
				holder.thumbnailImg.setTag(menuImageName);
				ImageLoader.getInstance().DisplayImage(
						subMenu.getThumbnailImageURL(),
						this.activity, holder.thumbnailImg, menuImageName,
						new SimpleImageLoadingListener());
			}

			if (subMenu.getMediaURL().length() > 0) {
				holder.videoOverlayImg.setVisibility(View.VISIBLE);
			} else {
				holder.videoOverlayImg.setVisibility(View.GONE);
			}

			break;
		case TYPE_CATEGORY:
			final MenuCategory menuCategory = (MenuCategory) multiTierMenu;
			holder.submenuCategoryTitle.setText(menuCategory.getTitle());
			holder.submenuCategoryTitle
					.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.submenuCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.TITLE_FONT_SIZE);
			holder.submenuCategoryTitle
					.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
			// Category rows always hide their divider, whatever isShowDividers is set to.
			holder.catlistDivider.setVisibility(View.GONE);

			if (menuCategory.getThumbnailImageURL().length() > 0) {
				Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();

				// Category images use a separate prefix, e.g. category 5 with date 3 gives
				// menucat5_thumbnail_3.png, so they never share a file name with menu thumbnails.
				String menuCatImageName = String.format(
						"menucat%s_thumbnail_%s.png",
						menuCategory.getCategoryId(),
						menuCategory.getImageDate());

				if (!ImageLoader.getInstance().isFileExists(menuCatImageName)
						&& loadingThumb != null) {
					holder.submenuCategoryThumb.setImageBitmap(loadingThumb);
				}

				holder.submenuCategoryThumb.setTag(menuCatImageName);
				ImageLoader.getInstance().DisplayImage(
						menuCategory.getThumbnailImageURL(),
						this.activity, holder.submenuCategoryThumb,
						menuCatImageName,
						new SimpleImageLoadingListener());
			} else {
				// Without a URL a bundled placeholder is set, overwriting any image left by a
				// recycled row.
				holder.submenuCategoryThumb.setImageResource(ALCUtils
						.getResourceId("drawable", "ic_no_thumb_menucat_small"));
			}
			break;

		case TYPE_ADVIEW:
			// The banner is shown only when ADMOB_TO_SHOW is "1", ignoring case.
			if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
				// The ad view is created and loaded only while the container is empty, so a
				// recycled ad row keeps its existing banner instead of stacking another one.
				if (holder.adViewContainer.getChildCount() == 0) {
					AdView adView = new AdView(this.activity, AdSize.SMART_BANNER,
							ALCSettings.ADMOB_ID);
					holder.adViewContainer.addView(adView);
					adView.loadAd(new AdRequest());
				}
			} else {
				holder.adViewContainer.setVisibility(View.GONE);
			}
			break;

		}
		return row;
	}

	/**
	 * Caches the child views of one inflated row; only the fields for that row's type are filled,
	 * the rest stay null.
	 */
	public static class ViewHolder {
		public RelativeLayout mainContainer;
		public EllipsizingTextView title, synopsis;
		public TextView distance, callText;

		public View listDivider;
		public ImageView thumbnailImg, specialImg, videoOverlayImg,
				mArrowIndicator;
		public FrameLayout thumbnailFrame;

		private EditText searchField;
		private ImageButton cancelBtn, clearBtn;

		private TextView mPrice;
		private TextView mSpecialPrice;
		public LinearLayout mBottomContainer;
		private ImageButton  mBuyNowBtn, mCallNowBtn;
		private ImageButton  mMapItBtn;

		public LinearLayout searchMainLayout;
		public LinearLayout categoryContainer;
		public EllipsizingTextView submenuCategoryTitle;
		public ImageView submenuCategoryThumb;
		public View catlistDivider;

		public LinearLayout adViewContainer;
	}

	/**
	 * Shows the clear button while the field has text and hides it when the text is empty,
	 * including right after setText during binding.
	 */
	private class SearchFieldWatcher implements TextWatcher {
		ImageButton clearBtn;

		public SearchFieldWatcher(ImageButton clearBtn) {
			this.clearBtn = clearBtn;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Handles only the keyboard's search action; any other action returns false so the field's
	 * default handling still runs.
	 */
	private class SoftKeyListener implements TextView.OnEditorActionListener {
		EditText searchField;

		public SoftKeyListener(EditText searchField) {
			this.searchField = searchField;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// The trimmed query goes to whichever host type the activity is; a host of any other
			// type gets no search but the keyboard still closes.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (activity instanceof SubMenuActivity) {
					((SubMenuActivity) activity).performSearch(searchField
							.getText().toString().trim());
				} else if (activity instanceof MenuActivity) {
					((MenuActivity) activity).performSearch(searchField
							.getText().toString().trim());
				}
				hideSoftKeyboard(searchField);
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Hiding uses the field's window token, so the field must be attached to a window when this
	 * runs.
	 */
	private void hideSoftKeyboard(View field) {
		InputMethodManager imm = (InputMethodManager) this.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}

	/**
	 * Handles Buy Now button click
	 * 
	 * @param selectedMenu the menu item to add to the cart
	 */
	private void onBuyNowClick(SubMenu selectedMenu) {
		// The analytics label comes from the host activity's "tab_name" intent extra, which may be
		// absent.
		GAUtils.trackDetailEvent(activity.getIntent()
				.getStringExtra("tab_name"), selectedMenu.getTitle(),
				"Add to Cart");
		// Only the ID and name are copied to the product item.
		ProductItem newProductItem = new ProductItem();
		newProductItem.setProductId(selectedMenu.getMenuID());
		newProductItem.setProductName(selectedMenu.getTitle());

		Intent productOptionsIntent = new Intent(this.activity,
				ProductOptionsActivity.class);
		productOptionsIntent.putExtra("key.type", ProductOptionsActivity.TYPE_VIEW);
		productOptionsIntent.putExtra("productItem", newProductItem);
		// Started for result, so the outcome of the options screen is delivered to the host
		// activity, not to this adapter.
		this.activity.startActivityForResult(productOptionsIntent, ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE);
	}

	/**
	 * Directory Item Location Click
	 * 
	 * @param subMenu the item to show on the map
	 */
	public void onDirectoryLocationClick(SubMenu subMenu) {
		Intent mapIntent = new Intent(this.activity,
				BasicMapActivity.class);
		// BasicMapActivity receives the title, address and both coordinates as extras, under a
		// "Directory" type.
		mapIntent.putExtra("type", "Directory");
		mapIntent.putExtra("title", subMenu.getTitle());
		mapIntent.putExtra("address", subMenu.getAddress());
		mapIntent.putExtra("latitude", subMenu.getLatitude());
		mapIntent.putExtra("longitude", subMenu.getLongitude());
		this.activity.startActivity(mapIntent);
	}

	/**
	 * Directory Call Click
	 * 
	 * @param subMenu the item whose phone number is dialed
	 */
	public void onDirectoryCallClick(SubMenu subMenu) {
		// The number is passed as stored, with no empty check here; the row only wires this up
		// when the phone is non-empty.
		new ShareContactUtils(this.activity).openPhoneDialer(subMenu.getPhone());
	}
}
