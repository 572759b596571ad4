/*
 * Stand-in for com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker
 * (SublimePicker 2.1.x is not served to this build): only its RecurrenceOption type; the
 * SublimePicker stand-in has no recurrence picker and always reports DOES_NOT_REPEAT.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {
    public enum RecurrenceOption {
        /**
         * The real enum also has DAILY, WEEKLY, MONTHLY, YEARLY and CUSTOM.
         */
        DOES_NOT_REPEAT
    }
}
