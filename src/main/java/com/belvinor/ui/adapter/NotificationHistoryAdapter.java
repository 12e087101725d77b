package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;

import com.belvinor.parse.Notification;
import com.belvinor.util.DateUtils;

import java.util.List;

/**
 * Rows of the notification history: the message and its date.
 */
public class NotificationHistoryAdapter extends TextRowsAdapter<Notification> {

	public NotificationHistoryAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity, "notification_history_row", "notification_message", "notification_date");
	}

	public void setListData(List<Notification> notificationList) {
		setList(notificationList);
	}

	@Override
	String[] getTexts(Notification notification) {
		return new String[] { notification.getMessage(),
				DateUtils.systemFormatDateTime(notification.getDate(), "yyyy-MM-dd HH:mm:ss") };
	}
}
