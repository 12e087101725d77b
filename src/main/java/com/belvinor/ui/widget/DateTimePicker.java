package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker, set from a Calendar and read back as one time in milliseconds.
 */
@SuppressWarnings("deprecation")
public class DateTimePicker extends LinearLayout {

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private Calendar mCalendar = Calendar.getInstance();

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDatePicker = new DatePicker(context);
		mTimePicker = new TimePicker(context);
		addView(mDatePicker);
		addView(mTimePicker);
	}

	public void setCalendarInstance(Calendar calendar) {
		mCalendar = calendar;
	}

	public void initDateTimePickers() {
		mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}

	public long getDateTimeMillis() {
		Calendar calendar = (Calendar) mCalendar.clone();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
		return calendar.getTimeInMillis();
	}
}
