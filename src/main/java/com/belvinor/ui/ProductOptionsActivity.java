/*
 * Lets the user configure one product for ordering by fetching its price and addon options from
 * the server, then building a row for each price and each addon option. Radio rows serve multiple
 * prices and single-choice addons, and check boxes serve other addons. Every click writes into the
 * shared mProductItem (selected price, selected addons, quantity) and recomputes the total. The
 * flow is setupViews, then the request, then ProductOptionsHandler parsing the response, then
 * createAndAddOptionViews building the rows. The add button then runs validate and either saves
 * the item into the cached shopping bag (view mode) or returns the edited item to the caller (edit
 * mode). The quantity controls, total bar and add button stay hidden or disabled until a response
 * parses without a maintenance status.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Addon;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.Options;
import com.belvinor.parse.Price;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ProductOptions;
import com.belvinor.parse.ServerMaintainance;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;

import java.util.ArrayList;

/**
 * Lint's HandlerLeak check flags the non-static inner ProductOptionsHandler below, and this
 * annotation silences it.
 */
@SuppressLint("HandlerLeak")
public class ProductOptionsActivity extends BaseMenuOrderActivity
{

	private final String LOGID = ProductOptionsActivity.class.getSimpleName();
	public static final int PRODUCT_OPTION_REQUEST_CODE = 5396;
	public static final int TYPE_VIEW = 20;
	/**
	 * KEY_TYPE must hold TYPE_VIEW or TYPE_EDIT. The default of 0 read by getIntExtra matches
	 * neither, so with no extra the preselection, quantity loading and add/edit branches all do
	 * nothing.
	 */
	public static final int TYPE_EDIT = 21;
	public static final String KEY_TYPE = "key.type";
	public static final String KEY_PRODUCT_ID = "key.prod.id";
	public static final String KEY_PRODUCT_NAME = "key.prod.name";
	/**
	 * In edit mode this extra gives the bag position, which is passed back unchanged in the
	 * result.
	 */
	public static final String KEY_PRODUCT_POSITION = "key.prod.position";
	public static final int SECTION_TYPE_FIRST = 0;
	public static final int SECTION_TYPE_LAST = 1;

	/**
	 * Compared case-insensitively with the server's price type, and any other value takes the
	 * single-price path.
	 */
	private static final String PRICE_TYPE_MULTIPLE = "multiple";

	/**
	 * Received from the intent and changed in place by every selection handler; it is the object
	 * that is finally stored or returned.
	 */
	private ProductItem mProductItem;
	private View mTopSectionView;
	private ImageButton mBtnAddQuantity;
	private ImageButton mBtnRemoveQuantity;
	private TextView mQuantityText;
	private TextView mQuantityValue;
	private TextView mTotalPriceText;
	private TextView mTotalPriceValue;
	private LinearLayout mOptionContainer;

	private MenuOrderCache mMenuOrderCache;
	private MenuOrderSettings mMenuOrderSettings;
	private ServerMaintainance mServerMaintainance;
	/**
	 * Filled by the response handler; the position tags on each option widget index into its price
	 * and addon lists.
	 */
	private ProductOptions mProductOptions;
	private View mQuantityView;
	/**
	 * Starts at 1 for a new item. In edit mode it is replaced by the item's stored quantity, and
	 * decreaseQuantity keeps it from going below 1.
	 */
	private int quantity = 1;
	/**
	 * Holds the last value computed by updateTotalPrice, and onAddToBagClick stores it as the
	 * item's subtotal.
	 */
	private double totalPrice = 0;
	private TextView mNoteText;
	private View noteSeparator;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before any request is sent so that the response handler and the add button can
		// use it.
		mMenuOrderCache = new MenuOrderCache();
		setupViews();
	}

	public void setupViews()
	{
		// The rest of the activity dereferences this item, so the caller must supply it under
		// "productItem".
		mProductItem = getIntent().getParcelableExtra("productItem");

		View productOptionViewContainer = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "product_option_view_container"), null);
		mMainContainer.addView(productOptionViewContainer);

		mBtnAddQuantity = (ImageButton) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "btn_quantity_add"));
		mBtnRemoveQuantity = (ImageButton) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "btn_quantity_remove"));
		mQuantityText = (TextView) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "quantity"));
		mQuantityText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mQuantityText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mQuantityValue = (TextView) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "quantity_value"));
		mQuantityValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mQuantityValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_VIEW)
		{
			mQuantityValue.setText(String.valueOf(quantity));
		} else if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_EDIT)
		{
			// Integer.valueOf throws NumberFormatException if the stored quantity string is not a
			// plain integer.
			quantity = Integer.valueOf(mProductItem.getQuantity());
			mQuantityValue.setText(String.valueOf(quantity));
		}

		// These views are looked up on the activity rather than on the inflated container. The
		// total bar stays hidden until the options response succeeds.
		mTopSectionView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "total_container"));
		mTopSectionView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mTopSectionView.setVisibility(View.GONE);
		
		mTotalPriceText = (TextView) findViewById(ALCUtils.getResourceId("id", "left_text"));
		mTotalPriceText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		mTotalPriceText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		mTotalPriceText.setText("Total");

		mTotalPriceValue = (TextView) findViewById(ALCUtils.getResourceId("id", "right_text"));
		mTotalPriceValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		mTotalPriceValue.setVisibility(View.VISIBLE);

		mQuantityView = (LinearLayout) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "quantity_c"));
		// Hiding the quantity row until the response arrives keeps its buttons from calling
		// updateTotalPrice while mMenuOrderSettings and the selected price are still unset.
		mQuantityView.setVisibility(View.GONE);
		
		mNoteText = (TextView) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "note_text"));
		mNoteText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mNoteText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mNoteText.setVisibility(View.GONE);
		
		
		mOptionContainer = (LinearLayout) productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "option_container"));

		noteSeparator = productOptionViewContainer.findViewById(ALCUtils.getResourceId("id", "note_separator"));
		noteSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		noteSeparator.setVisibility(View.GONE);
		
		setHeaderText("Product Options");
		setHeaderIconImage("ic_header_product_option");
		setFooterLeftButton(197, 31, "btn_add_to_cart");

		// Stays disabled until the handler receives a usable response, so nothing can be added
		// before the options exist.
		mBtnFooterLeft.setEnabled(false);
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAddToBagClick();
			}
		});

		mBtnAddQuantity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				increaseQuantity();
			}
		});

		mBtnRemoveQuantity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decreaseQuantity();
			}
		});

		// Sent last so that every view the handler touches has already been looked up.
		requestToGetProductOptions();
	}

	private void increaseQuantity()
	{
		// Quantity never drops below 1 here, so this guard always passes; there is no upper limit.
		if (quantity >= 0)
		{
			quantity++;
			mQuantityValue.setText(String.valueOf(quantity));
			// The item keeps its quantity as a string and is updated on every step, so an edited
			// item carries the new count.
			mProductItem.setQuantity(String.valueOf(quantity));
			updateTotalPrice();
		}
	}

	private void decreaseQuantity()
	{
		// Floor of 1: with quantity 1 a tap changes nothing.
		if (quantity > 1)
		{
			quantity--;
			mQuantityValue.setText(String.valueOf(quantity));
			mProductItem.setQuantity(String.valueOf(quantity));
			updateTotalPrice();
		}
	}

	
	/**
	 * Adds the price of every selected option in every selected addon to the base price, then
	 * multiplies by quantity. For example, base 8.50 with addon options 1.00 and 0.75 at quantity
	 * 2 gives (8.50 + 1.75) × 2 = 20.50. It needs a selected price and parsed settings.
	 */
	private void updateTotalPrice()
	{
		ALCUtils.debugLog(LOGID, "updateTotalPrice()");
		double totalAddonPrice = 0;
		for(Addon selectedAddon : mProductItem.getSelectedAddons())
		{
			for(Options selOption : selectedAddon.getSelectedFacet())
			{
				totalAddonPrice +=  selOption.getPrice();
			}
		}
		totalPrice = (mProductItem.getSelectedPrice().getPrice() + totalAddonPrice) * quantity;
		// Shows the currency symbol followed by the total, rounded to the currency's decimal
		// count.
		mTotalPriceValue.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), totalPrice)));
	}

	private void requestToGetProductOptions()
	{
		// The handler is set before the GET is issued so the reply reaches ProductOptionsHandler.
		// mid carries the product id and the language is fixed to English.
		getHttpConnection().setHandler(new ProductOptionsHandler());
		getHttpConnection().get(String.format("%sv2/menu_order/product_options.php?rid=%s&mid=%s&lang=eng", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), mProductItem.getProductId()));
		showLoadingView();
	}

	private void createAndAddOptionViews()
	{
		try
		{
			// Creating Price Type Option Views
			if (mProductOptions.getPriceInfo().getType().equalsIgnoreCase(PRICE_TYPE_MULTIPLE))
			{
				// Every price radio shares this one list, which processPriceRadioButtonClick uses
				// to keep only one checked.
				addSectionView(mProductOptions.getPriceInfo().getCaption());
				ArrayList<RadioButton> priceRadioButtonList = new ArrayList<>();
				for (int i = 0, size = mProductOptions.getPriceInfo().getPriceList().size(); i < size; i++)
				{
					Price price = mProductOptions.getPriceInfo().getPriceList().get(i);
					addPriceOptionView(price, i, priceRadioButtonList);
				}
			} else
			{
				// Single price mode always uses the first price. An empty list throws here, and
				// the catch below stops the remaining views from being built and disables adding.
				mProductItem.setSelectedPrice(mProductOptions.getPriceInfo().getPriceList().get(0));
			}
			// By this point a price is selected, either by preselection in the radio rows or by
			// the single-price branch, so the total can be shown.
			updateTotalPrice();
			// Creating Addon Option Views
			for (int j = 0, addonSize = mProductOptions.getAddonList().size(); j < addonSize; j++)
			{
				Addon addon = mProductOptions.getAddonList().get(j);
				// Each addon gets its own section header. The server addon's facet list holds its
				// available options.
				addSectionView(addon.getCaption());

				// A fresh list per addon keeps each single-choice addon a separate radio group.
				ArrayList<RadioButton> priceRadioButtonList = new ArrayList<>();
				for (int i = 0, optSize = addon.getSelectedFacet().size(); i < optSize; i++)
				{
					// A choice limit of exactly 1 means pick one and uses radios; any other limit,
					// including 0, uses check boxes.
					if (addon.getChoiceLimit() != 1)
					{
						addAddonOptionView(addon, j, i);
					} else
					{
						addAddonRadioOptionView(addon, j, i, priceRadioButtonList);
					}
				}
			}
			// Shown only when the server sends a non-empty note, together with its separator.
			if(!TextUtils.isEmpty(mProductOptions.getNote()))
			{
				mNoteText.setText(String.format("Note:\n%s", mProductOptions.getNote()));
				mNoteText.setVisibility(View.VISIBLE);
				noteSeparator.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
		{
			// The add button was enabled just before this method ran, so the failure path turns it
			// off again.
			e.printStackTrace();
			// The options are only partly built, so nothing can be added.
			mBtnFooterLeft.setEnabled(false);
		}
	}

	private void addSectionView(String sectionTitle)
	{
		View sectionView = createNewSectionView();
		sectionView.setTag("sticky");
		TextView sectionTextView = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "left_text"));
		sectionTextView.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		sectionTextView.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		sectionTextView.setText(sectionTitle);

		mOptionContainer.addView(sectionView);
	}

	private void addPriceOptionView(Price price, int pricePosition, final ArrayList<RadioButton> priceRadioButtonList)
	{
		View priceOptionView = createNewOptionView();
		RadioButton radioButton = (RadioButton) priceOptionView.findViewById(ALCUtils.getResourceId("id", "radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		TextView optionValueText = (TextView) priceOptionView.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		// The stored index lets the click handler fetch the matching Price from mProductOptions.
		radioButton.setTag(ALCUtils.getResourceId("id", "price_position"), pricePosition);
		radioButton.setText(price.getName());
		double optionPrice = price.getPrice();
		optionValueText.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), optionPrice)));
		// Added before preselection below, because the view-mode branch reads entry 0 of this
		// list.
		priceRadioButtonList.add(radioButton);
		// The listener is attached before any setChecked call, so preselection also runs
		// processPriceRadioButtonClick and sets the item's selected price.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					processPriceRadioButtonClick(buttonView, priceRadioButtonList);
				}
			}
		});
		// In view mode each call re-checks the first row, so the first price is the default;
		// checking an already checked button fires no listener. In edit mode the row whose name
		// matches the saved price is checked.
		if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_VIEW)
		{
			priceRadioButtonList.get(0).setChecked(true);
		} else if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_EDIT)
		{
			if (price.getName().equalsIgnoreCase(mProductItem.getSelectedPrice().getName()))
			{
				radioButton.setChecked(true);
			}
		}

		mOptionContainer.addView(priceOptionView);
	}

	/**
	 * Builds one radio row for an option of a single-choice addon. The addon and option indexes
	 * are stored as tags so the click handler can look the option up again.
	 */
	private void addAddonRadioOptionView(Addon addon, int addonPosition, int optionPosition, final ArrayList<RadioButton> optionRadioButtonList)
	{
		View priceOptionView = createNewOptionView();
		RadioButton radioButton = (RadioButton) priceOptionView.findViewById(ALCUtils.getResourceId("id", "radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		TextView optionValueText = (TextView) priceOptionView.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		radioButton.setTag(ALCUtils.getResourceId("id", "addon_position"), addonPosition);
		radioButton.setTag(ALCUtils.getResourceId("id", "option_position"), optionPosition);
		radioButton.setText(addon.getSelectedFacet().get(optionPosition).getName());
		double optionPrice = addon.getSelectedFacet().get(optionPosition).getPrice();
		// Free options hide the price text; unlike check-box rows, the price has no "+" prefix.
		if (optionPrice != 0)
		{
			optionValueText.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), optionPrice)));
		} else
		{
			optionValueText.setVisibility(View.GONE);
		}
		optionRadioButtonList.add(radioButton);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					processAddonRadioButtonClick(buttonView, optionRadioButtonList);
				}
			}
		});
		// Restores the saved choice by matching the addon caption and then the option name, both
		// case-insensitively. Because the listener is already attached, this check also rebuilds
		// the item's entry for the addon.
		if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_EDIT)
		{
			for (int m = 0, aSize = mProductItem.getSelectedAddons().size(); m < aSize; m++)
			{
				if (addon.getCaption().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getCaption()))
				{
					for (int n = 0, oSize = mProductItem.getSelectedAddons().get(m).getSelectedFacet().size(); n < oSize; n++)
					{
						if (addon.getSelectedFacet().get(optionPosition).getName().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getSelectedFacet().get(n).getName()))
						{
							radioButton.setChecked(true);
						}
					}
					
				}
			}
		}

		mOptionContainer.addView(priceOptionView);
	}

	/**
	 * Builds one check-box row for an addon whose choice limit is not 1, with the same position
	 * tags as the radio rows.
	 */
	private void addAddonOptionView(Addon addon, int addonPosition, int optionPosition)
	{
		View addonOptionView = createNewCheckOptionView();
		CheckBox checkButton = (CheckBox) addonOptionView.findViewById(ALCUtils.getResourceId("id", "check_option"));
		checkButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		checkButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		TextView optionValueText = (TextView) addonOptionView.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		checkButton.setTag(ALCUtils.getResourceId("id", "addon_position"), addonPosition);
		checkButton.setTag(ALCUtils.getResourceId("id", "option_position"), optionPosition);
		checkButton.setText(addon.getSelectedFacet().get(optionPosition).getName());
		double optionPrice = addon.getSelectedFacet().get(optionPosition).getPrice();

		if (optionPrice != 0)
		{
			optionValueText.setText(String.format("+ %s%s", mMenuOrderSettings.getCurrencySymbol(), ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), optionPrice)));
		} else
		{
			optionValueText.setVisibility(View.GONE);
		}

		// An OnClickListener, not an OnCheckedChangeListener, is used, so the programmatic
		// setChecked in edit mode below does not call processCheckBoxAddonOptionClick. The item's
		// saved selections therefore stay as they are.
		checkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				processCheckBoxAddonOptionClick((CompoundButton) v);
			}
		});
		if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_EDIT)
		{
			for (int m = 0, aSize = mProductItem.getSelectedAddons().size(); m < aSize; m++)
			{
				if (addon.getCaption().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getCaption()))
				{
					for (int n = 0, oSize = mProductItem.getSelectedAddons().get(m).getSelectedFacet().size(); n < oSize; n++)
					{
						if (addon.getSelectedFacet().get(optionPosition).getName().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getSelectedFacet().get(n).getName()))
						{
							checkButton.setChecked(true);
						}
					}
					
				}
			}
		}
		mOptionContainer.addView(addonOptionView);
	}

	/**
	 * Each radio sits in its own inflated row, so exclusivity is kept by hand. Unchecking the
	 * others fires their listeners with false, which they ignore.
	 */
	private void processPriceRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> priceRadioButtonList)
	{
		for (RadioButton rButton : priceRadioButtonList)
		{
			if (rButton != buttonView)
			{
				rButton.setChecked(false);
			}
		}
		// The tag stored in addPriceOptionView picks the chosen Price, which replaces the item's
		// selected price before the total is redone.
		Price selectedPrice = mProductOptions.getPriceInfo().getPriceList().get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "price_position")));
		mProductItem.setSelectedPrice(selectedPrice);
		updateTotalPrice();
	}

	/**
	 * Handle click on radio buttons
	 * @param buttonView
	 * @param radioButtonList
	 */
	private void processAddonRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> radioButtonList)
	{
		for (RadioButton rButton : radioButtonList)
		{
			if (rButton != buttonView)
			{
				rButton.setChecked(false);
			}
		}
		Addon selectedAddon = mProductOptions.getAddonList().get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "addon_position")));
		Options selectedOption = selectedAddon.getSelectedFacet().get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "option_position")));

		// The item gets a new Addon holding only the chosen option, so the server's option list is
		// never changed.
		Addon newAddon = new Addon();
		newAddon.setCaption(selectedAddon.getCaption());
		newAddon.setChoiceLimit(selectedAddon.getChoiceLimit());
		newAddon.addSelectedFacet(selectedOption);
		
		// Any saved entry with the same caption, compared case-insensitively, is dropped before
		// the new one is added, which replaces the previous choice for this addon.
		for(int a=0; a< mProductItem.getSelectedAddons().size(); a++)
		{
			if (selectedAddon.getCaption().equalsIgnoreCase(mProductItem.getSelectedAddons().get(a).getCaption()))
			{
				mProductItem.getSelectedAddons().remove(a);
			}	
		}

		mProductItem.addSelectedAddon(newAddon);
		updateTotalPrice();
	}

	/**
	 * Handle click on checkbox buttons
	 * @param buttonView
	 */
	private void processCheckBoxAddonOptionClick(CompoundButton buttonView)
	{
		// Runs after the click has already toggled the box, so isChecked() gives the new state.
		Addon selectedAddon = mProductOptions.getAddonList().get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "addon_position")));
		Options selectedOption = selectedAddon.getSelectedFacet().get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "option_position")));

		// Set when unchecking empties an addon entry, so the empty-list case below does not
		// recreate it.
		boolean isLastAddonRemoved = false;
		boolean isSelectedAddonExists = false;
		for (int i = 0; i < mProductItem.getSelectedAddons().size(); i++)
		{
			Addon existingAddon = mProductItem.getSelectedAddons().get(i);
			if (existingAddon.getCaption().equalsIgnoreCase(selectedAddon.getCaption()))
			{
				isSelectedAddonExists = true;
				if (buttonView.isChecked())
				{
					// A limit above 0 caps the selections; 0 means no cap. For example, with limit
					// 2 and options A and B already saved, checking C unticks the box again and
					// saves nothing.
					if (selectedAddon.getChoiceLimit() > 0 && existingAddon.getSelectedFacet().size() >= selectedAddon.getChoiceLimit())
					{
						buttonView.setChecked(false);
					} else
					{
						existingAddon.addSelectedFacet(selectedOption);
					}
				} else
				{
					// On uncheck, the option is found by name and removed. If the entry then has
					// no options, the whole addon is removed from the item and the loop stops.
					for (int j = 0; j < existingAddon.getSelectedFacet().size(); j++)
					{
						Options opt = existingAddon.getSelectedFacet().get(j);
						if (opt.getName().equalsIgnoreCase(selectedOption.getName()))
						{
							existingAddon.getSelectedFacet().remove(j);
							if (existingAddon.getSelectedFacet().size() == 0)
							{
								mProductItem.getSelectedAddons().remove(i);
								isLastAddonRemoved = true;
								break;
							}
						}
					}
				}
			}
		}

		// A new entry holding just this option is created when the item has no entry with this
		// caption, or when the list is empty for another reason than this click having removed the
		// last addon.
		if ((mProductItem.getSelectedAddons().size() == 0 && !isLastAddonRemoved) || !isSelectedAddonExists)
		{
			Addon newAddon = new Addon();
			newAddon.setCaption(selectedAddon.getCaption());
			newAddon.addSelectedFacet(selectedOption);
			mProductItem.addSelectedAddon(newAddon);
		}
		updateTotalPrice();
	}

	@Override
	protected void onCloseClick()
	{
		finish();
	}

	/**
	 * Runs only when validate passes. Subtotal and quantity are written to the item before it is
	 * stored or returned.
	 */
	private void onAddToBagClick()
	{
		if (validate())
		{

			mProductItem.setSubTotalPrice(totalPrice);
			mProductItem.setQuantity(mQuantityValue.getText().toString());
			// The bag's update time is saved in both modes, before the type-specific branch.
			mMenuOrderCache.saveShoppingBagUpdatedDateTime();
			if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_VIEW)
			{
				// View mode appends the item to the cached bag, sets the bag's currency from the
				// parsed settings and writes the bag back.
				ShoppingBag shoppingBag = mMenuOrderCache.getShoppingBagFromCache();
				shoppingBag.addProductItem(mProductItem);
				shoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
				mMenuOrderCache.saveShoppingBagToCache(shoppingBag);

				try
				{
					mRootLayout.setDrawingCacheEnabled(true);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				GAUtils.trackEvent(mProductItem.getProductName(), "Add product to cart");
				// The bag is already in the cache, so the result carries no extras.
				sendShoppingBagAddResult();
			} 
			else if (getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_EDIT)
			{
				// Edit mode does not touch the cached bag here; the edited item and its position
				// go back to the caller.
				sendShoppingBagEditResult(getIntent().getIntExtra(ProductOptionsActivity.KEY_PRODUCT_POSITION, 0));
			}
			showToastMessage("Item(s) added to cart");
		}
	}

	/**
	 * Each addon with choice limit 1 must have a selected addon with the same caption. The first
	 * one missing shows a toast naming it and stops the check. Addons with other limits need no
	 * selection.
	 */
	private boolean validate()
	{
		boolean isValid = true;
		for (Addon productOptionAddon : mProductOptions.getAddonList())
		{
			if (productOptionAddon.getChoiceLimit() == 1)
			{
				isValid = false;
				for (Addon productItemAddon : mProductItem.getSelectedAddons())
				{
					if (productOptionAddon.getCaption().equalsIgnoreCase(productItemAddon.getCaption()))
					{
						isValid = true;
						break;
					}
				}
				if (!isValid)
				{
					showToastMessage(String.format("Please select %s", productOptionAddon.getCaption()));
					break;
				}
			} else
			{
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Returns RESULT_OK with the bag position, the edited item and the parsed settings, then
	 * closes.
	 */
	private void sendShoppingBagEditResult(int position)
	{
		Intent callbackIntent = new Intent();
		callbackIntent.putExtra("position", position);
		callbackIntent.putExtra("productItem", mProductItem);
		callbackIntent.putExtra("menuOrderSettings", mMenuOrderSettings);
		setResult(Activity.RESULT_OK, callbackIntent);
		finish();
	}

	private void sendShoppingBagAddResult()
	{
		Intent callbackIntent = new Intent();

		setResult(Activity.RESULT_OK, callbackIntent);
		finish();
	}

	private class ProductOptionsHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Codes 1 and 3 only hide the spinner and show a toast chosen by number.
			case 1:
				hideLoadingView();
				showToastMessage(3);
				break;

			case 2:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Product Options---\n" + serverResponse + "\n" + "---End---");
				// Fresh objects are made on each response and filled by the parser.
				// mMenuOrderSettings must exist before any price text is formatted.
				mMenuOrderSettings = new MenuOrderSettings();
				mProductOptions = new ProductOptions();
				mServerMaintainance = new ServerMaintainance();
				getJSONResponseParseHandler().parseMenuOrderProductOptions(serverResponse, mMenuOrderSettings, mProductOptions, mServerMaintainance);
				hideLoadingView();
				// The options UI is built only when no maintenance status is reported; otherwise
				// the server's message is shown and the add button stays disabled.
				if (!mServerMaintainance.isStatus())
				{
					mTopSectionView.setVisibility(View.VISIBLE);
					mQuantityView.setVisibility(View.VISIBLE);
					if (mMenuOrderSettings != null)
					{
						mMenuOrderCache.saveMenuOrderSettingsToCache(mMenuOrderSettings);
					}
					// Enabled before the views are built so that a failure inside
					// createAndAddOptionViews can disable it again.
					mBtnFooterLeft.setEnabled(true);
					createAndAddOptionViews();
				} else
				{
					showToastMessage(mServerMaintainance.getMessage());
				}
				break;

			case 3:
				hideLoadingView();
				showToastMessage(2);
				break;

			default:
				break;
			}
		}
	}
}
