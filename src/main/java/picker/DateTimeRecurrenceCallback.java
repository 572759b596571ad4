package picker;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Date;

/**
 * Subclasses must handle both a confirmed selection and cancellation; the two format hooks are
 * optional overrides.
 */
public abstract class DateTimeRecurrenceCallback extends SublimeListenerAdapter {
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimePicker,
                                                 SelectedDate selectedDate,
                                                 int hourOfDay, int minute,
                                                 SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    /**
     * Formats the specified date.
     *
     * @param date The date that must be formatted.
     * @return A formatted date string, or {@code null}.
     */
    public CharSequence formatDate(Date date) {
        // The default supplies no custom text; override to return a formatted date.
        return null;
    }

    /**
     * Formats the selected date.
     *
     * @param dateStruct The date to format.
     * @return A formatted date string, or {@code null}.
     */
    public CharSequence formatHeader(SelectedDate dateStruct) {
        return null;
    }

    public abstract void onCancelled();
}
