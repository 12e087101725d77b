package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
    public DateTimePicker(Context context) { super(context); }
    public DateTimePicker(Context context, AttributeSet attrs) { super(context, attrs); }
    public long getDateTimeMillis() { return 0; }
    public void initDateTimePickers() { }
    public void setCalendarInstance(Calendar calendar) { }
    public void setIs24HourView(boolean flag) { }
}
