/*
 * Shows twelve month toggles and converts between their checked states and an EnumSet of
 * CalendarSchedule.Month, working the same way as the hour picker. initButtons fills monthPairs
 * once; setSelectedMonths writes the toggles, getSelectedMonths reads them, and setOnChangeLister
 * makes every toggle report the full current selection to one listener.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.ui.binding.MonthsPickerBinding;

import device.config.CalendarSchedule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Twelve month toggles, each paired with its CalendarSchedule.Month value in monthPairs.
 */
public class MonthsPicker extends LinearLayout {

    public interface OnMonthsChangedListener{
        void onMonthsChanged(EnumSet<CalendarSchedule.Month> months);
    }

    /**
     * Ordered January to December by initButtons; the only link between toggles and enum values.
     */
    private final List<Pair<ToggleButton, CalendarSchedule.Month>> monthPairs = new ArrayList<>();

    public MonthsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons(context);
    }

    private void initButtons(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without the inflater service monthPairs stays empty, so reads give an empty set and
        // writes do nothing.
        if (li == null) return;
        MonthsPickerBinding binding = MonthsPickerBinding.inflate(LayoutInflater.from(context), this);
        monthPairs.add(Pair.create(binding.janToggle, CalendarSchedule.Month.JANUARY));
        monthPairs.add(Pair.create(binding.febToggle, CalendarSchedule.Month.FEBRUARY));
        monthPairs.add(Pair.create(binding.marToggle, CalendarSchedule.Month.MARCH));
        monthPairs.add(Pair.create(binding.aprToggle, CalendarSchedule.Month.APRIL));
        monthPairs.add(Pair.create(binding.mayToggle, CalendarSchedule.Month.MAY));
        monthPairs.add(Pair.create(binding.junToggle, CalendarSchedule.Month.JUNE));
        monthPairs.add(Pair.create(binding.julToggle, CalendarSchedule.Month.JULY));
        monthPairs.add(Pair.create(binding.augToggle, CalendarSchedule.Month.AUGUST));
        monthPairs.add(Pair.create(binding.sepToggle, CalendarSchedule.Month.SEPTEMBER));
        monthPairs.add(Pair.create(binding.octToggle, CalendarSchedule.Month.OCTOBER));
        monthPairs.add(Pair.create(binding.novToggle, CalendarSchedule.Month.NOVEMBER));
        monthPairs.add(Pair.create(binding.decToggle, CalendarSchedule.Month.DECEMBER));
    }

    /**
     * Ignores which month changed; reports the whole selection, e.g. checking MARCH with JANUARY
     * on reports {JANUARY, MARCH}.
     */
    private void notifyMonthsChanged(OnMonthsChangedListener changeListener, CompoundButton buttonView, boolean isChecked) {
        changeListener.onMonthsChanged(getSelectedMonths());
    }

    /**
     * Replaces rather than merges, so an empty set unchecks all twelve; each toggle that changes
     * fires any attached listener.
     */
    public void setSelectedMonths(EnumSet<CalendarSchedule.Month> months) {
        for (Pair<ToggleButton, CalendarSchedule.Month> pair : monthPairs) {
            pair.first.setChecked(months.contains(pair.second));
        }
    }

    /**
     * A fresh set on every call, independent of the toggles afterwards.
     */
    public EnumSet<CalendarSchedule.Month> getSelectedMonths() {
        EnumSet<CalendarSchedule.Month> selectedMonth = EnumSet.noneOf(CalendarSchedule.Month.class);
        for (Pair<ToggleButton, CalendarSchedule.Month> pair : monthPairs) {
            if (pair.first.isChecked()) {
                selectedMonth.add(pair.second);
            }
            else  {
                selectedMonth.remove(pair.second);
            }
        }
        return selectedMonth;
    }

    /**
     * Replaces the listener on every toggle; null detaches all twelve.
     */
    public void setOnChangeLister(OnMonthsChangedListener changeListener) {
        for (Pair<ToggleButton, CalendarSchedule.Month> pair : monthPairs) {
            ToggleButton button = pair.first;
            button.setOnCheckedChangeListener(changeListener != null ? (buttonView, isChecked) -> notifyMonthsChanged(changeListener, buttonView, isChecked) : null);
        }
    }
}
