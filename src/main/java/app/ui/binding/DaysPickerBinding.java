/*
 * Holds typed references to the views of the days_picker layout, so callers can reach them without
 * doing their own lookups. bind looks up a fixed list of IDs under a given view and stops at the
 * first one it cannot find, throwing with that ID's resource name. When every ID is found, it
 * passes the views to the private constructor, which keeps them in public final fields. inflate
 * adds the layout's views straight into a required parent and then binds against that parent.
 * There is no getRoot, so callers reach the layout through the parent they passed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class DaysPickerBinding {
  /**
   * The toggle fields are declared in alphabetical order of their names, not in numeric order. The
   * constructor's parameters and the argument list in bind follow the same order, and that shared
   * order is what pairs each found view with its field.
   */
  @NonNull
  public final ToggleButton allToggle;

  @NonNull
  public final ToggleButton eightToggle;

  @NonNull
  public final ToggleButton eighteenToggle;

  @NonNull
  public final ToggleButton elevenToggle;

  /**
   * Found under R.id.expertDayOfMonth and typed as LinearLayout. A view with that ID of another
   * class fails in bind with ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final LinearLayout expertDayOfMonthLayout;

  @NonNull
  public final ToggleButton fiveToggle;

  @NonNull
  public final ToggleButton fifteenToggle;

  @NonNull
  public final ToggleButton fourToggle;

  @NonNull
  public final ToggleButton fourteenToggle;

  @NonNull
  public final ToggleButton lastToggle;

  @NonNull
  public final ToggleButton nineToggle;

  @NonNull
  public final ToggleButton nineteenToggle;

  @NonNull
  public final ToggleButton oneToggle;

  @NonNull
  public final ToggleButton sevenToggle;

  @NonNull
  public final ToggleButton seventeenToggle;

  @NonNull
  public final ToggleButton sixToggle;

  @NonNull
  public final ToggleButton sixteenToggle;

  @NonNull
  public final ToggleButton tenToggle;

  @NonNull
  public final ToggleButton thirteenToggle;

  @NonNull
  public final ToggleButton thirtyOneToggle;

  @NonNull
  public final ToggleButton thirtyToggle;

  @NonNull
  public final ToggleButton threeToggle;

  @NonNull
  public final ToggleButton twelveToggle;

  @NonNull
  public final ToggleButton twentyEightToggle;

  @NonNull
  public final ToggleButton twentyFiveToggle;

  @NonNull
  public final ToggleButton twentyFourToggle;

  @NonNull
  public final ToggleButton twentyNineToggle;

  @NonNull
  public final ToggleButton twentyOneToggle;

  @NonNull
  public final ToggleButton twentySevenToggle;

  @NonNull
  public final ToggleButton twentySixToggle;

  @NonNull
  public final ToggleButton twentyThreeToggle;

  @NonNull
  public final ToggleButton twentyToggle;

  @NonNull
  public final ToggleButton twentyTwoToggle;

  @NonNull
  public final ToggleButton twoToggle;

  /**
   * Only bind calls this. Nearly every parameter is a ToggleButton, so swapped arguments still
   * compile; the order here must match both the call in bind and the field list.
   */
  private DaysPickerBinding(@NonNull View rootView, @NonNull ToggleButton allToggle,
                           @NonNull ToggleButton eightToggle, @NonNull ToggleButton eighteenToggle,
      @NonNull ToggleButton elevenToggle, @NonNull LinearLayout expertDayOfMonthLayout,
                           @NonNull ToggleButton fiveToggle, @NonNull ToggleButton fifteenToggle,
                           @NonNull ToggleButton fourToggle, @NonNull ToggleButton fourteenToggle,
      @NonNull ToggleButton lastToggle, @NonNull ParameterView monthDayLayout,
                           @NonNull ToggleButton nineToggle, @NonNull ToggleButton nineteenToggle,
                           @NonNull ToggleButton oneToggle, @NonNull ToggleButton sevenToggle
                              , @NonNull ToggleButton seventeenToggle,
      @NonNull ToggleButton sixToggle, @NonNull ToggleButton sixteenToggle,
      @NonNull ToggleButton tenToggle, @NonNull ToggleButton thirteenToggle,
                           @NonNull ToggleButton thirtyOneToggle, @NonNull ToggleButton thirtyToggle,
      @NonNull ToggleButton threeToggle, @NonNull ToggleButton twelveToggle,
                           @NonNull ToggleButton twentyEightToggle,
                              @NonNull ToggleButton twentyFiveToggle,
      @NonNull ToggleButton twentyFourToggle, @NonNull ToggleButton twentyNineToggle,
                           @NonNull ToggleButton twentyOneToggle,
                              @NonNull ToggleButton twentySevenToggle,
      @NonNull ToggleButton twentySixToggle,
      @NonNull ToggleButton twentyThreeToggle,
      @NonNull ToggleButton twentyToggle, @NonNull ToggleButton twentyTwoToggle,
      @NonNull ToggleButton twoToggle
      ) {
    // Each assignment stores a reference to the live view in the hierarchy, so changes made
    // through a field, such as setChecked, show on screen.
    this.allToggle = allToggle;
    this.eightToggle = eightToggle;
    this.eighteenToggle = eighteenToggle;
    this.elevenToggle = elevenToggle;
    this.expertDayOfMonthLayout = expertDayOfMonthLayout;
    this.fiveToggle = fiveToggle;
    this.fifteenToggle = fifteenToggle;
    this.fourToggle = fourToggle;
    this.fourteenToggle = fourteenToggle;
    this.lastToggle = lastToggle;
    this.nineToggle = nineToggle;
    this.nineteenToggle = nineteenToggle;
    this.oneToggle = oneToggle;
    this.sevenToggle = sevenToggle;
    this.seventeenToggle = seventeenToggle;
    this.sixToggle = sixToggle;
    this.sixteenToggle = sixteenToggle;
    this.tenToggle = tenToggle;
    this.thirteenToggle = thirteenToggle;
    this.thirtyOneToggle = thirtyOneToggle;
    this.thirtyToggle = thirtyToggle;
    this.threeToggle = threeToggle;
    this.twelveToggle = twelveToggle;
    this.twentyEightToggle = twentyEightToggle;
    this.twentyFiveToggle = twentyFiveToggle;
    this.twentyFourToggle = twentyFourToggle;
    this.twentyNineToggle = twentyNineToggle;
    this.twentyOneToggle = twentyOneToggle;
    this.twentySevenToggle = twentySevenToggle;
    this.twentySixToggle = twentySixToggle;
    this.twentyThreeToggle = twentyThreeToggle;
    this.twentyToggle = twentyToggle;
    this.twentyTwoToggle = twentyTwoToggle;
    this.twoToggle = twoToggle;
  }

  /**
   * Requires every listed ID to be found under rootView. The views are looked up one at a time in
   * the order below, and the first miss ends the search.
   */
  @NonNull
  public static DaysPickerBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block and reassigned before each lookup. When a lookup fails,
    // id still holds the ID that was missing, so the code after the block can name it.
    int id;
    // Every path out of this block is either the return at its end or a break that skips the
    // constructor and falls through to the exception below.
    missingId: {
      id = R.id.all_tog;
      // findChildViewById returns null when no view with that ID is found under rootView. The
      // result is cast to the declared variable type, so a view of the wrong class throws
      // ClassCastException here rather than taking the null path.
      ToggleButton allToggle = ViewBindings.findChildViewById(rootView, id);
      if (allToggle == null) {
        break missingId;
      }

      id = R.id.eight_tog;
      ToggleButton eightToggle = ViewBindings.findChildViewById(rootView, id);
      if (eightToggle == null) {
        break missingId;
      }

      id = R.id.eighteen_tog;
      ToggleButton eighteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (eighteenToggle == null) {
        break missingId;
      }

      id = R.id.eleven_tog;
      ToggleButton elevenToggle = ViewBindings.findChildViewById(rootView, id);
      if (elevenToggle == null) {
        break missingId;
      }

      // This ID names a container, not a toggle, but it is checked the same way, and a miss aborts
      // binding just as for the toggles.
      id = R.id.expertDayOfMonth;
      LinearLayout expertDayOfMonthLayout = ViewBindings.findChildViewById(rootView, id);
      if (expertDayOfMonthLayout == null) {
        break missingId;
      }

      id = R.id.five_tog;
      ToggleButton fiveToggle = ViewBindings.findChildViewById(rootView, id);
      if (fiveToggle == null) {
        break missingId;
      }

      id = R.id.fivteen_tog;
      ToggleButton fifteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (fifteenToggle == null) {
        break missingId;
      }

      id = R.id.four_tog;
      ToggleButton fourToggle = ViewBindings.findChildViewById(rootView, id);
      if (fourToggle == null) {
        break missingId;
      }

      id = R.id.fourteen_tog;
      ToggleButton fourteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (fourteenToggle == null) {
        break missingId;
      }

      id = R.id.last_tog;
      ToggleButton lastToggle = ViewBindings.findChildViewById(rootView, id);
      if (lastToggle == null) {
        break missingId;
      }

      // A ParameterView with this ID must exist under rootView or binding fails here, even though
      // the class offers no public field for it.
      id = R.id.month_day_layout;
      ParameterView monthDayLayout = ViewBindings.findChildViewById(rootView, id);
      if (monthDayLayout == null) {
        break missingId;
      }  id = R.id.nine_tog;
      ToggleButton nineToggle = ViewBindings.findChildViewById(rootView, id);
      if (nineToggle == null) {
        break missingId;
      }

      id = R.id.nineteen_tog;
      ToggleButton nineteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (nineteenToggle == null) {
        break missingId;
      }

      id = R.id.one_tog;
      ToggleButton oneToggle = ViewBindings.findChildViewById(rootView, id);
      if (oneToggle == null) {
        break missingId;
      }

      id = R.id.seven_tog;
      ToggleButton sevenToggle = ViewBindings.findChildViewById(rootView, id);
      if (sevenToggle == null) {
        break missingId;
      }

      id = R.id.seventeen_tog;
      ToggleButton seventeenToggle = ViewBindings.findChildViewById(rootView, id);
      if (seventeenToggle == null) {
        break missingId;
      }

      id = R.id.six_tog;
      ToggleButton sixToggle = ViewBindings.findChildViewById(rootView, id);
      if (sixToggle == null) {
        break missingId;
      }

      id = R.id.sixteen_tog;
      ToggleButton sixteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (sixteenToggle == null) {
        break missingId;
      }

      id = R.id.ten_tog;
      ToggleButton tenToggle = ViewBindings.findChildViewById(rootView, id);
      if (tenToggle == null) {
        break missingId;
      }

      id = R.id.thirteen_tog;
      ToggleButton thirteenToggle = ViewBindings.findChildViewById(rootView, id);
      if (thirteenToggle == null) {
        break missingId;
      }

      id = R.id.thirty_one_tog;
      ToggleButton thirtyOneToggle = ViewBindings.findChildViewById(rootView, id);
      if (thirtyOneToggle == null) {
        break missingId;
      }

      id = R.id.thirty_tog;
      ToggleButton thirtyToggle = ViewBindings.findChildViewById(rootView, id);
      if (thirtyToggle == null) {
        break missingId;
      }

      id = R.id.three_tog;
      ToggleButton threeToggle = ViewBindings.findChildViewById(rootView, id);
      if (threeToggle == null) {
        break missingId;
      }

      id = R.id.tweleve_tog;
      ToggleButton twelveToggle = ViewBindings.findChildViewById(rootView, id);
      if (twelveToggle == null) {
        break missingId;
      }

      id = R.id.twenty_eight_tog;
      ToggleButton twentyEightToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyEightToggle == null) {
        break missingId;
      }

      id = R.id.twenty_five_tog;
      ToggleButton twentyFiveToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyFiveToggle == null) {
        break missingId;
      }

      id = R.id.twenty_four_tog;
      ToggleButton twentyFourToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourToggle == null) {
        break missingId;
      }

      id = R.id.twenty_nine_tog;
      ToggleButton twentyNineToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyNineToggle == null) {
        break missingId;
      }

      id = R.id.twenty_one_tog;
      ToggleButton twentyOneToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyOneToggle == null) {
        break missingId;
      }

      id = R.id.twenty_seven_tog;
      ToggleButton twentySevenToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentySevenToggle == null) {
        break missingId;
      }

      id = R.id.twenty_six_tog;
      ToggleButton twentySixToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentySixToggle == null) {
        break missingId;
      }

      id = R.id.twenty_three_tog;
      ToggleButton twentyThreeToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyThreeToggle == null) {
        break missingId;
      }

      id = R.id.twenty_tog;
      ToggleButton twentyToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyToggle == null) {
        break missingId;
      }

      id = R.id.twenty_two_tog;
      ToggleButton twentyTwoToggle = ViewBindings.findChildViewById(rootView, id);
      if (twentyTwoToggle == null) {
        break missingId;
      }

      // Last lookup in the sequence. If every earlier check passed, a miss here reports two_tog.
      id = R.id.two_tog;
      ToggleButton twoToggle = ViewBindings.findChildViewById(rootView, id);
      if (twoToggle == null) {
        break missingId;
      }
      // Reached only when every lookup found its view. The arguments are positional and follow the
      // constructor's parameter list exactly; because most are ToggleButtons, a swap would compile
      // but bind a field to the wrong view.
      return new DaysPickerBinding(rootView, allToggle, eightToggle, eighteenToggle, elevenToggle,
          expertDayOfMonthLayout, fiveToggle, fifteenToggle, fourToggle, fourteenToggle, lastToggle,
          monthDayLayout, nineToggle, nineteenToggle, oneToggle, sevenToggle, seventeenToggle,
          sixToggle, sixteenToggle, tenToggle, thirteenToggle, thirtyOneToggle, thirtyToggle,
          threeToggle, twelveToggle, twentyEightToggle, twentyFiveToggle, twentyFourToggle,
          twentyNineToggle, twentyOneToggle, twentySevenToggle, twentySixToggle,
          twentyThreeToggle, twentyToggle, twentyTwoToggle, twoToggle);
    }
    // getResourceName turns the integer in id into its full resource name in package:type/entry
    // form, which is more useful in the message than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if eight_tog is missing, id was last set to R.id.eight_tog, the break skips the
    // return, and the message is "Missing required view with ID: " followed by that ID's resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Adds the days_picker views into parent and then searches parent for them. The IDs are
   * therefore looked up among all of parent's descendants, including any views parent already
   * held.
   */
  @NonNull
  public static DaysPickerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating, so a null parent throws with the message "parent" and nothing is
    // inflated. Without a parent, the views would have nowhere to attach and bind would have no
    // view to search.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, this call attaches the inflated views to parent. Its return value is
    // ignored because the lookups go through parent.
    inflater.inflate(R.layout.days_picker, parent);
    return bind(parent);
  }

}
