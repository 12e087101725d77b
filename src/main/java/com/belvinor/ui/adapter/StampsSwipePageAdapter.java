package com.belvinor.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.parse.Branch;
import com.belvinor.parse.StampInfo;
import com.belvinor.ui.StampsActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * One stamp card page per branch. A branch whose card has not arrived asks StampsActivity for it;
 * a card that failed offers a reload; a card shows the stamps collected of those needed, the offer
 * once it is earned, and its expiry.
 */
public class StampsSwipePageAdapter extends BaseAdapter {

	private final StampsActivity mActivity;
	private final ArrayList<Branch> mBranchList;

	public StampsSwipePageAdapter(StampsActivity activity, ArrayList<Branch> branchList) {
		mActivity = activity;
		mBranchList = branchList;
	}

	public int getCount() { return mBranchList.size(); }

	public Object getItem(int position) { return mBranchList.get(position); }

	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		View page = LayoutInflater.from(mActivity).inflate(ALCUtils.getResourceId("layout", "stamp_card_page"), parent, false);
		Branch branch = mBranchList.get(position);
		StampInfo stampInfo = branch.getStampInfo();

		TextView branchName = text(page, "stamp_branch_name", branch.getBranchName());
		branchName.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		branchName.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		View card = page.findViewById(ALCUtils.getResourceId("id", "stamp_card"));
		View reload = page.findViewById(ALCUtils.getResourceId("id", "btn_stamp_reload"));
		reload.setTag(Integer.valueOf(position));
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onStampReloadClick(v);
			}
		});

		if (stampInfo == null) {
			card.setVisibility(View.GONE);
			mActivity.hideLoadingView(false);
			mActivity.requestStampDataForRestaurantID(position);
			return page;
		}
		mActivity.hideLoadingView(true);
		if (!stampInfo.getSuccess()) {
			card.setVisibility(View.GONE);
			reload.setVisibility(View.VISIBLE);
			return page;
		}

		Date serverTime = mActivity.convertServerToLocalTimeZone(stampInfo.getServerTime());
		boolean isExpired = serverTime != null && mActivity.isStampExpired(stampInfo.getExpiryDate(), serverTime);
		text(page, "stamp_count", mActivity.getString(ALCUtils.getResourceId("string", "stamp_count"),
				stampInfo.getStampCollected(), stampInfo.getStampRequired()));
		text(page, "stamp_expiry", mActivity.getString(ALCUtils.getResourceId("string", isExpired ? "stamp_expired" : "stamp_valid_until"),
				stampInfo.getExpiryDate()));
		boolean showOffer = stampInfo.isValidForOffer() && !isExpired;
		text(page, "stamp_offer", stampInfo.getOffer()).setVisibility(showOffer ? View.VISIBLE : View.GONE);

		View getStamp = page.findViewById(ALCUtils.getResourceId("id", "btn_get_stamp"));
		getStamp.setVisibility(isExpired ? View.GONE : View.VISIBLE);
		getStamp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onGetStampClick();
			}
		});
		View reset = page.findViewById(ALCUtils.getResourceId("id", "btn_stamp_reset"));
		reset.setVisibility(showOffer ? View.VISIBLE : View.GONE);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onStampResetClick(v);
			}
		});
		return page;
	}

	private static TextView text(View page, String id, String text) {
		TextView textView = (TextView) page.findViewById(ALCUtils.getResourceId("id", id));
		textView.setText(text);
		return textView;
	}
}
