/*
 * Supplies a header bar for activities built on it: onCreate sets the header layout, finds every
 * header view, then applies the theme colours and loads the header image. Subclasses place their
 * own screen into the container with addActivityLayout and get header buttons through getters that
 * also resize them in dp. An HTTP connection and a JSON parser are created on first use and then
 * reused for the life of the activity.
 */
package com.belvinor.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

public class BaseHeaderActivity extends FragmentActivity {

	private RelativeLayout mainLayout;
	private RelativeLayout headerLayout;
	private LinearLayout headerTitleLayout;
	private FrameLayout  headerTitleImageLayout;
	
	private View headerBG;
	private ImageView headerImage;
	private TextView headerTitle;
	private TextView headerSubTitle;
	private TextView  headerCartBadge;
	private ImageButton headerRightBtn1, headerRightBtn2, headerRightBtn3, headerRightBtn4;
	private ImageButton headerLeftBtn1, headerLeftBtn2, headerLeftBtn3;
	/**
	 * Each instance's own slide button, set in initViews.
	 */
	public ImageButton headerLeftSlideBtn;
	/**
	 * Container that addActivityLayout fills; it is null until onCreate has run.
	 */
	public  FrameLayout mViewContainer;
	
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(ALCUtils.getResourceId("layout", "activity_base_header"));
		initViews();
	}

	private void initViews() {
		// Views are looked up by resource name; if a named view is absent from this layout,
		// findViewById returns null and the later calls on it fail.
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "root_layout"));
		mViewContainer = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "view_containter"));
		headerLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		headerBG = findViewById(ALCUtils.getResourceId("id", "header_bg"));
		headerTitleLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_title_layout"));
		headerTitleImageLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "title_image_layout"));
		headerTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_text"));
		headerSubTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_sub_title"));
		headerImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "header_img"));
		headerCartBadge = (TextView) findViewById(ALCUtils.getResourceId("id", "cart_badge"));

		headerRightBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right1"));
		headerRightBtn2 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right2"));
		headerRightBtn3 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right3"));
		headerRightBtn4 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right4"));
		headerLeftBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left1"));
		headerLeftBtn2 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left2"));
		headerLeftBtn3 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left3"));
		headerLeftSlideBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left_slider"));
	
		applyThemeToViews();
	}

	private void applyThemeToViews() {
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		((GradientDrawable)headerBG.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
		
		String headerImageName = GlobalVariables.getInstance().getHeaderImageName();
		headerImage.setTag(headerImageName);
		
		// Once loading completes, the bitmap is also stored in GlobalVariables.
		ImageLoader.getInstance().DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(), this, headerImage, headerImageName, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				GlobalVariables.getInstance().setHeaderBitmap(loadedImage);
			}
		});
	}

	public void showHeaderView(boolean value) {
		headerLayout.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void showHeaderTitleImage(boolean value) {
		headerTitleImageLayout.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * The header image and the title layout are exclusive: one is shown and the other hidden.
	 */
	public void showHeaderImage(boolean value) {
		if (value) {
			headerImage.setVisibility(View.VISIBLE);
			headerTitleLayout.setVisibility(View.GONE);
		} else {
			headerImage.setVisibility(View.GONE);
			headerTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getHeaderImage() {
		return this.headerImage;
	}

	public void setHeaderTitle(String text) {
		this.headerTitle.setText(text);
	}

	public TextView getHeaderTitle() {
		return this.headerTitle;
	}
	
	public void setHeaderSubTitle(String text){
		// Makes the subtitle visible on each call; nothing in this class hides it again.
		headerSubTitle.setVisibility(View.VISIBLE);
		headerSubTitle.setText(text);
	}

	/**
	 * Width and height are in dp, converted through ALCUtils.valueToDp before being applied, as in
	 * the other button getters.
	 */
	public ImageButton getHeaderLeftBtn1(int width, int height) {
		setRequiredLayoutParams(width,height, headerLeftBtn1);
		return headerLeftBtn1;
	}

	public ImageButton getHeaderLeftBtn2(int width, int height) {
		setRequiredLayoutParams(width,height, headerLeftBtn2);
		return headerLeftBtn2;
	}

	public ImageButton getHeaderLeftBtn3(int width, int height) {
		setRequiredLayoutParams(width,height, headerLeftBtn3);
		return headerLeftBtn3;
	}
	
	public ImageButton getHeaderRightBtn1(int width , int height) {
		// Unlike the other button getters, this casts to FrameLayout params, so btn_right1's
		// parent must be a FrameLayout or ClassCastException is thrown.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerRightBtn1.getLayoutParams();		
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);
		headerRightBtn1.setLayoutParams(params);		
		return headerRightBtn1;
	}

	public ImageButton getHeaderRightBtn2(int width, int height) {
		setRequiredLayoutParams(width, height, headerRightBtn2);
		return headerRightBtn2;
	}

	public ImageButton getHeaderRightBtn3(int width, int height) {
		setRequiredLayoutParams(width,height, headerRightBtn3);
		return headerRightBtn3;
	}

	public ImageButton getHeaderRightBtn4(int width, int height) {
		setRequiredLayoutParams(width,height, headerRightBtn4);
		return headerRightBtn4;
	}
	
	private void setRequiredLayoutParams(int width, int height, View v){
		// Assumes the view's parent is a LinearLayout, since the cast fails otherwise; the params
		// are changed in place and set again so the view is laid out anew.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();		
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);
		v.setLayoutParams(params);		
	}

	public ImageButton getHeaderRightSmallButton(){
		return null;
	}
	
	public TextView getHeaderCartBadge(){
		return headerCartBadge;
	}
	
	public View getHeaderLayout(){
		return headerLayout;
	}

	protected void addActivityLayout(String resourceLayoutName) {
		// Needs mViewContainer, so it works only after this class's onCreate; the inflated view is
		// appended to the container.
		mViewContainer.addView(getLayoutInflater().inflate(ALCUtils.getResourceId("layout",resourceLayoutName), null));
	}
	
	protected void showToastMessage(int id){
		AlertUtils.showToast(this,id);
	}
	
	protected void showToastMessage(String message){
		AlertUtils.showToast(this,message);
	}
	
	protected HttpConnection getHttpConnection() {
		// Built on first use and then reused, so every request from the activity shares one
		// connection and whatever handler was last set on it.
		if(mHttpConnection == null){
			mHttpConnection = new HttpConnection(this);			
		}
		
		return mHttpConnection;
	}
	
	protected JSONResponseParseHandler getJSONResponseParseHandler(){
		// Created once per activity on first call, the same way as the connection.
		if(mJsonResponseParseHandler == null){
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);	
		}

		return mJsonResponseParseHandler; 
	}
}
