/*
 * Shows the confirmation screen for a placed order by inflating a layout into the base activity's
 * main container. It fills that layout from the OrderComplete and ShoppingBag passed as intent
 * extras. setupViews reads both extras, starts loading the barcode image, styles each label and
 * value, and then shows either the address block or the branch block depending on the order's
 * delivery type. The bag is kept in a field so the order-history button, the close action and the
 * device back key can hand it to MenuOrderCache before leaving. Layouts and view ids are resolved
 * by name through ALCUtils.getResourceId rather than through generated constants.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.MenuOrderCache;

public class OrderPaymentConfirmationActivity extends BaseMenuOrderActivity {

	/**
	 * Tag passed to ALCUtils.debugLog by the close and back handlers.
	 */
	private static final String LOGID = OrderPaymentConfirmationActivity.class.getSimpleName();

	/**
	 * Each label view keeps its layout text unless the order's language block supplies a non-empty
	 * replacement, while the value views are filled from the order info.
	 */
	private TextView orderId, orderIdValue, orderDate, orderDateValue, items, itemsValue, total, totalValue, payment, paymentValue,
			branch, branchName, branchAddress, address, addressValue, pickupDate, pickupDateValue, comments, commentsValue;

	private View addressView, branchView;
	/**
	 * Set from the "shoppingBag" extra in setupViews and read only when leaving the screen, by the
	 * order-history and close paths.
	 */
	private ShoppingBag mShoppingBag;
	private ImageView barcodeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews uses mMainContainer and mBtnFooterLeft from the base class, so it must run
		// after super.onCreate.
		setupViews();
	}

	public void setupViews() {

		// set header
		setHeaderText("Order Placed");
		setHeaderIconImage("icn_header_payment_confirmation");

		// Inflated without a parent, then attached to mMainContainer on the next line; the views
		// below are searched inside this subtree.
		View confirmationView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "payment_confirmation_view"), null);
		mMainContainer.addView(confirmationView);

		// set footer
		setFooterLeftButton(197, 31, "btn_order_history");
		// The left footer button leads to order history instead of simply closing.
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOrderHistoryClick();
			}
		});

		// Both extras are required: orderComplete is dereferenced below without a null check, so a
		// missing "orderComplete" extra throws a NullPointerException.
		OrderComplete orderComplete = getIntent().getParcelableExtra("orderComplete");
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");

		barcodeImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "barcode_image"));

		// For an order number "1042" this gives "rss_1042". The same string is set as the view's
		// tag and passed to the loader as the image name.
		String imageName = String.format("rss_%s", orderComplete.getOrderInfo().getOrderNumber());
		barcodeImage.setTag(imageName);

		ImageLoader.getInstance().setDefaultStub(-1);
		// The image source is the order's QR code value, and loading runs through the shared
		// ImageLoader with a default listener.
		ImageLoader.getInstance().DisplayImage(orderComplete.getOrderInfo().getQRCode(), this, barcodeImage, imageName,
				new SimpleImageLoadingListener());

		orderId = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "orderid"));
		orderId.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderId.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// TextUtils.isEmpty treats null and "" alike, so either case leaves the layout's default
		// label in place. The same pattern repeats for every label below.
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_order_no())) {
			orderId.setText(orderComplete.getLanguage().getLabel_order_no());
		}

		orderIdValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "orderid_value"));
		orderIdValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderIdValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		orderIdValue.setText(orderComplete.getOrderInfo().getOrderNumber());

		// Looked up on the activity rather than on confirmationView. This works only because
		// confirmationView was added to mMainContainer above, so that step must stay ahead of this
		// lookup and the comment lookups below.
		orderDate = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date"));
		orderDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		orderDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date_value"));
		orderDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// The order time arrives in seconds and is scaled to milliseconds before formatting, so
		// 1,500 seconds becomes 1,500,000 ms. The long literal keeps the product a long.
		orderDateValue.setText(DateUtils.getFormattedSystemTime("dd MMM yyyy, hh:mmaa",
				orderComplete.getOrderInfo().getOrderDatetime() * 1000l));

		items = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "items"));
		items.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		items.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_items())) {
			items.setText(orderComplete.getLanguage().getLabel_items());
		}

		itemsValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "items_value"));
		itemsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		itemsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		itemsValue.setText(orderComplete.getOrderInfo().getItemCount());

		total = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "total"));
		total.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		total.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_total())) {
			total.setText(orderComplete.getLanguage().getLabel_total());
		}

		totalValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "total_value"));
		totalValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// Currency code and price are joined with one space, so "USD" and "12.50" give "USD
		// 12.50".
		totalValue.setText(String.format("%s %s", orderComplete.getOrderInfo().getCurrencyCode(), orderComplete.getOrderInfo()
				.getTotalPrice()));

		payment = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "payment"));
		payment.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		payment.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_payment())) {
			payment.setText(orderComplete.getLanguage().getLabel_payment());
		}

		paymentValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "payment_value"));
		paymentValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		paymentValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		paymentValue.setText(orderComplete.getOrderInfo().getPaymentMethod());

		branch = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "branch"));
		branch.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branch.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_branch())) {
			branch.setText(orderComplete.getLanguage().getLabel_branch());
		}

		branchName = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "branch_name"));
		branchName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// Filled here whatever the delivery type; the Pick Up case below writes the same two
		// values again.
		branchName.setText(orderComplete.getOrderInfo().getBranchName());

		branchAddress = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "branch_address"));
		branchAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		branchAddress.setText(orderComplete.getOrderInfo().getBranchAddress());

		address = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "address"));
		address.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		address.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		if (!TextUtils.isEmpty(orderComplete.getLanguage().getLabel_address())) {
			address.setText(orderComplete.getLanguage().getLabel_address());
		}

		// Left empty here and filled only when the delivery type is Shipping.
		addressValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "address_value"));
		addressValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		addressValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		// Keeps its layout label unless the Shipping case replaces it.
		pickupDate = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "pickup_date"));
		pickupDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		pickupDateValue = (TextView) confirmationView.findViewById(ALCUtils.getResourceId("id", "pickup_date_value"));
		pickupDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		comments = (TextView) findViewById(ALCUtils.getResourceId("id", "comments"));
		comments.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		comments.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		commentsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "comments_value"));
		commentsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		commentsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentsValue.setText(orderComplete.getOrderInfo().getComment());

		// The cast requires address_layout and branch_layout to be LinearLayouts, or a
		// ClassCastException is thrown. Each is kept as a plain View because only its visibility
		// is changed.
		addressView = (LinearLayout) confirmationView.findViewById(ALCUtils.getResourceId("id", "address_layout"));
		branchView = (LinearLayout) confirmationView.findViewById(ALCUtils.getResourceId("id", "branch_layout"));

		// Matching ignores case, so "shipping" and "PICK UP" both match. For any other value
		// neither branch runs, both blocks keep their layout visibility, and pickupDateValue stays
		// empty. A null delivery type throws a NullPointerException here.
		if (orderComplete.getOrderInfo().getDeliveryType().equalsIgnoreCase("Shipping")) {
			// Fixed English text, not taken from the order's language block like the other labels.
			pickupDate.setText("Preferred Delivery Time");
			// Same seconds-to-milliseconds scaling and pattern as the order date, e.g. 1,500
			// seconds becomes 1,500,000 ms.
			pickupDateValue.setText(DateUtils.getFormattedSystemTime("dd MMM yyyy, hh:mmaa",
					orderComplete.getOrderInfo().getPickupDateTime() * 1000l));
			branchView.setVisibility(View.GONE);
			addressView.setVisibility(View.VISIBLE);
			addressValue.setText(orderComplete.getOrderInfo().getShippingAddress());
		} else if (orderComplete.getOrderInfo().getDeliveryType().equalsIgnoreCase("Pick Up")) {
			addressView.setVisibility(View.GONE);
			branchView.setVisibility(View.VISIBLE);
			pickupDateValue.setText(DateUtils.getFormattedSystemTime("dd MMM yyyy, hh:mmaa",
					orderComplete.getOrderInfo().getPickupDateTime() * 1000l));
			branchName.setText(orderComplete.getOrderInfo().getBranchName());
			branchAddress.setText(orderComplete.getOrderInfo().getBranchAddress());
		}
	}

	/**
	 * Clears the cached bag first, so the cart is reset whichever navigation branch follows.
	 */
	private void onOrderHistoryClick() {
		new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
		// The tab's title and type are forwarded as extras to OrderHistoryActivity. The result is
		// dereferenced without a check, so a tab titled "Order History" must exist.
		Tab orderHistoryTab = NavigationUtils.getRequiredTab("Order History");
		// If interface type is freestyle
		if (GlobalVariables.getInstance().getCurrentInterfaceType().equalsIgnoreCase("freestyle")) {
			// FreestyleActivity is started first with CLEAR_TOP and SINGLE_TOP, so if it is
			// already in the stack the activities above it are removed. Order history is started
			// second so it ends up on top of it.
			Intent intent = new Intent(OrderPaymentConfirmationActivity.this, FreestyleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			intent = new Intent(OrderPaymentConfirmationActivity.this, OrderHistoryActivity.class);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			startActivity(intent);
		} else {
			Intent intent = new Intent(OrderPaymentConfirmationActivity.this, OrderHistoryActivity.class);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			// NEW_TASK together with CLEAR_TASK replaces the whole task with order history, and
			// finish() also closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCloseClick() {
		ALCUtils.debugLog(LOGID, "onCloseClick()");
		new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
		Intent shoppingCartInitiatedIntent = GlobalVariables.getInstance().getShoppingCartInitiatedIntent();
		shoppingCartInitiatedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(shoppingCartInitiatedIntent);
	}

	@Override
	public void onDeviceBackPressed() {
		ALCUtils.debugLog(LOGID, "onDeviceBackPressed()");
		onCloseClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		GAUtils.trackPageView("View payment confirmation");
	}
}
