/*
 * Stand-in for com.appeaser.sublimepickerlibrary.helpers.SublimeOptions (SublimePicker 2.1.x is not
 * served to this build): which pickers to show and the selectable date range. Only the members the
 * app and the SublimePicker stand-in use.
 */
package com.appeaser.sublimepickerlibrary.helpers;

public class SublimeOptions {
    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;
    public static final int ACTIVATE_RECURRENCE_PICKER = 0x04;

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private long minDate = Long.MIN_VALUE;
    private long maxDate = Long.MIN_VALUE;

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    /** Turns the recurrence picker flag on or off (the SublimePicker stand-in shows no recurrence picker). */
    public SublimeOptions setShowRecurrence(boolean showRecurrence) {
        displayOptions = showRecurrence ? displayOptions | ACTIVATE_RECURRENCE_PICKER
                : displayOptions & ~ACTIVATE_RECURRENCE_PICKER;
        return this;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    /** Limits the date picker to the range from minDate to maxDate (milliseconds since epoch). */
    public SublimeOptions setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        return this;
    }

    public long getMinDate() {
        return minDate;
    }

    public long getMaxDate() {
        return maxDate;
    }
}
