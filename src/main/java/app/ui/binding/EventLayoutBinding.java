/*
 * Gives typed access to the views of the event_layout layout. These are two kinds of number
 * picker, radio controls, an EditText, three ParameterView containers, and DaysPicker,
 * HoursPicker, MonthsPicker and WeekDayPicker views. inflate attaches the layout's views to a
 * required parent, and bind then looks up each ID under that parent in a fixed order. bind either
 * throws with the first missing ID's name or passes all found views to the private constructor.
 * The object keeps only its public fields and has no root accessor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.swan2.event.DaysPicker;
import de.veldadex.nfcconfigurator.swan2.event.HoursPicker;
import de.veldadex.nfcconfigurator.swan2.event.MonthsPicker;
import de.veldadex.nfcconfigurator.swan2.event.WeekDayPicker;
import de.veldadex.nfcconfigurator.tools.ParameterView;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class EventLayoutBinding {
  /**
   * eventPerHour uses the NumberPicker imported from com.shawnlin.numberpicker, while hourPicker
   * and minutePicker use the fully qualified platform android.widget.NumberPicker. The two classes
   * share a simple name, so changing the import or a qualifier changes which class a field holds.
   */
  @NonNull
  public final NumberPicker eventPerHour;

  @NonNull
  public final ParameterView eventPerHourLayout;

  @NonNull
  public final android.widget.NumberPicker hourPicker;

  @NonNull
  public final ParameterView hoursOfDayLayout;

  @NonNull
  public final HoursPicker hoursPicker;

  @NonNull
  public final ParameterView jitterParameter;

  @NonNull
  public final EditText jitterText;

  @NonNull
  public final android.widget.NumberPicker minutePicker;

  @NonNull
  public final DaysPicker monthBased;

  @NonNull
  public final RadioButton monthRadioButton;

  @NonNull
  public final MonthsPicker monthsPicker;

  /**
   * Bound to R.id.toggle; the field name differs from the ID name.
   */
  @NonNull
  public final RadioGroup toggleGroup;

  @NonNull
  public final WeekDayPicker weekBased;

  @NonNull
  public final RadioButton weekRadioButton;

  /**
   * Only bind calls this, and its arguments are positional. Fields of the same type, such as the
   * three ParameterViews or the two platform NumberPickers, can be swapped without a compile
   * error, so the order must match the call in bind.
   */
  private EventLayoutBinding(@NonNull View rootView, @NonNull NumberPicker eventPerHour,
      @NonNull ParameterView eventPerHourLayout,
      @NonNull android.widget.NumberPicker hourPicker, @NonNull ParameterView hoursOfDayLayout,
      @NonNull HoursPicker hoursPicker, @NonNull ParameterView jitterParameter,
      @NonNull EditText jitterText, @NonNull android.widget.NumberPicker minutePicker,
      @NonNull DaysPicker monthBased, @NonNull RadioButton monthRadioButton,
      @NonNull MonthsPicker monthsPicker, @NonNull RadioGroup toggleGroup,
      @NonNull WeekDayPicker weekBased, @NonNull RadioButton weekRadioButton) {
    this.eventPerHour = eventPerHour;
    this.eventPerHourLayout = eventPerHourLayout;
    this.hourPicker = hourPicker;
    this.hoursOfDayLayout = hoursOfDayLayout;
    this.hoursPicker = hoursPicker;
    this.jitterParameter = jitterParameter;
    this.jitterText = jitterText;
    this.minutePicker = minutePicker;
    this.monthBased = monthBased;
    this.monthRadioButton = monthRadioButton;
    this.monthsPicker = monthsPicker;
    this.toggleGroup = toggleGroup;
    this.weekBased = weekBased;
    this.weekRadioButton = weekRadioButton;
  }

  @NonNull
  public static EventLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that, on a break, it names the view that was not found.
    missingId: {
      id = R.id.event_per_hour;
      NumberPicker eventPerHour = ViewBindings.findChildViewById(rootView, id);
      if (eventPerHour == null) {
        break missingId;
      }

      id = R.id.event_per_hour_layout;
      ParameterView eventPerHourLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventPerHourLayout == null) {
        break missingId;
      }

      id = R.id.hour_picker;
      // If the view under hour_picker is not an android.widget.NumberPicker, the assignment throws
      // ClassCastException rather than taking the missing-view path.
      android.widget.NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.hours_of_day_layout;
      ParameterView hoursOfDayLayout = ViewBindings.findChildViewById(rootView, id);
      if (hoursOfDayLayout == null) {
        break missingId;
      }

      id = R.id.hours_picker;
      HoursPicker hoursPicker = ViewBindings.findChildViewById(rootView, id);
      if (hoursPicker == null) {
        break missingId;
      }

      id = R.id.jitter_parameter;
      ParameterView jitterParameter = ViewBindings.findChildViewById(rootView, id);
      if (jitterParameter == null) {
        break missingId;
      }

      id = R.id.jitter_text;
      EditText jitterText = ViewBindings.findChildViewById(rootView, id);
      if (jitterText == null) {
        break missingId;
      }

      id = R.id.minute_picker;
      android.widget.NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.month_based;
      DaysPicker monthBased = ViewBindings.findChildViewById(rootView, id);
      if (monthBased == null) {
        break missingId;
      }

      id = R.id.month_radio_button;
      RadioButton monthRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (monthRadioButton == null) {
        break missingId;
      }

      id = R.id.months_picker;
      MonthsPicker monthsPicker = ViewBindings.findChildViewById(rootView, id);
      if (monthsPicker == null) {
        break missingId;
      }

      id = R.id.toggle;
      RadioGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = R.id.week_based;
      WeekDayPicker weekBased = ViewBindings.findChildViewById(rootView, id);
      if (weekBased == null) {
        break missingId;
      }

      id = R.id.week_radio_button;
      RadioButton weekRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (weekRadioButton == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view.
      return new EventLayoutBinding(rootView, eventPerHour, eventPerHourLayout, hourPicker,
          hoursOfDayLayout, hoursPicker, jitterParameter, jitterText, minutePicker, monthBased,
          monthRadioButton, monthsPicker, toggleGroup, weekBased, weekRadioButton);
    }
    // Example: if jitter_text is absent, id still holds R.id.jitter_text, and its resource name is
    // appended to the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static EventLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // Attaches the inflated views to parent. bind then searches parent, so this attach must happen
    // first for the lookups to find anything.
    inflater.inflate(R.layout.event_layout, parent);
    return bind(parent);
  }

}
