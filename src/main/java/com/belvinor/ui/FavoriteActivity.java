/*
 * Shows the saved favorites in a list with pull-to-refresh turned off, plus a header cart button
 * with a count badge. Each resume reloads the favorites from FileLoader into the MenuAdapter and
 * then rebuilds the header buttons. The cart button appears only when some favorite is an in-stock
 * SubMenu of type "Menu". Tapping a row stores it as the selected SubMenu in GlobalVariables and
 * opens MenuDetailActivity.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class FavoriteActivity extends BaseListActivity {

	private static String LOGID = FavoriteActivity.class.getSimpleName();

	public static final String POSITION = "position";
	public static final String IS_FAVORITE = "is_favorite";

	private ArrayList<MultiTierMenu> mSubMenuList;

	private ImageButton mCartButton;

	private TextView cartBadge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		setHeaderButtons();
	}

	private void setHeaderButtons() {
		mCartButton = getHeaderRightBtn1(40, 31);
		mCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
		// The button starts hidden; only updateCartButtonVisibility makes it visible, after it
		// finds a qualifying favorite.
		mCartButton.setVisibility(View.GONE);
		mCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Cart");
				// Saves this screen's intent in GlobalVariables before opening the shopping bag.
				GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
				final Intent shoppingBagIntent = new Intent(FavoriteActivity.this, ShoppingBagActivity.class);
				startActivity(shoppingBagIntent);
			}
		});
		cartBadge = getHeaderCartBadge();
		updateCartButtonVisibility();
	}

	private void updateCartButtonVisibility() {
		mSubMenuList = FileLoader.getFavorites();
		if (mSubMenuList != null) {
			final int size = mSubMenuList.size();
			for (int i = 0; i < size; i++) {
				// Every element is cast to SubMenu; the loop stops at the first match, so the
				// badge is refreshed at most once per call.
				if (((SubMenu) mSubMenuList.get(i)).getSubMenuType().equalsIgnoreCase("Menu") && ((SubMenu) mSubMenuList.get(i)).isInStock()) {
					mCartButton.setVisibility(View.VISIBLE);
					updateCartBadge();
					break;
				}
			}
			// An empty list hides the badge, while a null list leaves both views as they were.
			if (size == 0) {
				cartBadge.setVisibility(View.GONE);
			}
		}
	}

	private void updateCartBadge() {
		// -1 marks a missing count; showCartBadge hides the badge for any value of 0 or less, so a
		// missing key, zero and negatives all look the same, while a stored 3 shows "3".
		int cartCount = -1;
		final SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
		if (sharedPreference.contains("CART_COUNT")) {
			cartCount = sharedPreference.getInt("CART_COUNT", -1);
		}
		ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
		showCartBadge(cartCount);
	}

	private void showCartBadge(final int value) {
		if (value > 0) {
			cartBadge.setText(String.valueOf(value));
			cartBadge.setVisibility(View.VISIBLE);
		} else {
			cartBadge.setVisibility(View.GONE);
		}
	}

	private MenuAdapter getMenuAdapter() {
		// The adapter is created on first use and reused on later resumes.
		if (getListAdapter() == null) {
			setListAdapter(new MenuAdapter(this));
		}
		return (MenuAdapter) getListAdapter();
	}

	private void setAdapterToFavoritesList() {
		mSubMenuList = FileLoader.getFavorites();
		getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.FAVORITE);
		if (mSubMenuList.size() > 0) {
			// A non-empty list gets a blank SubMenu at index 0, so 2 favorites become 3 entries;
			// an empty list gets none and shows the empty view.
			mSubMenuList.add(0, new SubMenu());
		}
		getMenuAdapter().setListData(mSubMenuList);
		getMenuAdapter().notifyDataSetChanged();
		if (mSubMenuList.size() > 0) {
			showEmptyFavoriteView(false);
		} else {
			showEmptyFavoriteView(true);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
		super.onItemClick(adapter, view, position, id);
		GlobalVariables.getInstance().setSelectedSubMenu((SubMenu) adapter.getItemAtPosition(position));
		System.out.println("Pos:" + position);
		System.out.println("RePos:" + (position - 2));
		final Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
		menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		menuDetailIntent.putExtra(IS_FAVORITE, true);
		// The extra is the tapped position minus two, so tapping position 3 sends 1.
		menuDetailIntent.putExtra(POSITION, position - 2);
		startActivity(menuDetailIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the product options request refreshes the badge; other
		// results are ignored.
		if (requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			updateCartBadge();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setAndUpdateFavoriteBadges();
		setAdapterToFavoritesList();
		// Runs after the list is rebuilt and re-reads the favorites and cart count, so changes
		// made on other screens show when returning.
		setHeaderButtons();
	}

}
