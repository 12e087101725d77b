/*
 * Runs the delivery step of an ordering flow. The user picks pickup or shipping, then a branch or
 * a delivery fee, a date and time, an address and an optional comment, and each choice is written
 * into the shopping bag that arrived with the intent. onCreate reads the settings and the bag,
 * adds one radio row per delivery type, and builds a pickup container, a shipping container or
 * both, depending on how many types the settings list. Each radio group is built by hand: every
 * button's tag is its list index, and a checked listener unchecks the other buttons and looks up
 * the model object by that tag. onContinueClick checks the bag for the chosen type, stores the
 * time and comment, and opens the payment screen with the bag and settings. Back and close clear
 * the delivery fields from the bag, and onPause writes the bag to the cache.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Branches;
import com.belvinor.parse.DeliveryType;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.PickupInfo;
import com.belvinor.parse.ShippingFee;
import com.belvinor.parse.ShippingInfo;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.ui.widget.DateTimePicker;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.LocationUtils;
import com.belvinor.util.MenuOrderCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Screen state lives in two places: mShoppingBag, which the handlers below fill in, and the text
 * views built for the chosen containers, whose texts are read back into the bag only when Continue
 * is pressed.
 */
@SuppressWarnings("deprecation")
public class DeliveryActivity extends BaseMenuOrderActivity
{
	/**
	 * Tag passed to ALCUtils.debugLog by the lifecycle and back handlers.
	 */
	private static final String			LOGID				= DeliveryActivity.class.getSimpleName();
    public static final	String      KEY_TYPE            = "key.type";
	public static final int				TYPE_BRANCH			= 0x15;
	/**
	 * Delivery type values are compared with DeliveryType.getType() ignoring case, and the matched
	 * type string is what gets stored in the bag.
	 */
	public static final String			DELIVERY_TYPE_PICKUP	= "pickup";
	public static final String			DELIVERY_TYPE_SHIPPING	= "shipping";
	/**
	 * Separates the comment screen's result from the personal detail screen, which uses request
	 * code 0 in onActivityResult.
	 */
	public static final int				REQUEST_COMMENT_CODE	= 0x154;
	
	/**
	 * Comes from the intent, is replaced by the bag returned from the personal detail screen, and
	 * is sent on to payment and cached on pause.
	 */
	private ShoppingBag					mShoppingBag;
	private MenuOrderSettings			mMenuOrderSettings;
	
	/**
	 * Stays null when the only delivery type is shipping, so any code that can run in that case
	 * must null-check it; the same holds for shippingContainer when pickup is the only type.
	 */
	private LinearLayout				pickupContainer;
	/**
	 * Set when the pickup container is built; its displayed text is parsed back into a timestamp
	 * on Continue.
	 */
	private TextView					pickupDateTimeText;
	private TextView					pickupCommentsText;
	/**
	 * Holds, in order, the delivery time row, the optional fee section, the address row and the
	 * comment row.
	 */
	private LinearLayout				shippingContainer;
	private TextView					shippingAddress;
	private TextView					deliveryDateTimeText;
	private TextView					deliveryCommentText;
	
	/**
	 * Last value taken from the picker on Set; it is only read inside that Set handler.
	 */
	private long						pickerUpdatedDateTimeMillis = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderText("Delivery");
		setHeaderIconImage("ic_header_delivery");
		// The footer's left button acts as Continue and runs the checks in onContinueClick.
		setFooterLeftButton(197, 31, "btn_continue");
		mBtnFooterLeft.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onContinueClick();
			}
		});
		
		// Both extras are used without null checks, so the starting screen must supply them under
		// these exact keys.
		mMenuOrderSettings = getIntent().getParcelableExtra("menuOrderSettings");
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		
		// One list is shared by every delivery button, so each button's listener can uncheck the
		// others.
		ArrayList<RadioButton> deliveryRadioButtonList = new ArrayList<RadioButton>();
		int size = mMenuOrderSettings.getDeliveryTypeList().size();
		for (int i = 0; i < size; i++)
		{
			// The total count is passed so that a single option can be preselected without a
			// listener.
			addDeliveryOptionView(mMenuOrderSettings.getDeliveryTypeList().get(i), i, deliveryRadioButtonList, size);
		}
		
		// With several types both containers are built hidden; the delivery radio listener shows
		// one and hides the other.
		if (size > 1)
		{
			pickupContainer = new LinearLayout(this);
			pickupContainer.setId(ALCUtils.getResourceId("id","pickup_container"));
			pickupContainer.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pickupContainer.setOrientation(LinearLayout.VERTICAL);
			pickupContainer.setVisibility(View.GONE);
			addPickupContainerViews();
			
			shippingContainer = new LinearLayout(this);
			shippingContainer.setId(ALCUtils.getResourceId("id","shipping_container"));
			shippingContainer.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			shippingContainer.setOrientation(LinearLayout.VERTICAL);
			shippingContainer.setVisibility(View.GONE);
			addShippingContainerViews();
		}
		else if (size == 1 && mMenuOrderSettings.getDeliveryTypeList().get(0).getType().equalsIgnoreCase(DELIVERY_TYPE_PICKUP))
		{
			pickupContainer = new LinearLayout(this);
			pickupContainer.setId(ALCUtils.getResourceId("id","pickup_container"));
			pickupContainer.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pickupContainer.setOrientation(LinearLayout.VERTICAL);
			pickupContainer.setVisibility(View.VISIBLE);
			addPickupContainerViews();
		}
		else if (size == 1 && mMenuOrderSettings.getDeliveryTypeList().get(0).getType().equalsIgnoreCase(DELIVERY_TYPE_SHIPPING))
		{
			shippingContainer = new LinearLayout(this);
			shippingContainer.setId(ALCUtils.getResourceId("id","shipping_container"));
			shippingContainer.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			shippingContainer.setOrientation(LinearLayout.VERTICAL);
			shippingContainer.setVisibility(View.VISIBLE);
			addShippingContainerViews();
			if (mShoppingBag.getShippingInfo() != null) 
			{
				if (mShoppingBag.getShippingInfo().getShipTo() != null) updateShippingAddress(mShoppingBag.getShippingInfo());
			}
		}
	}
	
	/**
	 * Lays out the pickup container from top to bottom: time row, Branches heading, one row per
	 * branch, comment row.
	 */
	private void addPickupContainerViews()
	{
		// The container is attached to the main container here, after the delivery option rows, so
		// it appears below them.
		pickupContainer.removeAllViews();
		mMainContainer.addView(pickupContainer);
		addPickupSectionAndDateTimeView();
		// Sorting must come before the rows are built, because each branch row's tag is its index
		// in this same sorted list and processBranchRadioButtonClick looks branches up by that
		// index.
		updateDistanceAndSortBranchList(mMenuOrderSettings.getBranches());
		ArrayList<RadioButton> branchRadioButtonList = new ArrayList<RadioButton>();
		int bSize = mMenuOrderSettings.getBranches().size();
		for (int j = 0; j < bSize; j++)
		{
			addBranchOptionView(mMenuOrderSettings.getBranches().get(j), j, branchRadioButtonList);
		}
		addCommentSectionAndView(DELIVERY_TYPE_PICKUP);
	}
	
	/**
	 * Lays out the shipping container from top to bottom: time row, fee section when fees exist,
	 * address row, comment row.
	 */
	private void addShippingContainerViews()
	{
		shippingContainer.removeAllViews();
		mMainContainer.addView(shippingContainer);
		addDeliverySectionAndDateTimeView();
		int sSize = mMenuOrderSettings.getShippingFees().size();
		if (sSize > 0) 
		{
			View shippingFeeSectionView = createNewSectionView();
			shippingFeeSectionView.setId(0x921);
			TextView branchTitle = (TextView) shippingFeeSectionView.findViewById(ALCUtils.getResourceId("id","left_text"));
			branchTitle.setId(0x922);
			branchTitle.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
			branchTitle.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
			branchTitle.setText("Delivery Fee");

			shippingContainer.addView(shippingFeeSectionView);
			
			// Fee choices are offered only while the bag total is below the free-delivery amount.
			// With a total of 30 and a threshold of 50 the fee radios appear; at 50 or more a
			// single Free Delivery row replaces them.
			if (mShoppingBag.getTotalPrice() < mMenuOrderSettings.getFreeShippingAmount())
			{
				ArrayList<RadioButton> shippingRadioButtonList = new ArrayList<RadioButton>();
				for (int k = 0; k < sSize; k++)
				{
					addShippingFeeOptionView(mMenuOrderSettings.getShippingFees().get(k), k, shippingRadioButtonList);
				}
			}
			else
			{
				View freeShippingView = createNewSectionView();
				freeShippingView.setId(0x897);
				freeShippingView.setTag("");
				freeShippingView.setBackgroundColor(Color.TRANSPARENT);
				
				View fieldContainer = freeShippingView.findViewById(ALCUtils.getResourceId("id","total_container"));
				// Fixes the free-delivery row at 46 dp, set both as the layout height and as the
				// minimum height.
				fieldContainer.getLayoutParams().height = ALCUtils.valueToDp(46);
				fieldContainer.setMinimumHeight(ALCUtils.valueToDp(46));
				
				TextView freeShippingTitle = (TextView) freeShippingView.findViewById(ALCUtils.getResourceId("id","left_text"));
				freeShippingTitle.setId(0x898);
				freeShippingTitle.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE, Typeface.NORMAL);
				freeShippingTitle.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
				freeShippingTitle.setText("Free Delivery");
				
				TextView freeShippingValue = (TextView) freeShippingView.findViewById(ALCUtils.getResourceId("id","right_text"));
				freeShippingValue.setId(0x899);
				freeShippingValue.setVisibility(View.VISIBLE);
				freeShippingValue.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				freeShippingValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
				// Shows a zero amount formatted with the settings' currency decimal setting and
				// prefixed by the currency symbol.
				freeShippingValue.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), 
						ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), 0.0)));
				shippingContainer.addView(freeShippingView);
			} 
			
		}
		addShippingSectionAddressView();
		addCommentSectionAndView(DELIVERY_TYPE_SHIPPING);
	}
	
	/**
	 * Adds one delivery type row straight to the main container; the button's tag is its position
	 * in the settings' delivery type list.
	 */
	private void addDeliveryOptionView(final DeliveryType deliveryType, final int deliveryPosition, final ArrayList<RadioButton> deliveryRadioButtonList, final int deliveryOptionSize)
	{
		int tempId = 0x123456;
		View deliveryOptionView = createNewOptionView();
		final RadioButton radioButton = (RadioButton) deliveryOptionView.findViewById(ALCUtils.getResourceId("id","radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// The base plus the position gives each delivery button its own view id.
		radioButton.setId(tempId + deliveryPosition);
		radioButton.setTag(deliveryPosition);
		radioButton.setText(deliveryType.getName());
		deliveryRadioButtonList.add(radioButton);

		// Only with several options does a tap need handling. A lone option has its radio drawable
		// removed, so it reads as a plain label, and its type is written to the bag at once,
		// because no check event will ever fire for it.
		if (deliveryOptionSize > 1)
		{
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked) processDeliveryRadioButtonClick(buttonView, deliveryRadioButtonList);
				}
			});
		}
		else 
		{
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mShoppingBag.setDeliveryType(deliveryType.getType());
		}

		mMainContainer.addView(deliveryOptionView);
	}
	
	/**
	 * Reuses the shipping_to_view layout as a heading plus one tappable text row, then adds the
	 * Branches section heading below it.
	 */
	private void addPickupSectionAndDateTimeView()
	{
	    View pickupToView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout","shipping_to_view"), null);
        pickupContainer.addView(pickupToView);
		TextView headerPickupTime = (TextView) pickupToView.findViewById(ALCUtils.getResourceId("id","header_shipping"));
		headerPickupTime.setText("Pick-up Time");
		headerPickupTime.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerPickupTime.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerPickupTime.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		
		pickupDateTimeText = (TextView) pickupToView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
		pickupDateTimeText.setMinHeight(ALCUtils.valueToDp(45));
		// The default shown is the current time plus one hour, so at 2:05 PM the row reads 03:05
		// PM. This text, not a stored number, is what Continue turns into a timestamp.
		pickupDateTimeText.setText(getRequiredFormatedDateTime(getCurrentDateTimeWithOneHourIncrementCalendarInstance(new Date()).getTimeInMillis()));
		pickupDateTimeText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDateTimeText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		pickupDateTimeText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row is disabled so a second tap cannot open another dialog; the dialog's
				// dismiss listener enables it again.
				pickupDateTimeText.setEnabled(false);
				showDateTimeDialog(DELIVERY_TYPE_PICKUP);		
			}
		});
		
		View branchSectionView = createNewSectionView();
		TextView branchTitle = (TextView) branchSectionView.findViewById(ALCUtils.getResourceId("id","left_text"));
		branchTitle.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		branchTitle.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		branchTitle.setText("Branches");

		pickupContainer.addView(branchSectionView);

	}
	
	/**
	 * Same layout and behaviour as the pickup time row, but writes to deliveryDateTimeText inside
	 * the shipping container.
	 */
	private void addDeliverySectionAndDateTimeView()
	{
	    View deliveryToView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout","shipping_to_view"), null);
        shippingContainer.addView(deliveryToView);
		TextView headerDeliveryTime = (TextView) deliveryToView.findViewById(ALCUtils.getResourceId("id","header_shipping"));
		headerDeliveryTime.setText("Preferred Delivery Time");
		headerDeliveryTime.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerDeliveryTime.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerDeliveryTime.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

		deliveryDateTimeText = (TextView) deliveryToView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
		deliveryDateTimeText.setMinHeight(ALCUtils.valueToDp(45));
		deliveryDateTimeText.setText(getRequiredFormatedDateTime(getCurrentDateTimeWithOneHourIncrementCalendarInstance(new Date()).getTimeInMillis()));
		deliveryDateTimeText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		deliveryDateTimeText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		deliveryDateTimeText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deliveryDateTimeText.setEnabled(false);
				showDateTimeDialog(DELIVERY_TYPE_SHIPPING);		
			}
		});
	}
	
	/**
	 * The address row starts as "Choose"; tapping it opens the personal detail screen, whose
	 * result fills the row in onActivityResult.
	 */
	private void addShippingSectionAddressView()
	{
	    View shippingToView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout","shipping_to_view"), null);
	    shippingContainer.addView(shippingToView);
		TextView headerShipping = (TextView) shippingToView.findViewById(ALCUtils.getResourceId("id","header_shipping"));
		headerShipping.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerShipping.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerShipping.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		
		shippingAddress = (TextView) shippingToView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
		shippingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		shippingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		shippingAddress.setText("Choose");
		shippingAddress.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled until onResume, so repeated taps cannot start the detail screen more
				// than once.
				shippingAddress.setEnabled(false);
				pushPersonalDetailActivity();
			}
		});
		
	}
	
	private void addCommentSectionAndView(final String deliveryType)
	{
		View commentView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout","shipping_to_view"), null);
		
		TextView headerComment = (TextView) commentView.findViewById(ALCUtils.getResourceId("id","header_shipping"));
		headerComment.setText("Comments");
		headerComment.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerComment.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerComment.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		
		View commentSeparator = commentView.findViewById(ALCUtils.getResourceId("id","shipping_separator"));
		commentSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		commentSeparator.setVisibility(View.VISIBLE);
		
		// deliveryType decides which container gets the comment view and which field keeps its text view.
		// Any value other than pickup or shipping adds nothing.
		if (deliveryType.equalsIgnoreCase(DELIVERY_TYPE_SHIPPING)) 
		{
			shippingContainer.addView(commentView);
			deliveryCommentText = (TextView) commentView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
			setCommentTextView(deliveryCommentText);
		}
		if (deliveryType.equalsIgnoreCase(DELIVERY_TYPE_PICKUP))
		{
			pickupContainer.addView(commentView);
			pickupCommentsText = (TextView) commentView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
			setCommentTextView(pickupCommentsText);
		}	
		
	}
	
	/**
	 * A tap opens the comment screen with the current text. The result comes back under
	 * REQUEST_COMMENT_CODE and is routed to a row by the bag's delivery type. While the row is
	 * empty only the hint is shown, and getText returns an empty string.
	 */
	private void setCommentTextView(final TextView commentTextView)
	{
		commentTextView.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		commentTextView.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentTextView.setHint("Leave a comment (optional)");
		commentTextView.setHintTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent commentsIntent = new Intent(DeliveryActivity.this, OrderAddressActivity.class);
				commentsIntent.putExtra(OrderAddressActivity.KEY_VIEW_TYPE, OrderAddressActivity.ViewType.COMMENNT);
				commentsIntent.putExtra("eComments", commentTextView.getText().toString());
				startActivityForResult(commentsIntent, REQUEST_COMMENT_CODE);
			}
		});
	}
	
	/**
	 * Adds one branch row. Its tag is the branch's index in the sorted settings list, and its id
	 * base keeps it apart from the delivery and fee buttons.
	 */
	private void addBranchOptionView(final Branches branch, final int branchPosition, final ArrayList<RadioButton> branchRadioButtonList)
	{
		int tempId = 0x6666;
		View branchOptionView = createNewOptionView();
		final RadioButton branchRadioButton = (RadioButton) branchOptionView.findViewById(ALCUtils.getResourceId("id","radio_option"));
		branchRadioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchRadioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		TextView optionValueText = (TextView) branchOptionView.findViewById(ALCUtils.getResourceId("id","option_value"));
		optionValueText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		branchRadioButton.setId(tempId + branchPosition);
		branchRadioButton.setTag(branchPosition);
		branchRadioButton.setText(branch.getName());
		branchRadioButtonList.add(branchRadioButton);
		
		// The distance label appears only when updateDistanceAndSortBranchList filled it, that is,
		// when a current location was known.
		if (!TextUtils.isEmpty(branch.getDistanceWithUnit()))
		{
			optionValueText.setText(branch.getDistanceWithUnit());
			optionValueText.setVisibility(View.VISIBLE);
		}
		else optionValueText.setVisibility(View.GONE);
		
		branchRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) processBranchRadioButtonClick(buttonView, branchRadioButtonList);
			}
		});
		
		pickupContainer.addView(branchOptionView);
	}
	
	/**
	 * Adds one fee row with the fee amount shown on the right; its tag is the fee's index in the
	 * settings' fee list.
	 */
	private void addShippingFeeOptionView(final ShippingFee shippingFee, final int shippingPosition, final ArrayList<RadioButton> shippingRadioButtonList)
	{
		int tempId = 0x5555;
		View shippingOptionView = createNewOptionView();
		final RadioButton shippingRadioButton = (RadioButton) shippingOptionView.findViewById(ALCUtils.getResourceId("id","radio_option"));
		shippingRadioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		shippingRadioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		TextView optionValueText = (TextView) shippingOptionView.findViewById(ALCUtils.getResourceId("id","option_value"));
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		optionValueText.setVisibility(View.VISIBLE);
		optionValueText.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), 
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), shippingFee.getFee())));
		
		shippingRadioButton.setId(tempId + shippingPosition);
		shippingRadioButton.setTag(shippingPosition);
		shippingRadioButton.setText(shippingFee.getCaption());
		shippingRadioButtonList.add(shippingRadioButton);
		
		shippingRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) processShippingFeesRadioButtonClick(buttonView, shippingRadioButtonList);
			}
		});
		
		shippingContainer.addView(shippingOptionView);
	}
	
	// Called When Delivery option i.e Shipping / Pickup radio button is clicked
	private void processDeliveryRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> deliveryRadioButtonList)
	{
		// Unchecking a sibling fires its listener with isChecked false, which that listener
		// ignores, so this loop does not recurse.
		for (RadioButton rButton : deliveryRadioButtonList)
		{
			if (rButton != buttonView) rButton.setChecked(false);
		}
		// The tag set in addDeliveryOptionView is the index into the same delivery type list.
		DeliveryType deliveryType = mMenuOrderSettings.getDeliveryTypeList().get((Integer)buttonView.getTag());
		if (deliveryType.getType().equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) 
		{
		    showPickupViews();
		}
		else if (deliveryType.getType().equalsIgnoreCase(DELIVERY_TYPE_SHIPPING))
		{
		    // Not null-checked here, because this listener is attached only when there are several
		    // types, and then both containers exist.
		    pickupContainer.setVisibility(View.GONE);
			if (mShoppingBag.getShippingInfo() != null) 
			{
				// Reshows an address that was already in the bag, for example after switching from
				// pickup back to shipping.
				if (mShoppingBag.getShippingInfo().getShipTo() != null) updateShippingAddress(mShoppingBag.getShippingInfo());
			}
			showShippingViews();
		}
		// The chosen type string decides which checks onContinueClick runs and where a returned
		// comment goes.
		mShoppingBag.setDeliveryType(deliveryType.getType());
	}
	
	// Called When a branch radio button is clicked
	private void processBranchRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> branchRadioButtonList)
	{
		for (RadioButton rButton : branchRadioButtonList)
		{
			if (rButton != buttonView) rButton.setChecked(false);
		}
		// The tag is the index into the branch list after distance sorting, so it matches the row
		// the user tapped.
		Branches branch = mMenuOrderSettings.getBranches().get((Integer)buttonView.getTag());
		mShoppingBag.setSelectedBranch(branch.getId());	
	}
	
	// Called When Delivery fees are clicked
	private void processShippingFeesRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> shippingRadioButtonList)
	{
		for (RadioButton rButton : shippingRadioButtonList)
		{
			if (rButton != buttonView) rButton.setChecked(false);
		}
		ShippingFee shippingFee = mMenuOrderSettings.getShippingFees().get((Integer)buttonView.getTag());
		// A ShippingInfo is created when none exists, so the fee has somewhere to live; this also
		// makes shipping info non-null for the first check in onContinueClick.
		if (mShoppingBag.getShippingInfo() != null) mShoppingBag.getShippingInfo().setShippingFee(shippingFee);
		else
		{
			ShippingInfo shippingInfo = new ShippingInfo();
			shippingInfo.setShippingFee(shippingFee);
			mShoppingBag.setShippingInfo(shippingInfo);
		}
	}
	
	
	/**
	 * Checks the bag for the chosen delivery type. A failed check shows a toast and clears
	 * isValid, but the time and comment are still written to the bag, and the payment screen opens
	 * only if every check passed.
	 */
	private void onContinueClick()
	{
		boolean isValid = true;
		if (TextUtils.isEmpty(mShoppingBag.getDeliveryType())) 
		{
			isValid = false;
			showToastMessage("Please choose one of the delivery option");
		}
		else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(DELIVERY_TYPE_PICKUP))
		{
			// With pickup chosen, a branch must be selected, even when the settings hold only one
			// branch.
			if (TextUtils.isEmpty(mShoppingBag.getSelectedBranch())) 
			{
				isValid = false;
				showToastMessage("Please choose one of the branches");
			}
			// The time is parsed back from the displayed text into seconds, as a string; it stays
			// empty if parsing fails.
			PickupInfo pickInfo = new PickupInfo();
			pickInfo.setTime(getPickUpTimeStamp(pickupDateTimeText));
			mShoppingBag.setPickupInfo(pickInfo);
			// A fee picked earlier while shipping was chosen is dropped, so a pickup order carries
			// no delivery fee.
			if (mShoppingBag.getShippingInfo() != null)
			{
				if (mShoppingBag.getShippingInfo().getShippingFee() != null) mShoppingBag.getShippingInfo().setShippingFee(null);
			}
			mShoppingBag.setComment(pickupCommentsText.getText().toString());
		}
		else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(DELIVERY_TYPE_SHIPPING))
		{
			// Shipping info is still null only when no fee was chosen and no address came back
			// from the detail screen.
			if (mShoppingBag.getShippingInfo() == null)
			{
				isValid = false;
				showToastMessage("Please choose a delivery options");
			}
			else if (mMenuOrderSettings.getShippingFees().size() > 0 && mShoppingBag.getShippingInfo().getShippingFee() == null
					&& mShoppingBag.getTotalPrice() < mMenuOrderSettings.getFreeShippingAmount())
			{
				isValid = false;
				showToastMessage("Please choose a delivery fee");
			}
			else if (mShoppingBag.getShippingInfo().getShipTo() == null)
			{
				isValid = false;
				showToastMessage("Please add the deliver to address");
			}
			// The delivery time is stored in the same PickupInfo field as a pickup time.
			PickupInfo pickInfo = new PickupInfo();
			pickInfo.setTime(getPickUpTimeStamp(deliveryDateTimeText));
			mShoppingBag.setPickupInfo(pickInfo);
			mShoppingBag.setComment(deliveryCommentText.getText().toString());

		}
		if (isValid)
		{
			// Disabled so a double tap cannot start payment twice; onResume enables it again.
			mBtnFooterLeft.setEnabled(false);
			// The fee is cleared once the total reaches the free amount, where no fee is offered.
			if (mShoppingBag.getDeliveryType().equalsIgnoreCase(DELIVERY_TYPE_SHIPPING) &&
					mShoppingBag.getTotalPrice() >= mMenuOrderSettings.getFreeShippingAmount()) mShoppingBag.getShippingInfo().setShippingFee(null);
			Intent paymentIntent = new Intent(DeliveryActivity.this,OrderPaymentActivity.class);
			paymentIntent.putExtra("shoppingBag", mShoppingBag);
			paymentIntent.putExtra("menuOrderSettings", mMenuOrderSettings);
			startActivity(paymentIntent);
		}
		
	}
	
	/**
	 * Orders branches by distance, nearest first, comparing with < and ==.
	 */
	private class DistanceComparator implements Comparator<Branches>
    {
		@Override
		public int compare(Branches o1, Branches o2)
		{
			return o1.getDistance() < o2.getDistance() ? -1 : o1.getDistance() == o2.getDistance() ? 0 : 1;
		}
    }
	
	/**
	 * Sets each branch's distance from the current location and its text in km, then sorts the
	 * settings' list in place. With no location known, or no list, the order and the labels are
	 * left unchanged.
	 */
	private void updateDistanceAndSortBranchList(ArrayList<Branches> branchList)
	{
		Location currentLocation = GlobalVariables.getInstance().getCurrentLocation();
		if (currentLocation == null || branchList == null) return;
		double dist;
		for (Branches branch : branchList)
		{
			dist = LocationUtils.getDistanceInMeters(branch.getLatitude(), branch.getLongitude(),currentLocation);
			branch.setDistance(dist);
			branch.setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
		}
		Collections.sort(branchList,new DistanceComparator());
	}
	
	/**
	 * Request code 0 is what onActivityResult treats as the address result.
	 */
	private void pushPersonalDetailActivity()
	{
		Intent personalDetailIntent = new Intent(DeliveryActivity.this, PersonalDetailActivity.class);
		personalDetailIntent.putExtra("entry.type", PersonalDetailActivity.ENTRY_SHIPPING);
		personalDetailIntent.putExtra("shoppingBag", mShoppingBag);
		startActivityForResult(personalDetailIntent, 0);
	}
	
	/**
	 * Both containers are null-checked because only one of them may exist.
	 */
	private void showPickupViews()
	{
	    if (pickupContainer != null) pickupContainer.setVisibility(View.VISIBLE);
	    if (shippingContainer != null) shippingContainer.setVisibility(View.GONE);
	}
	
	private void showShippingViews()
	{
	    if (pickupContainer != null) pickupContainer.setVisibility(View.GONE);
        if (shippingContainer != null) shippingContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("Delivery : onActivityResult()");
		// The detail screen returns the whole bag under "mShoppingBag", which replaces this
		// screen's copy, so any choices made here must already be in the bag that was sent.
		if(requestCode == 0)
		{
			if(resultCode == RESULT_OK)
			{
				mShoppingBag = data.getParcelableExtra("mShoppingBag");
				if(mShoppingBag.getShippingInfo() != null)
				{
					updateShippingAddress(mShoppingBag.getShippingInfo());
				}
				// Coming back with an address always shows the shipping container.
				showShippingViews();
			}
		}
		else if (requestCode == REQUEST_COMMENT_CODE)
		{
			if(resultCode == RESULT_OK)
			{
				// The comment goes to the row that matches the bag's current delivery type.
				if (mShoppingBag.getDeliveryType().equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) pickupCommentsText.setText(data.getStringExtra("comment"));
				else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(DELIVERY_TYPE_SHIPPING)) deliveryCommentText.setText(data.getStringExtra("comment"));
				
			}
		}
	}
	
	/**
	 * Shows the ship-to contact as first and last name, then phone, email and address, each on its
	 * own line.
	 */
	private void updateShippingAddress(ShippingInfo shippingInfo) 
	{
		if (shippingInfo.getShipTo() != null)
		{
			shippingAddress.setText(String.format("%s %s\n%s\n%s\n%s", shippingInfo.getShipTo().getFirstName(),shippingInfo.getShipTo().getLastName(),
					shippingInfo.getShipTo().getPhone(),shippingInfo.getShipTo().getEmail(),shippingInfo.getShipTo().getAddress()));
		}
	}
	
	private Calendar getCurrentDateTimeWithOneHourIncrementCalendarInstance(Date date)
	{
	    Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add with HOUR moves the time one hour forward and rolls the date over when
        // needed, so 11:30 PM becomes 12:30 AM the next day.
        calendar.add(Calendar.HOUR, 1);
	    return calendar;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getRequiredFormatedDateTime(long timeInMillis)
	{
	    // The pattern uses a 12-hour hour and an AM/PM marker; getPickUpTimeStamp parses with the
	    // same pattern, so the two must change together.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy - hh:mm aa");
        return dateFormat.format(new Date(timeInMillis));
	}
	
	@SuppressLint("SimpleDateFormat") private String getPickUpTimeStamp(TextView dateTimeView)
	{
		String dateStr = dateTimeView.getText().toString();
		String unixTimeStamp = "";
		if (!TextUtils.isEmpty(dateStr)) 
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy - hh:mm aa");
			Date date;
			try
			{
				date = dateFormat.parse(dateStr);
				// Milliseconds are divided by 1000 to give seconds, so 1,700,000,000,000 ms
				// becomes "1700000000".
				unixTimeStamp =  String.valueOf(date.getTime()/1000);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Returns an empty string when the text is empty or cannot be parsed.
		return unixTimeStamp;
	}
	
	/**
	 * Opens a dialog to pick a date and time for the given delivery type; the picker always starts
	 * at now plus one hour rather than at the value already shown.
	 */
	private void showDateTimeDialog(final String deliveryType)
   	{
	   	final Dialog		dateTimeDialog;
		final RelativeLayout dateTimeDialogView;
		final DateTimePicker dateTimePicker;
	    dateTimeDialog = new Dialog(this);
	    dateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(ALCUtils.getResourceId("layout","date_time_dialog"), null);
    
	   	dateTimePicker = (DateTimePicker) dateTimeDialogView.findViewById(ALCUtils.getResourceId("id","DateTimePicker"));
	   	dateTimePicker.setCalendarInstance(getCurrentDateTimeWithOneHourIncrementCalendarInstance(new Date()));
	   	dateTimePicker.initDateTimePickers();
	   
	   	Button btnSet = (Button) dateTimeDialogView.findViewById(ALCUtils.getResourceId("id","SetDateTime"));
	   	btnSet.setOnClickListener(new OnClickListener()
	   	{
          	@Override
          	public void onClick(View v)
          	{
          		dateTimePicker.clearFocus();
              	// Focus is cleared first, so a value still being typed into a picker field is
              	// taken in before it is read.
              	pickerUpdatedDateTimeMillis = dateTimePicker.getDateTimeMillis();
              	// Any type other than pickup writes to the delivery time row.
              	if (deliveryType.equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) pickupDateTimeText.setText(getRequiredFormatedDateTime(pickerUpdatedDateTimeMillis));
              	else deliveryDateTimeText.setText(getRequiredFormatedDateTime(pickerUpdatedDateTimeMillis));
              	dateTimeDialog.dismiss();
          	}
       	});
    
	   	Button btnCancel = (Button) dateTimeDialogView.findViewById(ALCUtils.getResourceId("id","CancelDialog"));
	   	btnCancel.setOnClickListener(new OnClickListener()
	   	{
          	@Override
          	public void onClick(View v)
          	{
              	// Cancel also leads to dismissal, so the dismiss listener below enables the rows
              	// again in both cases.
              	dateTimeDialog.cancel();
          	}
       	});
    
	   	dateTimePicker.setIs24HourView(false);
    
	   	// Android requires window features to be requested before setContentView.
	   	dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	dateTimeDialog.setContentView(dateTimeDialogView);
	   	dateTimeDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Both rows are enabled again because the listener does not track which one opened
				// the dialog.
				if (pickupDateTimeText != null) pickupDateTimeText.setEnabled(true);
				if (deliveryDateTimeText != null) deliveryDateTimeText.setEnabled(true);
			}
		});
	   	dateTimeDialog.show();
    }
	
	@Override
	public void onDeviceBackPressed()
	{
		ALCUtils.debugLog(LOGID,"onDeviceBackPressed()");
		clearDeliveryInfoFromShoppingBag();
	}
	
	@Override
	protected void onCloseClick()
	{
		clearDeliveryInfoFromShoppingBag();
		super.onCloseClick();
	}
	
	/**
	 * The fee, pickup info, type, branch and comment are always reset. The ship-to address and the
	 * billing info are kept unless their preference is set to false; the default of true keeps
	 * them.
	 */
	private void clearDeliveryInfoFromShoppingBag()
	{
		ALCUtils.debugLog(LOGID,"clearDeliveryInfoFromShoppingBag()");
		if (mShoppingBag.getShippingInfo() != null)
		{
			mShoppingBag.getShippingInfo().setShippingFee(null);
			if (!ALCUtils.getSharedPreference().getBoolean("RememberDeliveryDetail", true)) mShoppingBag.getShippingInfo().setShipTo(null);
		}
		if (!ALCUtils.getSharedPreference().getBoolean("RememberBillingDetail", true)) mShoppingBag.setBillingInfo(null);
		mShoppingBag.setPickupInfo(null);
		mShoppingBag.setDeliveryType("");
		mShoppingBag.setSelectedBranch("");
		mShoppingBag.setComment("");
	}
	
	@Override
	public void onPause()
	{
		// Saves the bag before the pause is passed on, so the cache holds the latest choices.
		new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
		super.onPause();
		ALCUtils.debugLog(LOGID,"onPause()");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID,"onResume()");
		// Enables the address row and Continue again after returning from the screens they opened.
		if (shippingAddress != null) shippingAddress.setEnabled(true);
		if (mBtnFooterLeft != null) mBtnFooterLeft.setEnabled(true);
	}
}
