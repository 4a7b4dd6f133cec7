/*
 * Title-less dialog that hosts a DateTimePicker and hands the chosen date and time to a listener
 * when the set button is pressed, then closes. Cancel closes it without calling the listener.
 */
package com.alvirix.apps.android.utilities.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alvirix.apps.android.R;

import java.util.Calendar;

public class DateTimePickerDialog extends Dialog {
    private DateTimeListener dateTimeListener;

    public DateTimePickerDialog(Context context, boolean is24HrView, DateTimeListener
            dateTimeListener) {
        super(context);

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.dateTimeListener = dateTimeListener;
        setContentView(R.layout.dialog_date_time_picker);

        final DateTimePicker mDateTimePicker = this.findViewById(R.id.DateTimePicker);
        mDateTimePicker.setIs24hrView(is24HrView);

        Button setButton = this.findViewById(R.id.SetDateTime);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                int year = mDateTimePicker.get(Calendar.YEAR);
                // Calendar months count from 0, so March is read as 2 and reported as 3.
                int month = mDateTimePicker.get(Calendar.MONTH) + 1;
                int day = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
                // In 12-hour mode Calendar.HOUR gives 0 to 11, so 3:15 PM yields hour 3 with amPm
                // 1 (PM), and noon yields hour 0.
                int hour = is24HrView ? mDateTimePicker.get(Calendar.HOUR_OF_DAY) : mDateTimePicker
                        .get(Calendar.HOUR);
                int minute = mDateTimePicker.get(Calendar.MINUTE);
                // The value -1 marks that no AM/PM applies in 24-hour mode.
                int amPm = is24HrView ? -1 : mDateTimePicker.get(Calendar.AM_PM);
                DateTimePickerDialog.this.dateTimeListener.onDateTimeSelected(year, month, day,
                        hour, minute, amPm);
                dismiss();
            }
        });

        Button cancelButton = findViewById(R.id.CancelDialog);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateTimePickerDialog.this.cancel();
            }
        });
    }

    public interface DateTimeListener {
        /**
         * month runs from 1 to 12. hour and amPm follow the dialog's 24-hour setting as described
         * in the click handler.
         */
        void onDateTimeSelected(int year, int month, int day, int hour, int minute, int amPm);
    }
}
