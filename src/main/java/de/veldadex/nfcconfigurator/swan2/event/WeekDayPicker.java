/*
 * Holds two toggle groups, seven weekdays and five weeks of the month, plus two ParameterView
 * areas that show error text. Each group converts to its own EnumSet: clearSelection and
 * setSelection write both groups, while getSelectedDays and getSelectedweeks each read one.
 * setOnChangeLister gives both groups the same listener but routes week toggles to onWeeksChanged
 * and weekday toggles to onDaysChanged, each reporting the full set of only its own group.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import de.veldadex.nfcconfigurator.tools.ParameterView;

import app.ui.binding.WeekDaysBinding;

import device.config.CalendarSchedule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class WeekDayPicker extends LinearLayout {

    /**
     * Two callbacks let a listener tell which group changed; each receives that group's whole
     * current selection.
     */
    public interface OnWeekDayChangedListener{
        void onDaysChanged(EnumSet<CalendarSchedule.DayOfWeek> days);
        void onWeeksChanged(EnumSet<CalendarSchedule.WeekOfMonth> weeks);
    }

    /**
     * Ordered MONDAY to SUNDAY, and weekPairs below FIRST to FIFTH, as filled by initButtons.
     */
    private final List<Pair<ToggleButton, CalendarSchedule.DayOfWeek>> dayPairs = new ArrayList<>();
    private final List<Pair<ToggleButton, CalendarSchedule.WeekOfMonth>> weekPairs = new ArrayList<>();

    /**
     * Assigned only in initButtons, so both stay null when inflation is skipped.
     */
    ParameterView dayErrorView;
    ParameterView weekErrorView;

    public WeekDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons(context);
    }

    private void initButtons(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without the inflater service both pair lists stay empty and the error views stay null.
        if (li == null) return;
        WeekDaysBinding binding = WeekDaysBinding.inflate(LayoutInflater.from(context), this);
        dayPairs.add(Pair.create(binding.monday, CalendarSchedule.DayOfWeek.MONDAY));
        dayPairs.add(Pair.create(binding.tuesday, CalendarSchedule.DayOfWeek.TUESDAY));
        dayPairs.add(Pair.create(binding.wednesday, CalendarSchedule.DayOfWeek.WEDNESDAY));
        dayPairs.add(Pair.create(binding.thursday, CalendarSchedule.DayOfWeek.THURSDAY));
        dayPairs.add(Pair.create(binding.friday, CalendarSchedule.DayOfWeek.FRIDAY));
        dayPairs.add(Pair.create(binding.saturday, CalendarSchedule.DayOfWeek.SATURDAY));
        dayPairs.add(Pair.create(binding.sunday, CalendarSchedule.DayOfWeek.SUNDAY));
        weekPairs.add(Pair.create(binding.week1, CalendarSchedule.WeekOfMonth.FIRST));
        weekPairs.add(Pair.create(binding.week2, CalendarSchedule.WeekOfMonth.SECOND));
        weekPairs.add(Pair.create(binding.week3, CalendarSchedule.WeekOfMonth.THIRD));
        weekPairs.add(Pair.create(binding.week4, CalendarSchedule.WeekOfMonth.FOURTH));
        weekPairs.add(Pair.create(binding.week5, CalendarSchedule.WeekOfMonth.FIFTH));
        dayErrorView = binding.weekDayView;
        weekErrorView = binding.weekView;
    }

    /**
     * Both notify helpers ignore the changed button and its state and report the whole group's
     * selection instead.
     */
    private void notifyWeeksChanged(OnWeekDayChangedListener changeListener, CompoundButton buttonView, boolean isChecked) {
        changeListener.onWeeksChanged(getSelectedweeks());
    }

    private void notifyDaysChanged(OnWeekDayChangedListener changeListener, CompoundButton buttonView, boolean isChecked) {
        changeListener.onDaysChanged(getSelectedDays());
    }

    /**
     * With a listener attached, each checked toggle reports as it is unchecked, weekdays first and
     * then weeks, so the listener sees shrinking sets one at a time.
     */
    public void clearSelection(){
        for (Pair<ToggleButton, CalendarSchedule.DayOfWeek> pair : dayPairs) {
            pair.first.setChecked(false);
        }
        for (Pair<ToggleButton, CalendarSchedule.WeekOfMonth> pair : weekPairs) {
            pair.first.setChecked(false);
        }
    }

    /**
     * Replaces both selections rather than merging. Weekdays are written before weeks, so an
     * attached listener can see weekdays already updated while the weeks are still old.
     */
    public void setSelection(EnumSet<CalendarSchedule.WeekOfMonth> weeks, EnumSet<CalendarSchedule.DayOfWeek> days){
        for (Pair<ToggleButton, CalendarSchedule.DayOfWeek> pair : dayPairs) {
            pair.first.setChecked(days.contains(pair.second));
        }
        for (Pair<ToggleButton, CalendarSchedule.WeekOfMonth> pair : weekPairs) {
            pair.first.setChecked(weeks.contains(pair.second));
        }
    }

    /**
     * A fresh set on every call; getSelectedweeks works the same way for weeks.
     */
    public EnumSet<CalendarSchedule.DayOfWeek> getSelectedDays() {
        EnumSet<CalendarSchedule.DayOfWeek> selectedDays = EnumSet.noneOf(CalendarSchedule.DayOfWeek.class);
        for (Pair<ToggleButton, CalendarSchedule.DayOfWeek> pair : dayPairs) {
            if (pair.first.isChecked()) {
                selectedDays.add(pair.second);
            }
            else  {
                selectedDays.remove(pair.second);
            }
        }
        return selectedDays;
    }

    public EnumSet<CalendarSchedule.WeekOfMonth> getSelectedweeks() {
        EnumSet<CalendarSchedule.WeekOfMonth> selectedWeeks = EnumSet.noneOf(CalendarSchedule.WeekOfMonth.class);
        for (Pair<ToggleButton, CalendarSchedule.WeekOfMonth> pair : weekPairs) {
            if (pair.first.isChecked()) {
                selectedWeeks.add(pair.second);
            }
            else  {
                selectedWeeks.remove(pair.second);
            }
        }
        return selectedWeeks;
    }

    /**
     * Forwards the text to the weekday error area via setTitleError; setWeekError does the same
     * for the week area.
     */
    public void setDayError(String string) {
        dayErrorView.setTitleError(string);
    }

    /**
     * One listener serves both groups and replaces any earlier one on all twelve toggles; null
     * detaches it from every toggle.
     */
    public void setOnChangeLister(OnWeekDayChangedListener changeListener) {
        for (Pair<ToggleButton, CalendarSchedule.WeekOfMonth> pair : weekPairs) {
            ToggleButton button = pair.first;
            button.setOnCheckedChangeListener(changeListener != null ? (buttonView, isChecked) -> notifyWeeksChanged(changeListener, buttonView, isChecked) : null);
        }
        for (Pair<ToggleButton, CalendarSchedule.DayOfWeek> pair : dayPairs) {
            ToggleButton button = pair.first;
            button.setOnCheckedChangeListener(changeListener != null ? (buttonView, isChecked) -> notifyDaysChanged(changeListener, buttonView, isChecked) : null);
        }
    }

    public void setWeekError(String string) {
        weekErrorView.setTitleError(string);
    }
}
