/*
 * Composite view that inflates a date picker and a time picker into itself and keeps the chosen
 * moment in one Calendar. Both pickers report their changes back to this view. Each callback
 * writes only its own fields into that Calendar and keeps the others, so a date edit never
 * overwrites the time and a time edit never overwrites the date. Callers read the result one field
 * at a time through get, using Calendar field constants.
 */
package com.alvirix.apps.android.utilities.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.alvirix.apps.android.R;

import java.util.Calendar;

public class DateTimePicker extends RelativeLayout implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Holds the selected moment. It starts at the current time and is updated only by the two
     * change callbacks.
     */
    private Calendar mCalendar;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("ConstantConditions")

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.picker_date_time, this, true);

        mCalendar = Calendar.getInstance();

        datePicker = findViewById(R.id.date_picker);
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH), this);
        // The lower limit sits one second before now, so today stays selectable while earlier days
        // are blocked.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        timePicker = findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        mCalendar.set(year, month, day, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get
                (Calendar.MINUTE));
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    public int get(int timeScope) {
        return mCalendar.get(timeScope);
    }

    public void setIs24hrView(boolean is24HrView) {
        timePicker.setIs24HourView(is24HrView);
    }
}
