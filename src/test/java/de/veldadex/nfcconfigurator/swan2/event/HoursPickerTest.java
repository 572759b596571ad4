/*
 * Checks the hours picker under Robolectric: its generated binding exposes 24 distinct hour
 * toggles, and a set of hours given to HoursPicker comes back unchanged.
 */
package de.veldadex.nfcconfigurator.swan2.event;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.ui.binding.HoursPickerBinding;

import device.config.CalendarSchedule;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoursPickerTest {

    @Test
    public void bindingFindsTwentyFourDistinctHourToggles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup parent = new LinearLayout(context);
        // The binding is inflated into a throwaway LinearLayout parent.
        HoursPickerBinding binding = HoursPickerBinding.inflate(LayoutInflater.from(context), parent);
        Set<ToggleButton> toggles = new HashSet<>();
        for (int hour = 0; hour < 24; hour++) {
            // Reflection reads the fields hour0Toggle to hour23Toggle; getField throws
            // NoSuchFieldException for a missing one, which fails the test.
            toggles.add((ToggleButton) HoursPickerBinding.class.getField("hour" + hour + "Toggle").get(binding));
        }
        // Views compare by identity, so the HashSet has 24 members only if every field holds a
        // different button.
        assertEquals(24, toggles.size());
    }

    @Test
    public void selectedHoursComeBackAsSet() {
        Context context = RuntimeEnvironment.getApplication();
        // A null AttributeSet builds the picker as code would, without layout attributes.
        HoursPicker picker = new HoursPicker(context, null);
        // The first, a middle and the last hour check both ends of the hour-to-toggle mapping.
        EnumSet<CalendarSchedule.HourOfDay> hours = EnumSet.of(CalendarSchedule.HourOfDay.ZERO,
                CalendarSchedule.HourOfDay.TWELVE, CalendarSchedule.HourOfDay.TWENTYTHREE);
        picker.setSelectedHours(hours);
        assertEquals(hours, picker.getSelectedHours());
    }
}
