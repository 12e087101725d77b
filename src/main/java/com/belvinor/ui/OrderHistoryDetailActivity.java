/*
 * Shows the details of one order fetched from the server, with pull-to-refresh to fetch them
 * again. onCreate inflates the layout and calls setupViews, which binds and styles every view,
 * wires the refresh gesture and sends the first request. requestToGetOrderHistoryDetail puts a new
 * OrderHistoryRequestHandler on the shared HTTP connection and issues a GET for the order number
 * passed in the intent. The handler reacts to message codes: 0 shows the loading view, 2 parses
 * the JSON body into OrderComplete and passes it to updateOrderHistoryDetail, and 1 and 3 show
 * error toasts. updateOrderHistoryDetail fills captions and values, picks the shipping or pick-up
 * section and loads the order's image.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.OrderComplete;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshScrollView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The Handler subclass below is an inner, non-static class and so holds a reference to this
 * activity; the annotation turns off the lint check that reports this.
 */
@SuppressLint("HandlerLeak")
public class OrderHistoryDetailActivity extends BaseHeaderActivity {
    /**
     * Tag passed to every ALCUtils.debugLog call in this class.
     */
    private final String LOGID = OrderHistoryDetailActivity.class
            .getSimpleName();
    private FrameLayout mainLayout;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Views come in pairs: the plain name holds a caption that the server may replace, and its
     * Value twin holds the order data filled in by updateOrderHistoryDetail.
     */
    private ImageView orderStatusIcon;
    private ImageView barcodeImage;
    private TextView orderId;
    private TextView orderIdValue;
    private TextView items;
    private TextView itemsValue;
    private TextView total;
    private TextView totalValue;
    private TextView payment;
    private TextView paymentValue;
    private TextView status;
    private TextView statusValue;
    private TextView orderDate;
    private TextView orderDateValue;
    private TextView address;
    private TextView addressValue;
    private TextView pickupDate;
    private TextView pickupDateValue;
    private TextView branch;
    private TextView branchName;
    private TextView branchAddress;
    private TextView comments;
    private TextView commentsValue;

    /**
     * Toggled only through showLoadingView; the four View fields below are section containers
     * whose visibility depends on the order's delivery type.
     */
    private LinearLayout mLoadingView;
    private View statusView;
    private View branchView;
    private View addressView;
    private View orderDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViews, whose findViewById lookups need the inflated layout.
        addActivityLayout("fragment_order_history_detail");
        setupViews();
    }

    /**
     * Resolves every view by string name through ALCUtils.getResourceId rather than through
     * generated R constants. The request is sent only at the end, after all views the handler
     * touches are bound.
     */
    private void setupViews() {
        mainLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id",
                "main_layout"));
        mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);


        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(ALCUtils.getResourceId("id", "pullToRefreshScrollView1"));
        // The pull gesture reruns the same request; handler codes 1, 2 and 3 call
        // onRefreshComplete to stop the refresh indicator, and code 0 does not.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestToGetOrderHistoryDetail();
            }

        });

        barcodeImage = (ImageView) findViewById(ALCUtils.getResourceId("id",
                "barcode_image"));
        orderStatusIcon = (ImageView) findViewById(ALCUtils.getResourceId("id",
                "status_icon"));

        status = (TextView) findViewById(ALCUtils.getResourceId("id", "status"));
        status.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        status.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        statusValue = (TextView) findViewById(ALCUtils.getResourceId("id", "status_value"));
        statusValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        statusValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        orderDate = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date"));
        orderDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        orderDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        orderDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date_value"));
        orderDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        orderDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        orderId = (TextView) findViewById(ALCUtils.getResourceId("id", "orderid"));
        orderId.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        orderId.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        orderIdValue = (TextView) findViewById(ALCUtils.getResourceId("id", "orderid_value"));
        orderIdValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        orderIdValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        items = (TextView) findViewById(ALCUtils.getResourceId("id", "items"));
        items.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        items.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        itemsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "items_value"));
        itemsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        itemsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        total = (TextView) findViewById(ALCUtils.getResourceId("id", "total"));
        total.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        total.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        // Unlike its neighbours, only the colour is set here, so the total keeps the typeface the
        // layout gives it.
        totalValue = (TextView) findViewById(ALCUtils.getResourceId("id", "total_value"));
        totalValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        payment = (TextView) findViewById(ALCUtils.getResourceId("id", "payment"));
        payment.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        payment.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        paymentValue = (TextView) findViewById(ALCUtils.getResourceId("id", "payment_value"));
        paymentValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        paymentValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        address = (TextView) findViewById(ALCUtils.getResourceId("id", "address"));
        address.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        address.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        addressValue = (TextView) findViewById(ALCUtils.getResourceId("id", "address_value"));
        addressValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        addressValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        pickupDate = (TextView) findViewById(ALCUtils.getResourceId("id", "pickup_date"));
        pickupDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        pickupDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        pickupDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "pickup_date_value"));
        pickupDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        pickupDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        branch = (TextView) findViewById(ALCUtils.getResourceId("id", "branch"));
        branch.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        branch.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        branchName = (TextView) findViewById(ALCUtils.getResourceId("id", "branch_name"));
        branchName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        branchName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        branchAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "branch_address"));
        branchAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        branchAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        comments = (TextView) findViewById(ALCUtils.getResourceId("id", "comments"));
        comments.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        comments.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        commentsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "comments_value"));
        commentsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        commentsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        // The status and order date sections are forced visible, while the address and branch
        // sections keep their layout visibility until updateOrderHistoryDetail picks one of them.
        statusView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "status_layout"));
        statusView.setVisibility(View.VISIBLE);

        orderDateView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "order_date_layout"));
        orderDateView.setVisibility(View.VISIBLE);

        addressView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "address_layout"));

        branchView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "branch_layout"));

        mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));

        requestToGetOrderHistoryDetail();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of whichever thread
     * calls requestToGetOrderHistoryDetail, and its messages are handled there.
     */
    private class OrderHistoryRequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes with no case are ignored.
            switch (msg.what) {
                case 2:
                    // For code 2 the message object is taken to be the raw response body as a
                    // String.
                    String serverResponse = (String) msg.obj;
                    ALCUtils.debugLog(LOGID, "---Order History:---\n"
                            + serverResponse + "\n---End---");
                    // The loading view is hidden before parsing, so it disappears even when
                    // parsing throws.
                    showLoadingView(false);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Fields in the JSON that OrderComplete does not declare are skipped instead
                    // of failing the whole mapping.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // This instance is only a default; readValue replaces it, and if readValue
                    // throws it is never used.
                    OrderComplete orderDetailResponse = new OrderComplete();
                    try {
                        orderDetailResponse = objectMapper.readValue(
                                serverResponse, OrderComplete.class);
                        // A true success flag fills the screen; otherwise the message comes from
                        // the response's server_maintenance object and the views keep their
                        // previous content.
                        if (orderDetailResponse.isSuccess()) {
                            updateOrderHistoryDetail(orderDetailResponse);
                        } else {
                            showToastMessage(orderDetailResponse.getServer_maintenance().getMessage());
                        }
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                        showToastMessage(3);
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                        showToastMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToastMessage(3);
                    }
                    // Runs after the try block whatever the outcome, so a failed parse still ends
                    // the pull-to-refresh state.
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
                case 1:
                    showLoadingView(false);
                    showToastMessage(3);
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
                // Only shows the loading view and leaves the refresh indicator running, since a
                // later code will end it.
                case 0:
                    showLoadingView(true);
                    break;
                // Unlike code 1, this failure shows toast code 2 rather than 3.
                case 3:
                    showLoadingView(false);
                    showToastMessage(2);
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
            }

        }
    }

    /**
     * Each call sets a fresh handler on the connection returned by getHttpConnection before
     * calling get, so responses for this request reach the handler above.
     */
    private void requestToGetOrderHistoryDetail() {
        ALCUtils.debugLog(LOGID, "requestToGetOrderHistoryDetail");
        getHttpConnection()
                .setHandler(new OrderHistoryRequestHandler());

        // The base URL is joined directly to the path, so it must end with a slash. With
        // restaurant id 12 and order number 345 the query part reads rid=12&lang=eng&on=345; the
        // language is always eng, and a missing order.no extra is formatted as the text null.
        String url = String
                .format("%sv2/menu_order/my_orders_detail.php?rid=%s&lang=eng&on=%s",
                        ALCSettings.getApiURL(),
                        GlobalVariables.getInstance().getRestaurantId(),
                        getIntent().getStringExtra("order.no"));

        getHttpConnection().get(url);
    }

    /**
     * Each caption is replaced only when the server sends a non-empty label; otherwise the
     * layout's text stays. Every label read goes through getLanguage, which must not be null here.
     */
    private void updateOrderHistoryDetail(OrderComplete orderDetailResponse) {

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage()
                .getLabel_status()))
            status.setText(orderDetailResponse.getLanguage().getLabel_status());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage()
                .getLabel_order_no()))
            orderId.setText(orderDetailResponse.getLanguage().getLabel_order_no());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage().getLabel_items()))
            items.setText(orderDetailResponse.getLanguage().getLabel_items());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage().getLabel_total()))
            total.setText(orderDetailResponse.getLanguage().getLabel_total());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage().getLabel_payment()))
            payment.setText(orderDetailResponse.getLanguage().getLabel_payment());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage().getLabel_branch()))
            branch.setText(orderDetailResponse.getLanguage().getLabel_branch());

        if (!TextUtils.isEmpty(orderDetailResponse.getLanguage().getLabel_address()))
            address.setText(orderDetailResponse.getLanguage().getLabel_address());


        // Set Icon resource
        orderStatusIcon.setImageResource(ALCUtils
                .getOrderStatusIconResourceId(orderDetailResponse.getOrderInfo()
                        .getStatus()));

        // Shows the raw status, which the delivery-type branch below may replace with friendlier
        // text when the status is Ready.
        statusValue.setText(orderDetailResponse.getOrderInfo().getStatus());

        // The server time is in seconds and is multiplied by 1000 for milliseconds; the long
        // literal makes the product long, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms
        // without int overflow.
        orderDateValue.setText(DateUtils.getFormattedSystemTime(
                "dd MMM yyyy, hh:mmaa", orderDetailResponse.getOrderInfo()
                        .getOrderDatetime() * 1000L));

        orderIdValue.setText(orderDetailResponse.getOrderInfo().getOrderNumber());

        itemsValue.setText(orderDetailResponse.getOrderInfo().getItemCount());

        // Joins currency code and price with one space, for example USD and 12.50 give USD 12.50.
        totalValue.setText(String.format("%s %s", orderDetailResponse.getOrderInfo().getCurrencyCode(), orderDetailResponse
                .getOrderInfo().getTotalPrice()));

        paymentValue.setText(orderDetailResponse.getOrderInfo().getPaymentMethod());

        commentsValue.setText(orderDetailResponse.getOrderInfo().getComment());

        // The catch covers a null delivery type or status and any other failure in these branches;
        // it logs and moves on, so the image below still loads even if a section is left half
        // filled.
        try {
            // Comparisons ignore case. Shipping orders get a fixed English caption for the date,
            // hide the branch section and show the shipping address instead.
            if (orderDetailResponse.getOrderInfo().getDeliveryType()
                    .equalsIgnoreCase("Shipping")) {
                pickupDate.setText("Preferred Delivery Time");
                pickupDateValue.setText((DateUtils.getFormattedSystemTime(
                        "dd MMM yyyy, hh:mmaa", orderDetailResponse
                                .getOrderInfo().getPickupDateTime() * 1000L)));
                branchView.setVisibility(View.GONE);
                addressView.setVisibility(View.VISIBLE);
                addressValue
                        .setText(orderDetailResponse.getOrderInfo().getShippingAddress());

                if (orderDetailResponse.getOrderInfo().getStatus()
                        .equalsIgnoreCase("Ready"))
                    statusValue.setText("Delivery in progress");

            } else if (orderDetailResponse.getOrderInfo().getDeliveryType()
                    .equalsIgnoreCase("Pick Up")) {
                addressView.setVisibility(View.GONE);
                branchView.setVisibility(View.VISIBLE);
                pickupDateValue.setText((DateUtils.getFormattedSystemTime(
                        "dd MMM yyyy, hh:mmaa", orderDetailResponse
                                .getOrderInfo().getPickupDateTime() * 1000L)));
                branchName.setText(orderDetailResponse.getOrderInfo()
                        .getBranchName());
                branchAddress.setText(orderDetailResponse.getOrderInfo()
                        .getBranchAddress());

                if (orderDetailResponse.getOrderInfo().getStatus()
                        .equalsIgnoreCase("Ready"))
                    statusValue.setText("Ready for Pickup");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An order number of 345 gives the name rss_345, which is stored as the view's tag and
        // also passed to the loader with the image URL.
        String imageName = String.format("rss_%s",
                orderDetailResponse.getOrderInfo().getOrderNumber());
        barcodeImage.setTag(imageName);
        // Set on the shared loader instance just before DisplayImage so this load uses that stub
        // setting.
        ImageLoader.getInstance().setDefaultStub(-1);
        ImageLoader.getInstance().DisplayImage(
                orderDetailResponse.getOrderInfo().getQRCode(), this,
                barcodeImage, imageName, new SimpleImageLoadingListener());
    }

    private void showLoadingView(boolean show) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no space in the layout.
        mLoadingView.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so a page view is reported on each resume, not
        // once per creation; both values come from the launching intent and are null when an extra
        // is absent.
        super.onResume();
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), getIntent().getStringExtra("order.no"));
    }
}
