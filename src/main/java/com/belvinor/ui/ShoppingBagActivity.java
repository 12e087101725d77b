/*
 * Shows the shopping cart held in MenuOrderCache as a list, with an item count and a price total,
 * and lets the user remove one item, empty the cart, edit an item, check out or open order
 * history. onCreate loads the cart and the order settings first and then builds the views, because
 * the view setup ends by filling the list from both. updateShoppingBagProducts rebuilds the
 * adapter from mShoppingBag after every change to the cart. Item edits go to
 * ProductOptionsActivity with request code 21 and come back through onActivityResult, which writes
 * the result into the cart and saves it. The left footer button is either start over or order
 * history, depending on the tag that the refresh sets.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Addon;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.Options;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;

public class ShoppingBagActivity extends ListActivity {

	/**
	 * Tag passed to ALCUtils.debugLog for this screen's log lines.
	 */
	private final String LOGID = ShoppingBagActivity.class.getSimpleName();

	private RelativeLayout mRootLayout;
	private LinearLayout mTopBarFrame;
	private View mHeaderView;
	private View mFooterView;
	private View mEmptyView;
	private TextView mEmptyText;

	private TextView mNoOfItemsText;
	private TextView mTotalText;
	private ImageButton mBtnHeaderClose;

	private ImageView mHeaderIconImage;
	private TextView mHeaderText;

	private ImageButton mBtnStartOver;
	private ImageButton mBtnCheckOut;

	/**
	 * Supplies the currency code, symbol and decimal setting plus the checkout instruction
	 * message; onActivityResult can replace it with the copy returned by the edit screen.
	 */
	private MenuOrderSettings mMenuOrderSettings;
	/**
	 * One cache instance serves the initial load and every later save of a single-item change.
	 */
	private MenuOrderCache mMenuOrderCache;
	/**
	 * Cart whose item list is changed in place by remove and edit; each change is saved back
	 * through mMenuOrderCache before the list is rebuilt.
	 */
	private ShoppingBag mShoppingBag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ALCUtils.getResourceId("layout", "fragment_shopping_bag"));

		// Must run before setupViews, whose final refresh reads mShoppingBag and
		// mMenuOrderSettings.
		initializeMenuOrderingInfo();

		setupViews(savedInstanceState);

	}

	private void initializeMenuOrderingInfo() {
		ALCUtils.debugLog(LOGID, "initializeMenuOrderingInfo()");

		mMenuOrderCache = new MenuOrderCache();
		mShoppingBag = mMenuOrderCache.getShoppingBagFromCache();
		mMenuOrderSettings = mMenuOrderCache.getMenuOrderSettingsFromCache();
		// Copies the settings' currency code onto the cart so the saved cart and later screens
		// carry it.
		mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
	}

	private void setupViews(Bundle savedInstanceState) {

		mRootLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "root_layout"));
		// Header, footer and empty view are cast to LinearLayout, so the layout must declare them
		// as LinearLayouts or these casts throw.
		mHeaderView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_container"));
		mFooterView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_container"));
		mEmptyView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "empty_view"));
		mTopBarFrame = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "section_root"));
		mTopBarFrame.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

		mHeaderIconImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "header_icon"));
		mHeaderIconImage.setImageResource(ALCUtils.getResourceId("drawable", "ic_header_shopping_cart"));

		mBtnStartOver = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left"));
		// Initial look only; updateShoppingBagProducts sets the final image, size and tag once it
		// knows whether the cart is empty.
		setFooterButton(0, 30, "btn_start_over", mBtnStartOver);

		mBtnCheckOut = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right"));
		setFooterButton(0, 30, "btn_ordernow", mBtnCheckOut);

		mEmptyText = (TextView) findViewById(ALCUtils.getResourceId("id", "empty_text"));

		mHeaderText = (TextView) findViewById(ALCUtils.getResourceId("id", "heading"));
		mHeaderText.setText("Shopping Cart");

		mNoOfItemsText = (TextView) findViewById(ALCUtils.getResourceId("id", "left_text"));
		mNoOfItemsText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		mNoOfItemsText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		mTotalText = (TextView) findViewById(ALCUtils.getResourceId("id", "right_text"));
		mTotalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		mTotalText.setVisibility(View.VISIBLE);

		mBtnHeaderClose = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_close"));

		setupThemeToViews();

		hideKeyboard();

		getListView().setDivider(new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
		getListView().setDividerHeight(1);
		// Alpha 127 out of 255 draws the category-colored divider at about half opacity.
		getListView().getDivider().setAlpha(127);

		mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mEmptyText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// Tag 1 = start over (cart has items), tag 2 = order history (cart empty)
		mBtnStartOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is always set before a click can arrive, because the refresh at the end
				// of setupViews assigns 1 or 2; the Integer cast depends on that.
				if (((Integer) v.getTag()) == 1) {
					if (getShoppingBagAdapter().getCount() > 0) {
						// Disabled so repeated taps cannot stack confirmation dialogs; the dismiss
						// listener in showDialog enables it again.
						mBtnStartOver.setEnabled(false);
						showAlertMessage("Start Over", "Empty shopping cart?", 0, 0);
					}
				} else if (((Integer) v.getTag()) == 2) {
					onOrderHistoryClick();
				}

			}
		});

		mBtnCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckOutClick();
			}
		});

		mBtnHeaderClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});

		// First fill of the list, which also chooses the empty or non-empty footer and header
		// state.
		updateShoppingBagProducts();
	}

	/**
	 * Width and height go through ALCUtils.valueToDp; the cast means the button's parent must be a
	 * LinearLayout. For example, the empty-cart call passes 197 and 31 with the order history
	 * image.
	 */
	public void setFooterButton(int width, int height, String imageName, ImageButton btn) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);
		btn.setLayoutParams(params);
		btn.setImageResource(ALCUtils.getResourceId("drawable", imageName));
		btn.setVisibility(View.VISIBLE);
	}

	private void setupThemeToViews() {
		mRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		mHeaderView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mFooterView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
	}

	// type 1 removes the item at position; any other type empties the cart and closes
	private void showAlertMessage(String title, String message, final int type, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(getString(ALCUtils.getResourceId("string", "yes")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (type == 1) {
					mShoppingBag.getItems().remove(position);
					mMenuOrderCache.saveShoppingBagToCache(mShoppingBag);
					updateShoppingBagProducts();
				} else {
					// The cart is emptied through a fresh cache instance, and the screen closes
					// instead of refreshing because nothing would be left to show.
					new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
					finish();
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(ALCUtils.getResourceId("string", "no")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		showDialog(builder);
	}

	/**
	 * Handler created on the main thread posts to its queue, so the dialog is built and shown
	 * after the current click callback returns.
	 */
	private void showDialog(final AlertDialog.Builder builder) {

		new Handler().post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// Any dismissal, by yes, no or back, enables the start over button again,
				// including for the remove dialog, which never disabled it.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mBtnStartOver.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * Clears the adapter and refills it from mShoppingBag, so the list always mirrors the cart
	 * rather than being patched item by item. With a null cart the list is left empty and the
	 * header and footer keep their previous state.
	 */
	private void updateShoppingBagProducts() {
		this.getShoppingBagAdapter().clear();

		if (mShoppingBag != null) {
			int size = mShoppingBag.getItems().size();

			if (size > 0) {
				mTopBarFrame.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mBtnStartOver.setTag(1);
				setFooterButton(0, 30, "btn_start_over", mBtnStartOver);
				mBtnCheckOut.setVisibility(View.VISIBLE);
			} else {
				mTopBarFrame.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				mBtnStartOver.setTag(2);
				setFooterButton(197, 31, "btn_order_history", mBtnStartOver);
				mBtnCheckOut.setVisibility(View.GONE);
			}

			// Singular only for exactly one: 0 gives "0 items", 1 gives "1 item", 3 gives "3
			// items".
			if (size == 1) {
				mNoOfItemsText.setText(String.format("%d item", size));
			} else {
				mNoOfItemsText.setText(String.format("%d items", size));
			}

			// Sum of each item's subtotal, which already includes quantity and options; for
			// example 4.50 plus 2.25 gives 6.75, shown as the currency symbol followed by the
			// total formatted with the settings' decimal value.
			double totalProductsPrice = 0;
			for (ProductItem productItem : mShoppingBag.getItems()) {
				// If reading one item's subtotal throws, that price is left out of the total, but
				// the item is still added to the list.
				try {
					totalProductsPrice = totalProductsPrice + productItem.getSubTotalPrice();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.getShoppingBagAdapter().add(productItem);
			}

			// Stores the recomputed total on the cart so it travels with the cart to checkout.
			mShoppingBag.setTotalPrice(totalProductsPrice);
			mTotalText.setText(String.format("Total : %s%s", mMenuOrderSettings.getCurrencySymbol(),
					ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), totalProductsPrice)));
		}
	}

	/**
	 * Creates the adapter on first use, so every caller shares the one adapter attached to the
	 * ListActivity.
	 */
	public ShoppingBagAdapter getShoppingBagAdapter() {
		if (this.getListAdapter() == null) {
			this.setListAdapter(new ShoppingBagAdapter(this));
		}
		return (ShoppingBagAdapter) this.getListAdapter();
	}

	/**
	 * Inner class so rows can reach the activity's settings, showAlertMessage and
	 * startActivityForResult. Resource id 0 is passed because getView inflates its own row layout.
	 */
	public class ShoppingBagAdapter extends ArrayAdapter<ProductItem> {

		public ShoppingBagAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups
			// run once for each inflated row.
			if (convertView == null) {
				row = LayoutInflater.from(getContext()).inflate(ALCUtils.getResourceId("layout", "shopping_bag_list_item"), null);

				holder = new ViewHolder();

				holder.productName = (TextView) row.findViewById(ALCUtils.getResourceId("id", "product_name"));
				holder.price = (TextView) row.findViewById(ALCUtils.getResourceId("id", "price"));
				holder.selectedOptions = (TextView) row.findViewById(ALCUtils.getResourceId("id", "selected_options"));
				holder.quantity = (TextView) row.findViewById(ALCUtils.getResourceId("id", "quantity"));
				holder.btnEdit = (ImageButton) row.findViewById(ALCUtils.getResourceId("id", "btn_edit"));
				holder.btnDelete = (ImageButton) row.findViewById(ALCUtils.getResourceId("id", "btn_delete"));

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final ProductItem productItem = this.getItem(position);

			holder.productName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.productName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.productName.setText(productItem.getProductName());

			holder.quantity.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.quantity.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.quantity.setText(String.format("QTY : %s", productItem.getQuantity()));

			holder.price.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.price.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(),
					ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), productItem.getSubTotalPrice())));

			// Lists every selected option of every selected addon, one per line with a dash. For
			// example, addons with options A, B and C give "- A\n- B\n- C"; with none, the field
			// is blank.
			String optionsText = "";
			for (Addon addon : productItem.getSelectedAddons()) {
				for (Options option : addon.getSelectedFacet()) {
					if (optionsText.length() == 0) {
						optionsText = String.format("- %s", option.getName());
					} else {
						optionsText = String.format("%s\n- %s", optionsText, option.getName());
					}
				}
			}
			holder.selectedOptions.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.selectedOptions.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.selectedOptions.setText(optionsText);

			// Listeners are reset on each bind so a recycled row acts on its current position and
			// item, not on the ones it showed before.
			holder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent productOptionsIntent = new Intent(getContext(), ProductOptionsActivity.class);
					productOptionsIntent.putExtra("key.type", ProductOptionsActivity.TYPE_EDIT);
					productOptionsIntent.putExtra("key.prod.position", position);
					// Sends a rebuilt copy from getProductItem, not the item in the cart list;
					// request code 21 is matched in onActivityResult.
					productOptionsIntent.putExtra("productItem", getProductItem(productItem));
					startActivityForResult(productOptionsIntent, 21);
				}
			});

			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertMessage("Remove", "Do you want to remove this product from cart?", 1, position);
				}
			});

			return row;
		}

	}

	public static class ViewHolder {
		public TextView productName;
		public TextView selectedOptions;
		public TextView price;
		public TextView quantity;
		public ImageButton btnEdit;
		public ImageButton btnDelete;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed edits change nothing and do not refresh.
		if (resultCode == RESULT_OK) {
			ProductItem productItem = data.getParcelableExtra("productItem");
			mMenuOrderSettings = data.getParcelableExtra("menuOrderSettings");
			if (productItem != null) {
				if (requestCode == 21) {
					// Replace the edited product in place
					int position = data.getIntExtra("position", 0);
					// Remove then add at the same index keeps the edited item at its old place in
					// the cart order.
					mShoppingBag.getItems().remove(position);
					mShoppingBag.getItems().add(position, productItem);
					mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
					mMenuOrderCache.saveShoppingBagToCache(mShoppingBag);
				}
			}
			// Refreshes on any OK result, even without a returned product, so the settings read
			// back from the result are applied to the display.
			updateShoppingBagProducts();
		}
	}

	protected void onCloseClick() {
		finish();
	}

	private void onCheckOutClick() {
		// Does nothing on an empty cart. The button is disabled to block a second launch and
		// enabled again in onResume on return.
		if (this.getShoppingBagAdapter().getCount() > 0) {
			mBtnCheckOut.setEnabled(false);
			GAUtils.trackEvent("Shopping Cart", "Check Out");
			// TextUtils.isEmpty treats null and "" alike: with no instruction message checkout
			// goes straight to delivery, otherwise the instruction screen comes first.
			if (TextUtils.isEmpty(mMenuOrderSettings.getInstruction_message())) {
				Intent deliveryIntent = new Intent(this, DeliveryActivity.class);
				deliveryIntent.putExtra("shoppingBag", mShoppingBag);
				deliveryIntent.putExtra("menuOrderSettings", mMenuOrderSettings);
				startActivity(deliveryIntent);
			} else {
				Intent paymentInstructionIntent = new Intent(this, PaymentInstructionActivity.class);
				paymentInstructionIntent.putExtra("shoppingBag", mShoppingBag);
				paymentInstructionIntent.putExtra("menuOrderSettings", mMenuOrderSettings);
				startActivity(paymentInstructionIntent);
			}
		}

	}

	private void onOrderHistoryClick() {
		Tab orderHistoryTab = NavigationUtils.getRequiredTab("Order History");
		// In the freestyle interface FreestyleActivity is brought forward with CLEAR_TOP and
		// SINGLE_TOP, which finishes activities above it in the task, and order history opens on
		// top. Otherwise order history starts a fresh task that clears the current one, and this
		// screen also finishes.
		if (GlobalVariables.getInstance().getCurrentInterfaceType().equalsIgnoreCase("freestyle")) {

			Intent freestyleIntent = new Intent(this, FreestyleActivity.class);
			freestyleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(freestyleIntent);

			Intent intent = new Intent(this, OrderHistoryActivity.class);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			startActivity(intent);

		} else {
			Intent intent = new Intent(this, OrderHistoryActivity.class);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Enables checkout again after the user comes back from delivery or payment instructions.
		mBtnCheckOut.setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Builds a new ProductItem with new Addon and Options objects, carrying only the id, name,
	 * quantity, selected price, subtotal, addon captions and option names and prices; fields not
	 * set here are not copied.
	 */
	public ProductItem getProductItem(ProductItem productItem) {
		ProductItem newProductItem = new ProductItem();
		newProductItem.setProductId(productItem.getProductId());
		newProductItem.setProductName(productItem.getProductName());
		newProductItem.setQuantity(productItem.getQuantity());
		newProductItem.setSelectedPrice(productItem.getSelectedPrice());
		newProductItem.setSubTotalPrice(productItem.getSubTotalPrice());
		for (Addon addon : productItem.getSelectedAddons()) {
			Addon newAddon = new Addon();
			newAddon.setCaption(addon.getCaption());
			for (Options opt : addon.getSelectedFacet()) {
				Options newOpt = new Options();
				newOpt.setName(opt.getName());
				newOpt.setPrice(opt.getPrice());
				newAddon.addSelectedFacet(newOpt);
			}
			newProductItem.addSelectedAddon(newAddon);
		}
		return newProductItem;
	}

	/**
	 * Posted so it runs after the current work on the main thread. If no view has focus,
	 * getCurrentFocus returns null and the resulting exception is caught and printed, so a missing
	 * focus never stops the screen.
	 */
	private void hideKeyboard() {
		new Handler().post(new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}
}
