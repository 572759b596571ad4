/*
 * Stand-in for com.appeaser.sublimepickerlibrary.SublimePicker (SublimePicker 2.1.x is not served
 * to this build): a small date/time picker view built on Android's own DatePicker and TimePicker,
 * with OK and Cancel buttons. OK hands the picked date, hour and minute to the listener; Cancel
 * calls onCancelled. No recurrence picker. Only the members the app calls.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends FrameLayout {
    private DatePicker datePicker;
    private TimePicker timePicker;

    public SublimePicker(Context context) {
        super(context);
    }

    /**
     * Builds the pickers the options ask for and wires the buttons to the listener.
     */
    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        removeAllViews();
        Context context = getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        Calendar now = Calendar.getInstance();
        datePicker = null;
        timePicker = null;
        if ((options.getDisplayOptions() & SublimeOptions.ACTIVATE_DATE_PICKER) != 0) {
            datePicker = new DatePicker(context);
            // The maximum goes first so a minimum in the future is not clamped by the old maximum.
            if (options.getMaxDate() != Long.MIN_VALUE) datePicker.setMaxDate(options.getMaxDate());
            if (options.getMinDate() != Long.MIN_VALUE) datePicker.setMinDate(options.getMinDate());
            column.addView(datePicker);
        }
        if ((options.getDisplayOptions() & SublimeOptions.ACTIVATE_TIME_PICKER) != 0) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            // The time starts at the current hour and minute, and the 24-hour mode follows the
            // system setting, while the real picker can take both from SublimeOptions, which this
            // stub's options cannot hold.
            timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(now.get(Calendar.MINUTE));
            column.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> listener.onCancelled());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            if (datePicker != null)
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            int hour = timePicker != null ? timePicker.getHour() : picked.get(Calendar.HOUR_OF_DAY);
            int minute = timePicker != null ? timePicker.getMinute() : picked.get(Calendar.MINUTE);
            // Always reports DOES_NOT_REPEAT and a null rule, even when the options set
            // ACTIVATE_RECURRENCE_PICKER, for which the real picker shows its recurrence picker.
            listener.onDateTimeRecurrenceSet(this, new SelectedDate(picked), hour, minute,
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        column.addView(buttons);
        addView(column);
    }
}
