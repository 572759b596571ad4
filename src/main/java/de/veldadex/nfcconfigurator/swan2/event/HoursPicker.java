/*
 * Shows 24 hour toggles and converts between their checked states and an EnumSet of
 * CalendarSchedule.HourOfDay. initButtons fills hourPairs once from the inflated binding; every
 * other method walks that list, so it is the only link between buttons and enum values.
 * setSelectedHours and setAll write the toggles, getSelectedHours reads them, and
 * setOnChangeLister makes every toggle report the full current selection to one listener.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.ui.binding.HoursPickerBinding;

import device.config.CalendarSchedule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One toggle per hour of the day, 24 in all. Each toggle is paired with its CalendarSchedule.HourOfDay value
 * in hourPairs.
 */
public class HoursPicker extends LinearLayout {

    /**
     * Index i holds the toggle for hour i, from 0 to 23; the order is fixed by initButtons.
     */
    private final List<Pair<ToggleButton, CalendarSchedule.HourOfDay>> hourPairs = new ArrayList<>();
    public interface OnHoursChangedListener {
        void onHoursChanged(EnumSet<CalendarSchedule.HourOfDay> hours);
    }

    public HoursPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons(context);
    }

    private void initButtons(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without the inflater service hourPairs stays empty: getSelectedHours returns an empty
        // set and the setters change nothing.
        if (li == null) return;
        HoursPickerBinding binding = HoursPickerBinding.inflate(LayoutInflater.from(context), this);
        hourPairs.add(Pair.create(binding.hour0Toggle, CalendarSchedule.HourOfDay.ZERO));
        hourPairs.add(Pair.create(binding.hour1Toggle, CalendarSchedule.HourOfDay.ONE));
        hourPairs.add(Pair.create(binding.hour2Toggle, CalendarSchedule.HourOfDay.TWO));
        hourPairs.add(Pair.create(binding.hour3Toggle, CalendarSchedule.HourOfDay.THREE));
        hourPairs.add(Pair.create(binding.hour4Toggle, CalendarSchedule.HourOfDay.FOUR));
        hourPairs.add(Pair.create(binding.hour5Toggle, CalendarSchedule.HourOfDay.FIVE));
        hourPairs.add(Pair.create(binding.hour6Toggle, CalendarSchedule.HourOfDay.SIX));
        hourPairs.add(Pair.create(binding.hour7Toggle, CalendarSchedule.HourOfDay.SEVEN));
        hourPairs.add(Pair.create(binding.hour8Toggle, CalendarSchedule.HourOfDay.EIGHT));
        hourPairs.add(Pair.create(binding.hour9Toggle, CalendarSchedule.HourOfDay.NINE));
        hourPairs.add(Pair.create(binding.hour10Toggle, CalendarSchedule.HourOfDay.TEN));
        hourPairs.add(Pair.create(binding.hour11Toggle, CalendarSchedule.HourOfDay.ELEVEN));
        hourPairs.add(Pair.create(binding.hour12Toggle, CalendarSchedule.HourOfDay.TWELVE));
        hourPairs.add(Pair.create(binding.hour13Toggle, CalendarSchedule.HourOfDay.THIRTEEN));
        hourPairs.add(Pair.create(binding.hour14Toggle, CalendarSchedule.HourOfDay.FOURTEEN));
        hourPairs.add(Pair.create(binding.hour15Toggle, CalendarSchedule.HourOfDay.FIFTEEN));
        hourPairs.add(Pair.create(binding.hour16Toggle, CalendarSchedule.HourOfDay.SIXTEEN));
        hourPairs.add(Pair.create(binding.hour17Toggle, CalendarSchedule.HourOfDay.SEVENTEEN));
        hourPairs.add(Pair.create(binding.hour18Toggle, CalendarSchedule.HourOfDay.EIGHTTEEN));
        hourPairs.add(Pair.create(binding.hour19Toggle, CalendarSchedule.HourOfDay.NINETEEN));
        hourPairs.add(Pair.create(binding.hour20Toggle, CalendarSchedule.HourOfDay.TWENTY));
        hourPairs.add(Pair.create(binding.hour21Toggle, CalendarSchedule.HourOfDay.TWENTYONE));
        hourPairs.add(Pair.create(binding.hour22Toggle, CalendarSchedule.HourOfDay.TWENTYTWO));
        hourPairs.add(Pair.create(binding.hour23Toggle, CalendarSchedule.HourOfDay.TWENTYTHREE));
    }

    /**
     * Which button changed and its new state are ignored; the whole selection is rebuilt from
     * every toggle, e.g. checking hour 6 while hour 5 is on reports {FIVE, SIX}.
     */
    private void notifyHoursChanged(OnHoursChangedListener changeListener, CompoundButton buttonView, boolean isChecked) {
        changeListener.onHoursChanged(getSelectedHours());
    }

    /**
     * Replaces the selection rather than merging: hours missing from the set are unchecked, so an
     * empty set clears all. Each toggle whose state actually changes fires its attached listener,
     * so one call can report several times.
     */
    public void setSelectedHours(EnumSet<CalendarSchedule.HourOfDay> hours) {
        for (Pair<ToggleButton, CalendarSchedule.HourOfDay> pair : hourPairs) {
            pair.first.setChecked(hours.contains(pair.second));
        }
    }

    /**
     * A fresh set is built on every call, so callers can keep or change it without affecting the
     * toggles.
     */
    public EnumSet<CalendarSchedule.HourOfDay> getSelectedHours() {
        EnumSet<CalendarSchedule.HourOfDay> selectedHours = EnumSet.noneOf(CalendarSchedule.HourOfDay.class);
        for (Pair<ToggleButton, CalendarSchedule.HourOfDay> pair : hourPairs) {
            if (pair.first.isChecked()) {
                selectedHours.add(pair.second);
            }
            else  {
                selectedHours.remove(pair.second);
            }
        }
        return selectedHours;
    }

    /**
     * With a listener attached, each toggle that changes reports separately; e.g. setAll(false)
     * with hours 1, 2 and 3 on reports three times, ending with an empty set.
     */
    public void setAll(boolean checked){
        for (Pair<ToggleButton, CalendarSchedule.HourOfDay> pair : hourPairs) {
            pair.first.setChecked(checked);
        }
    }

    /**
     * Each call replaces the listener on every toggle, so only one listener is active at a time;
     * null detaches it from all 24.
     */
    public void setOnChangeLister(OnHoursChangedListener changeListener) {
        for (Pair<ToggleButton, CalendarSchedule.HourOfDay> pair : hourPairs) {
            ToggleButton button = pair.first;
            button.setOnCheckedChangeListener(changeListener != null ? (buttonView, isChecked) -> notifyHoursChanged(changeListener, buttonView, isChecked) : null);
        }
    }

}
