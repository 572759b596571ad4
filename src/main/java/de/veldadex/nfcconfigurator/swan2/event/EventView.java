/*
 * Edits one CalendarSchedule through a composite form with these inputs: jitter text, start hour
 * and minute pickers, an events-per-hour picker, and child pickers for days of month, weeks and
 * weekdays, months and hours of day. setEvent pushes a schedule into the widgets, getEventfromGUI
 * reads them back into a new CalendarSchedule, and notifyDataChanged hands that rebuilt schedule
 * to the one registered OnDataChangedListener. User-change hooks are attached and detached only
 * through setListenersEnabled; the radio group listener is the one exception and is wired at
 * construction. Day-of-month selection and week/weekday selection are kept mutually exclusive:
 * picking in one clears the other while that other's listener is detached.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.binding.EventLayoutBinding;

import de.veldadex.nfcconfigurator.tools.ParameterView;

import device.config.CalendarSchedule;

import java.util.EnumSet;

public class EventView extends LinearLayout {

    public EditText jitterEdit;
    public ParameterView jitterParam;

    private ParameterView intervalView;
    private ParameterView repeatView;

    private com.shawnlin.numberpicker.NumberPicker intervalPicker;
    private DaysPicker daysPicker;
    private WeekDayPicker weekDayPicker;
    private MonthsPicker monthsPicker;
    private HoursPicker hoursPicker;

    private RadioButton weekRadio;
    private RadioButton daysRadio;

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private RadioGroup repeatModeGroup;

    /**
     * Single receiver of rebuilt schedules; while it is null, notifyDataChanged skips reading the
     * widgets and nothing is reported.
     */
    private EventView.OnDataChangedListener dataChangedListener;

    public interface OnDataChangedListener {
        void onEventChanged(CalendarSchedule event);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without the inflater service nothing is inflated and every widget field below stays
        // null.
        if (li == null) return;

        // inflate layout
        EventLayoutBinding binding = EventLayoutBinding.inflate(LayoutInflater.from(context), this);
        this.repeatModeGroup = binding.toggleGroup;
        this.daysRadio = binding.weekRadioButton;
        this.weekRadio = binding.monthRadioButton;
        this.jitterEdit = binding.jitterText;
        this.jitterParam = binding.jitterParameter;
        this.hourPicker = binding.hourPicker;
        this.minutePicker = binding.minutePicker;
        this.daysPicker = binding.monthBased;
        this.weekDayPicker = binding.weekBased;
        this.monthsPicker = binding.monthsPicker;
        this.hoursPicker = binding.hoursPicker;
        this.repeatView = binding.hoursOfDayLayout;
        this.intervalPicker = binding.eventPerHour;
        this.intervalView = binding.eventPerHourLayout;
        // Start time ranges are 0..23 for hours and 0..59 for minutes.
        this.hourPicker.setMaxValue(23);
        this.hourPicker.setMinValue(0);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        // Only the mode radio group is wired here; every other change hook waits for
        // setListenersEnabled(true).
        repeatModeGroup.setOnCheckedChangeListener((radioGroup, id) -> onRepeatModeChanged(radioGroup, id));


    }

    /**
     * newValue is the new value. More than one event per hour pins the start minute to 0 and locks
     * it, e.g. going from 1 to 4 turns minute 35 into 0. A value of 1 or less unlocks it and keeps
     * the current minute.
     */
    private void onIntervalChanged(com.shawnlin.numberpicker.NumberPicker picker, int oldValue, int newValue) {
        if (newValue > 1) {
            minutePicker.setEnabled(false);
            minutePicker.setValue(0);
        } else {
            minutePicker.setEnabled(true);
        }
        notifyDataChanged();
        // If jitterEdit had focus, this takes it away, which fires focusListener and sends a second
        // notification.
        if (getRootView() != null)
            getRootView().requestFocus();
    }

    /**
     * Requesting root focus first can pull focus off jitterEdit and fire focusListener's own
     * notification; the call below then reports the schedule that includes the new months.
     */
    private void onMonthsChanged(EnumSet months) {
        if (getRootView() != null)
            getRootView().requestFocus();
        notifyDataChanged();
    }

    private void onHoursChanged(EnumSet hours) {
        // Any selected hour of day resets the start hour to 0 and locks it; with no hours selected
        // it is unlocked but keeps its value, e.g. toggling hour 8 on turns a start hour of 14
        // into 0.
        if (hours.size() != 0) hourPicker.setValue(0);
        hourPicker.setEnabled(hours.size() == 0);
        if (getRootView() != null)
            getRootView().requestFocus();
        notifyDataChanged();
    }

    private void onRepeatModeChanged(RadioGroup radioGroup, int id){
        // Only visibility changes: selections in the hidden picker stay as they are and nothing is
        // notified. Checking weekRadio hides daysPicker, checking daysRadio hides weekDayPicker,
        // and any other id, such as -1 on a cleared group, shows both.
        daysPicker.setVisibility(id == weekRadio.getId() ? GONE : VISIBLE);
        weekDayPicker.setVisibility(id == daysRadio.getId() ? GONE : VISIBLE);
    }

    /**
     * Shared by the hour and minute pickers through hourChangeListener.
     */
    private void onHourValueChanged(NumberPicker picker, int oldValue, int newValue) {
        notifyDataChanged();
        if (getRootView() != null)
            getRootView().requestFocus();
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        notifyDataChanged();
    }

    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            notifyDataChanged();
        }
        // Returning false leaves the key to the EditText's normal handling; BACK or ENTER only
        // adds a notification.
        return false;
    }

    private void onDaysChanged(EnumSet days) {
        if (getRootView() != null)
            getRootView().requestFocus();
        // Notifying before the weekday picker is cleared still reports the right schedule, because
        // getEventfromGUI ignores week and weekday toggles whenever any day of month is selected.
        notifyDataChanged();
        // The listener is detached while clearing; otherwise each unchecked toggle would reach
        // weekDayListener, which clears daysPicker and would erase the day just chosen.
        weekDayPicker.setOnChangeLister(null);
        weekDayPicker.clearSelection();
        weekDayPicker.setOnChangeLister(weekDayListener);
    }

    /**
     * Mirror of onDaysChanged: any week or weekday change empties daysPicker with daysListener
     * detached. Here the notification must come after the clear, since a non-empty daysPicker
     * would make getEventfromGUI report days of month instead of the new weeks and weekdays.
     */
    WeekDayPicker.OnWeekDayChangedListener weekDayListener = new WeekDayPicker.OnWeekDayChangedListener() {
        @Override
        public void onDaysChanged(EnumSet<CalendarSchedule.DayOfWeek> days) {
            if (getRootView() != null)
                getRootView().requestFocus();
            daysPicker.setOnChangeLister(null);
            daysPicker.clearSelection();
            daysPicker.setOnChangeLister(daysListener);
            notifyDataChanged();
        }

        @Override
        public void onWeeksChanged(EnumSet<CalendarSchedule.WeekOfMonth> weeks) {
            if (getRootView() != null)
                getRootView().requestFocus();
            daysPicker.setOnChangeLister(null);
            daysPicker.clearSelection();
            daysPicker.setOnChangeLister(daysListener);
            notifyDataChanged();
        }
    };

    DaysPicker.DaysChangeListener daysListener = set -> onDaysChanged(set);

    final NumberPicker.OnValueChangeListener hourChangeListener = (picker, oldValue, newValue) -> onHourValueChanged(picker, oldValue, newValue);

    /**
     * Kept as a field so setListenersEnabled attaches the same instance each time.
     */
    private final View.OnFocusChangeListener focusListener = (v, hasFocus) -> onFocusChanged(v, hasFocus);

    /**
     * Held as a field because removeTextChangedListener removes only the exact instance that was
     * added. Every keystroke reports, so one jitter edit can notify several times together with
     * the focus and key hooks.
     */
    private final TextWatcher jitterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyDataChanged();
        }
    };

    private final View.OnKeyListener keyListener = (v, keyCode, event) -> onKeyPressed(v, keyCode, event);

    /**
     * Builds a new schedule on every call. Jitter comes from the text: empty, non-numeric or
     * out-of-int-range text gives 0, e.g. "", "5a" or "99999999999" all give 0, while "15" gives
     * 15.
     */
    public CalendarSchedule getEventfromGUI() {
        CalendarSchedule event = new CalendarSchedule();
        String jitterText = jitterEdit.getText().toString();
        int jitter = 0;
        if (jitterText.length() != 0) {
            try {
                jitter = Integer.parseInt(jitterText);
            } catch (NumberFormatException e) {
            }
        }
        event.setJitter(jitter);
        // Days of month take precedence: when any is selected, weeks and weekdays are not written
        // to the schedule even if toggles are checked.
        if (daysPicker.getSelectedDays().size() != 0) {
            event.setDaysOfMonth(daysPicker.getSelectedDays());
        }
        else {
            event.setWeeksOfMonth(weekDayPicker.getSelectedweeks());
            event.setDaysOfWeek(weekDayPicker.getSelectedDays());
        }
        event.setMonthsOfYear(monthsPicker.getSelectedMonths());
        event.setHoursOfDay(hoursPicker.getSelectedHours());
        event.setStartHour(hourPicker.getValue());
        event.setStartMinute(minutePicker.getValue());
        try {
            event.setPerHour(intervalPicker.getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            event.setPerHour(1);
        }
        return event;
    }


    /**
     * Calls should alternate true and false: each true call adds jitterTextWatcher once more to
     * the field's watcher list, while the setter-based hooks simply replace the previous one.
     */
    public void setListenersEnabled(boolean enabled) {
        jitterEdit.setOnFocusChangeListener(enabled ? focusListener : null);
        if (enabled)
            jitterEdit.addTextChangedListener(jitterTextWatcher);
        else
            jitterEdit.removeTextChangedListener(jitterTextWatcher);
        jitterEdit.setOnKeyListener(enabled ? keyListener : null);

        intervalPicker.setOnValueChangedListener(enabled ? (picker, oldVal, newVal) -> onIntervalChanged(picker, oldVal, newVal) : null);
        daysPicker.setOnChangeLister(enabled ? daysListener : null);
        weekDayPicker.setOnChangeLister(enabled ? weekDayListener : null);
        monthsPicker.setOnChangeLister(enabled ? set -> onMonthsChanged(set) : null);
        hoursPicker.setOnChangeLister(enabled ? set -> onHoursChanged(set) : null);

        minutePicker.setOnValueChangedListener(enabled ? hourChangeListener : null);
        hourPicker.setOnValueChangedListener(enabled ? hourChangeListener : null);
    }

    /**
     * Turning repeat off resets to a single event: jitter "0", one per hour, no hours of day, and
     * both start-time pickers unlocked, then hides the interval and hour rows. With listeners
     * attached, setText and setAll report their interim states; the final call reports the
     * finished reset.
     */
    public void setRepeatEnabled(boolean enabled) {
        daysPicker.setEveryDayVisible(enabled);
        if (enabled) {
            intervalView.setVisibility(VISIBLE);
            repeatView.setVisibility(VISIBLE);
        } else {
            jitterEdit.setText("0");
            minutePicker.setEnabled(true);
            hourPicker.setEnabled(true);
            intervalPicker.setValue(1);
            intervalView.setVisibility(GONE);
            repeatView.setVisibility(GONE);
            hoursPicker.setAll(false);
        }
        notifyDataChanged();
    }

    /**
     * Week mode is chosen only when both weeks and weekdays are non-empty; e.g. weeks {FIRST} with
     * no weekdays falls into day-of-month mode and those weeks are not shown. Toggles changed here
     * fire whatever listeners are attached at the time. The start hour is editable only with no
     * hours of day, and the minute only when perHour is exactly 1.
     */
    public void setEvent(CalendarSchedule event) {
        jitterEdit.setText(String.valueOf(event.getJitter()));
        if (event.getWeeksOfMonth().size() != 0 && event.getDaysOfWeek().size() != 0){
            repeatModeGroup.check(weekRadio.getId());
            daysPicker.setVisibility(GONE);
            // The hidden picker is emptied because getEventfromGUI checks days of month first and
            // would otherwise report them instead of the weeks and weekdays shown.
            daysPicker.clearSelection();
            weekDayPicker.setVisibility(VISIBLE);
            weekDayPicker.setSelection(event.getWeeksOfMonth(), event.getDaysOfWeek());
        } else {
            repeatModeGroup.check(daysRadio.getId());
            daysPicker.setVisibility(VISIBLE);
            weekDayPicker.setVisibility(GONE);
            // Emptied so that a later read with no day of month selected does not pick up leftover
            // week or weekday toggles.
            weekDayPicker.clearSelection();
            daysPicker.setSelectedDays(event.getDaysOfMonth());
        }
        monthsPicker.setSelectedMonths(event.getMonthsOfYear());
        hoursPicker.setSelectedHours(event.getHoursOfDay());
        hourPicker.setValue(event.getStartHour());
        minutePicker.setValue(event.getStartMinute());
        hourPicker.setEnabled(event.getHoursOfDay().size() == 0);
        minutePicker.setEnabled(event.getPerHour() == 1);
        intervalPicker.setValue(event.getPerHour());
    }

    public void setDayError(String string) {
        weekDayPicker.setDayError(string);
    }

    public void setOnDataChanged(EventView.OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public void setWeekError(String string) {
        weekDayPicker.setWeekError(string);
    }

    /**
     * The listener always gets a complete, newly built schedule, never a description of what
     * changed.
     */
    private void notifyDataChanged() {
        if (dataChangedListener != null)
            dataChangedListener.onEventChanged(getEventfromGUI());
    }

    /**
     * False only when weeks are chosen without any weekday, e.g. weeks {SECOND} with no days gives
     * false; with no weeks selected it is true.
     */
    public boolean isWeekSelectionValid() {
        if (weekDayPicker.getSelectedweeks().size() == 0) return true;
        if (weekDayPicker.getSelectedDays().size() == 0) return false;
        return true;
    }

    /**
     * False only when weekdays are chosen with no week: no weeks and days {MONDAY} gives false,
     * while both empty or any week selected gives true.
     */
    public boolean isDaySelectionValid() {
        if (weekDayPicker.getSelectedweeks().size() != 0) return true;
        if (weekDayPicker.getSelectedDays().size() == 0) return true;
        return false;
    }
}
