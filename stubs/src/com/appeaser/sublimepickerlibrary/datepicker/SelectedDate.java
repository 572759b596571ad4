/*
 * Stand-in for com.appeaser.sublimepickerlibrary.datepicker.SelectedDate (SublimePicker 2.1.x is
 * not served to this build): the date the user picked (a single date, so start and end are one).
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
    /**
     * Holds one date only, while the real class also has an end date for ranges.
     */
    private final Calendar startDate;

    public SelectedDate(Calendar date) {
        this.startDate = date;
    }

    public Calendar getStartDate() {
        return startDate;
    }
}
