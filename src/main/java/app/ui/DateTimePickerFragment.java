/*
 * Dialog fragment hosting a SublimePicker limited to date and time. pickerMode chooses both the
 * range the picker offers and the rule isValidDate applies. When the user confirms, the callback
 * merges the chosen date with the hour and minute into one Calendar and checks it: an invalid
 * moment shows a toast and leaves the picker open, a valid one goes to the listener and closes the
 * fragment. Cancelling notifies the listener and closes it too.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import de.veldadex.nfcconfigurator.R;

import toast.ToastHelper;

import picker.DateTimeRecurrenceCallback;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimePickerFragment extends DialogFragment {
    private final Context context;
    private final DateTimePickerFragment.DateTimeSelectionListener listener;
    private final int pickerMode;
    /**
     * 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000.
     */
    private static final Long oneYearMillis = 31536000000L;
    private static final Long minDateMillis = 946684800000L;
    private static final Long maxDateMillis = 4102444800000L;

    public DateTimePickerFragment(Context context, int pickerMode, DateTimePickerFragment.DateTimeSelectionListener listener) {
        this.context = context;
        this.pickerMode = pickerMode;
        this.listener = listener;
    }

    private boolean isValidDate(Calendar selectedDate) {
        // mode 1: a moment within the coming year, mode 0: a date between 2000 and 2100
        if (this.pickerMode == 1) {
            // Seconds from now to the selection, with both bounds exclusive: two hours ahead gives
            // 7200 and passes, any past moment gives a negative value and fails.
            int timestampSeconds = (int) ((selectedDate.getTimeInMillis() - System.currentTimeMillis()) / 1000);
            return timestampSeconds > 0 && timestampSeconds < 60 * 60 * 24 * 365;
        } else if (this.pickerMode == 0) {
            // Both range ends are excluded.
            return selectedDate.getTimeInMillis() > minDateMillis && selectedDate.getTimeInMillis() < maxDateMillis;
        } else {
            // Any other mode accepts nothing, so every selection shows the invalid-date toast.
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DateTimeRecurrenceCallback cb = new DateTimeRecurrenceCallback() {
            @Override
            public void onCancelled() {

                listener.onCancelled();
                dismiss();
            }

            @Override
            public void onDateTimeRecurrenceSet(
                    SublimePicker sublimeMaterialPicker,
                    SelectedDate selectedDate,
                    int hourOfDay,
                    int minute,
                    SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                    String recurrenceRule) {
                Calendar cal = selectedDate.getStartDate();
                if (pickerMode == 0) {
                    // In mode 0 the calendar is switched to the device time zone before the hour
                    // and minute are applied, so they are read as local time.
                    cal.setTimeZone(TimeZone.getDefault());
                }
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                // Checked again here because the picker limits only the day: in mode 1 today's
                // date with a time earlier than now is offered but fails.
                if (!isValidDate(cal)) {
                    ToastHelper.makeText(context, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else {
                    listener.onDateTimeSelected(cal);
                    dismiss();
                }
            }
        };
        SublimePicker picker = new SublimePicker(context);
        SublimeOptions options = new SublimeOptions();

        if (pickerMode == 1) {
            // The range is computed when the view is created, so its upper bound is one year from
            // that moment.
            options.setDateRange(System.currentTimeMillis(), System.currentTimeMillis()+oneYearMillis);
        } else if (pickerMode == 0) {
            options.setDateRange(minDateMillis, maxDateMillis);
        }
        options.setShowRecurrence(false);
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER);

        picker.initializePicker(options, cb);
        return picker;
    }

    public interface DateTimeSelectionListener {
        void onDateTimeSelected(Calendar date);

        void onCancelled();
    }
}
