/*
 * Lets the user edit either a delivery address or an order comment, chosen by the ViewType passed
 * in the intent under KEY_VIEW_TYPE, and returns the text to the caller with setResult. setupViews
 * fills the field from the intent extras and sets the header. In address mode, saving sends a
 * geocode request, and GeoAddressHandler calls setResultToPersonalDetail for codes 1, 2 and 3, so
 * the address is returned whether or not a location was found. In comment mode the text comes back
 * straight away under "comment".
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.GeocodeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.gms.maps.model.LatLng;

@SuppressLint("ValidFragment")
public class OrderAddressActivity extends BaseMenuOrderActivity {

    private static final String LOGID = OrderAddressActivity.class.getSimpleName();
    // UI
    private EditText mAddressField;
    private TextView mAddressTitleText;
    /**
     * Stays null unless a "latLng" extra was passed or geocoding succeeds, and is returned under
     * "latLng" as it stands.
     */
    private LatLng mLatLng = null;

    public static String KEY_VIEW_TYPE = "view.type";
    public enum ViewType{ADDRESS,COMMENNT}


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupViews();
    }



    /**
     * Sets up the footer save button and the address/comment field,
     * depending on the requested view type
     */
    public void setupViews()
    {
        //-----------------------------------------------------------
        // Set footer buttons
        //-----------------------------------------------------------
        setFooterLeftButton( 197, 31, "btn_save");
        mBtnFooterLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        } );


        View addressView = getLayoutInflater().inflate( ALCUtils.getResourceId("layout", "ordering_address_view"), null );
        mMainContainer.addView( addressView );

        //-----------------------------------------------------------
        mAddressField  = (EditText) addressView.findViewById(ALCUtils.getResourceId("id", "address_field") );
        mAddressField.setText( getIntent().getStringExtra("address") );

        mAddressField.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mAddressField.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);


        //-----------------------------------------------------------
        // Title and address field
        //-----------------------------------------------------------
        mAddressTitleText = (TextView) addressView.findViewById( ALCUtils.getResourceId("id", "title_text") );
        mAddressTitleText.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        mAddressTitleText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        mAddressTitleText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);

        // Comparing with == works because a deserialized enum constant is the same instance; any
        // other or missing view type leaves the header unset.
        if( getIntent().getExtras().getSerializable( KEY_VIEW_TYPE )==ViewType.ADDRESS){
            setHeaderText( "Address" );
            setHeaderIconImage( "ic_header_address");
        }
        else if( getIntent().getExtras().getSerializable( KEY_VIEW_TYPE )==ViewType.COMMENNT){
            setHeaderIconImage("ic_header_comment");
            setHeaderText("Comments");

            mAddressField.setHint("");
            mAddressTitleText.setText("Leave a comment (optional)");

            // The comment extra replaces the "address" prefill only when it is non-empty.
            if( !TextUtils.isEmpty( getIntent().getStringExtra("eComments") ) ){
                mAddressField.setText( getIntent().getStringExtra("eComments") );
            }
        }
    }


    private void onSaveClick()
    {
        String addressText = mAddressField.getText().toString();

        // Saving does nothing for any view type other than these two.
        if( getIntent().getExtras().getSerializable( KEY_VIEW_TYPE ) == ViewType.ADDRESS )
        {
            if(TextUtils.isEmpty(addressText) == false)
            {
                // The passed location is kept as a fallback, so if geocoding fails the caller gets
                // back the location it sent, not null.
                if(getIntent().getParcelableExtra("latLng") != null) {
                    mLatLng = getIntent().getParcelableExtra("latLng");
                }
                requestToGetGeoAddressLatLng(addressText);
            }
            else
            {
                // Empty text is rejected here, so no request is sent and the screen stays open.
                AlertUtils.showToastInCenter(OrderAddressActivity.this, "Please enter address");
            }
        }
        else if( getIntent().getExtras().getSerializable( KEY_VIEW_TYPE )== ViewType.COMMENNT){
            Intent intent = new Intent(OrderAddressActivity.this, DeliveryActivity.class);
            intent.putExtra("comment", addressText);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    //-----------------------------------------------------------------------
    // Request to get Geocode response (lat/lng) from Google on the basis of address
    //-----------------------------------------------------------------------
    private void requestToGetGeoAddressLatLng(String address)
    {
        // A new connection is made for each save rather than using a shared one.
        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new GeoAddressHandler());

        // The address is URL-encoded so spaces and commas are sent safely inside the query.
        String url = String.format("%s?address=%s&sensor=true", ALCSettings.GEOCODE_API_URL, ALCUtils.toURLEncoder(address));

        httpConnection.get(url);
    }


    /**
     * {@link android.os.Handler} to get Geocode response (lat/lng) from Google on the basis of address
     */
    @SuppressLint("HandlerLeak")
    private class GeoAddressHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            String serverResponse = null;
            GeocodeInfo geocodeInfo = null;

            // Code 0 and any other code fall to the default case, so the screen only closes once
            // codes 1, 2 or 3 arrive.
            switch (message.what)
            {
                case 1:
                    setResultToPersonalDetail();
                    break;

                case 2:
                    serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---GeoAddressLatLng:---\n" + serverResponse + "\n---End---");

                    geocodeInfo = getJSONResponseParseHandler().parseGeocodeResponse(serverResponse);
                    // A location is used only when the parse succeeded, the status is "OK"
                    // (ignoring case) and a formatted address is present; otherwise mLatLng keeps
                    // its earlier value.
                    if(geocodeInfo != null && geocodeInfo.getStatus().equalsIgnoreCase("OK") && geocodeInfo.getFormattedAddress() != null)
                    {
                        mLatLng = new LatLng(geocodeInfo.getLat(), geocodeInfo.getLng());
                        setResultToPersonalDetail();
                    }
                    else
                    {
                        setResultToPersonalDetail();
                    }
                    break;

                case 3: setResultToPersonalDetail(); break;

                default:
                    break;
            }
        }
    }

    private void setResultToPersonalDetail()
    {
        Intent intent = new Intent(OrderAddressActivity.this, PersonalDetailActivity.class);
        // The returned address is whatever the user typed, not the geocoder's formatted address.
        intent.putExtra("address", mAddressField.getText().toString());
        intent.putExtra("latLng", mLatLng);
        setResult(RESULT_OK, intent);
        finish();
    }



    @Override
    protected void onCloseClick() {
        // Finishes without calling setResult, so the caller gets the default cancelled result.
        finish();
    }

}
