/*
 * A compound view holding one toggle per day of the month, a "last day" toggle and an "every day"
 * toggle. It reads and writes the selection as an `EnumSet` of `CalendarSchedule.DayOfMonth`. The
 * `dayToggles` pairs link each button to its enum value, and all other methods walk that list.
 * Checking "every day" checks and locks every day toggle. A compact mode hides all days except the
 * 1st, the 15th and the last. Once a listener is registered, each toggle change reports the whole
 * recomputed selection.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.ui.binding.DaysPickerBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import device.config.CalendarSchedule;

public class DaysPicker extends LinearLayout {
    /**
     * 32 pairs, kept in the order they are added in `initViews`.
     */
    private final List<Pair<ToggleButton, CalendarSchedule.DayOfMonth>> dayToggles = new ArrayList<>();
    private LinearLayout daysLayout;
    private ToggleButton everyDayToggle;

    public DaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        //<editor-fold defaultstate="collapsed" desc="day toggles">
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns before inflating if no inflater service is available, and then the fields stay
        // null.
        if (inflater == null) {
            return;
        }

        // Inflates the layout straight into this view.
        DaysPickerBinding binding = DaysPickerBinding.inflate(LayoutInflater.from(context), this);
        daysLayout = binding.expertDayOfMonthLayout;
        dayToggles.add(Pair.create(binding.oneToggle, CalendarSchedule.DayOfMonth.FIRST));
        dayToggles.add(Pair.create(binding.twoToggle, CalendarSchedule.DayOfMonth.SECOND));
        dayToggles.add(Pair.create(binding.threeToggle, CalendarSchedule.DayOfMonth.THIRD));
        dayToggles.add(Pair.create(binding.fourToggle, CalendarSchedule.DayOfMonth.FOURTH));
        dayToggles.add(Pair.create(binding.fiveToggle, CalendarSchedule.DayOfMonth.FIFTH));
        dayToggles.add(Pair.create(binding.sixToggle, CalendarSchedule.DayOfMonth.SIXTH));
        dayToggles.add(Pair.create(binding.sevenToggle, CalendarSchedule.DayOfMonth.SEVENTH));
        dayToggles.add(Pair.create(binding.eightToggle, CalendarSchedule.DayOfMonth.EIGHTH));
        dayToggles.add(Pair.create(binding.nineToggle, CalendarSchedule.DayOfMonth.NINTH));
        dayToggles.add(Pair.create(binding.tenToggle, CalendarSchedule.DayOfMonth.TENTH));
        dayToggles.add(Pair.create(binding.elevenToggle, CalendarSchedule.DayOfMonth.ELEVENTH));
        dayToggles.add(Pair.create(binding.twelveToggle, CalendarSchedule.DayOfMonth.TWELFTH));
        dayToggles.add(Pair.create(binding.thirteenToggle, CalendarSchedule.DayOfMonth.THIRTEENTH));
        dayToggles.add(Pair.create(binding.fourteenToggle, CalendarSchedule.DayOfMonth.FOURTEENTH));
        dayToggles.add(Pair.create(binding.fifteenToggle, CalendarSchedule.DayOfMonth.FIFTEENTH));
        dayToggles.add(Pair.create(binding.sixteenToggle, CalendarSchedule.DayOfMonth.SIXTEENTH));
        dayToggles.add(Pair.create(binding.seventeenToggle, CalendarSchedule.DayOfMonth.SEVENTEENTH));
        dayToggles.add(Pair.create(binding.eighteenToggle, CalendarSchedule.DayOfMonth.EIGHTTEENTH));
        dayToggles.add(Pair.create(binding.nineteenToggle, CalendarSchedule.DayOfMonth.NINETEENTH));
        dayToggles.add(Pair.create(binding.twentyToggle, CalendarSchedule.DayOfMonth.TWENTIETH));
        dayToggles.add(Pair.create(binding.twentyOneToggle, CalendarSchedule.DayOfMonth.TWENTY_FIRST));
        dayToggles.add(Pair.create(binding.twentyTwoToggle, CalendarSchedule.DayOfMonth.TWENTY_SECOND));
        dayToggles.add(Pair.create(binding.twentyThreeToggle, CalendarSchedule.DayOfMonth.TWENTY_THIRD));
        dayToggles.add(Pair.create(binding.twentyFourToggle, CalendarSchedule.DayOfMonth.TWENTY_FOURTH));
        dayToggles.add(Pair.create(binding.twentyFiveToggle, CalendarSchedule.DayOfMonth.TWENTY_FIFTH));
        dayToggles.add(Pair.create(binding.twentySixToggle, CalendarSchedule.DayOfMonth.TWENTY_SIXTH));
        dayToggles.add(Pair.create(binding.twentySevenToggle, CalendarSchedule.DayOfMonth.TWENTY_SEVENTH));
        dayToggles.add(Pair.create(binding.twentyEightToggle, CalendarSchedule.DayOfMonth.TWENTY_EIGHTH));
        dayToggles.add(Pair.create(binding.twentyNineToggle, CalendarSchedule.DayOfMonth.TWENTY_NINTH));
        dayToggles.add(Pair.create(binding.thirtyToggle, CalendarSchedule.DayOfMonth.THIRTIETH));
        dayToggles.add(Pair.create(binding.thirtyOneToggle, CalendarSchedule.DayOfMonth.THIRTY_FIRST));
        dayToggles.add(Pair.create(binding.lastToggle, CalendarSchedule.DayOfMonth.LAST_DAY_OF_MONTH));
        everyDayToggle = binding.allToggle;
        //</editor-fold>
    }

    /**
     * Ignores which button changed and reports the full selection again.
     */
    private void onDayToggled(DaysChangeListener listener, CompoundButton compoundButton, boolean isChecked) {
        listener.onSelectionChanged(getSelectedDays());
    }

    /**
     * Example: checking "every day" checks and disables all 32 toggles, and unchecking clears and
     * re-enables them. Each `setChecked` that changes a day can also fire that day's listener, so
     * the listener may be called many times before the final call.
     */
    private void onEveryDayToggled(DaysChangeListener listener, CompoundButton compoundButton,
                                   boolean isChecked) {
        for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> toggle : dayToggles) {
            toggle.first.setEnabled(!isChecked);
            toggle.first.setChecked(isChecked);
        }
        listener.onSelectionChanged(getSelectedDays());
    }

    /**
     * Leaves every day unchecked and editable, with "every day" off.
     */
    public void clearSelection() {
        for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> toggle : dayToggles) {
            toggle.first.setChecked(false);
            toggle.first.setEnabled(true);
            everyDayToggle.setChecked(false);
        }
    }

    /**
     * With `visible` false, only the 1st, the 15th and "last day" remain. Every other day is
     * hidden and unchecked, "every day" is hidden and unchecked, and the row becomes horizontal.
     */
    public void setEveryDayVisible(boolean visible) {
        if (visible) {
            everyDayToggle.setVisibility(VISIBLE);
        } else {
            everyDayToggle.setVisibility(GONE);
            everyDayToggle.setChecked(false);
        }
        for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> p : dayToggles) {
            // These three days stay visible in both modes.
            if (p.second == CalendarSchedule.DayOfMonth.LAST_DAY_OF_MONTH ||
                    p.second == CalendarSchedule.DayOfMonth.FIRST ||
                    p.second == CalendarSchedule.DayOfMonth.FIFTEENTH) {
                // skip this day
            } else if (visible) {
                p.first.setVisibility(VISIBLE);
                daysLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                p.first.setVisibility(GONE);
                daysLayout.setOrientation(LinearLayout.HORIZONTAL);
                p.first.setChecked(false);
            }
            if (visible) {
                // In full mode, days stay locked and checked while "every day" is on.
                p.first.setEnabled(!everyDayToggle.isChecked());
                if (everyDayToggle.isChecked()) {
                    p.first.setChecked(true);
                }
            } else {
                p.first.setEnabled(true);
            }
        }
    }

    public void setSelectedDays(EnumSet<CalendarSchedule.DayOfMonth> days) {
        // "Every day" is checked only when the set holds every enum value. Example: a full set
        // checks it, which checks and locks all days. A set of {`FIRST`} unchecks it, then only
        // the 1st is checked.
        everyDayToggle.setChecked(days.size() == CalendarSchedule.DayOfMonth.values().length);
        for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> p : dayToggles) {
            p.first.setChecked(days.contains(p.second));
        }
    }

    public EnumSet<CalendarSchedule.DayOfMonth> getSelectedDays() {
        EnumSet<CalendarSchedule.DayOfMonth> result = EnumSet.noneOf(CalendarSchedule.DayOfMonth.class);
        // When "every day" is on, all enum values are returned without reading the individual
        // toggles.
        if (everyDayToggle.isChecked()) {
            result.addAll(Arrays.asList(CalendarSchedule.DayOfMonth.values()));
        } else {
            for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> p : dayToggles) {
                if (p.first.isChecked()) {
                    result.add(p.second);
                } else {
                    result.remove(p.second);
                }
            }
        }
        return result;
    }

    /**
     * Passing null removes the listeners from all toggles.
     */
    public void setOnChangeLister(final DaysChangeListener changeListener) {
        for (Pair<ToggleButton, CalendarSchedule.DayOfMonth> p : dayToggles) {
            p.first.setOnCheckedChangeListener(changeListener == null ? null : (buttonView, isChecked) -> onDayToggled(changeListener, buttonView, isChecked));
        }
        everyDayToggle.setOnCheckedChangeListener(changeListener == null ? null : (buttonView, isChecked) -> onEveryDayToggled(changeListener, buttonView, isChecked));
    }

    /**
     * Gets the complete selection after each change, not just the difference.
     */
    public interface DaysChangeListener {
        void onSelectionChanged(EnumSet<CalendarSchedule.DayOfMonth> days);
    }
}
