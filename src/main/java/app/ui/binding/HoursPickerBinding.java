/*
 * Binds the hours_picker layout to 24 ToggleButton fields, one per hour. inflate adds the layout
 * straight into the given parent and then searches that parent, while bind looks up hour0_tog
 * through hour23_tog in hour order. The first id that is not found ends the search, and bind
 * throws NullPointerException naming it, so a binding is either complete or not created at all.
 * The constructor only copies each toggle into its field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

import java.util.Objects;

/**
 * Holds the 24 hour toggles (hour0 to hour23) of the hours_picker layout. Its views are added
 * straight into the caller's parent, so no root view is kept and there is no getRoot.
 */
public final class HoursPickerBinding {
  /**
   * Parameter n goes to hourNToggle, so the argument list in bind must keep the same hour order;
   * swapping two arguments still compiles but attaches the toggles to the wrong hours.
   */
  private HoursPickerBinding(@NonNull View rootView,
      @NonNull ToggleButton hour0Tog,
      @NonNull ToggleButton hour1Tog,
      @NonNull ToggleButton hour2Tog,
      @NonNull ToggleButton hour3Tog,
      @NonNull ToggleButton hour4Tog,
      @NonNull ToggleButton hour5Tog,
      @NonNull ToggleButton hour6Tog,
      @NonNull ToggleButton hour7Tog,
      @NonNull ToggleButton hour8Tog,
      @NonNull ToggleButton hour9Tog,
      @NonNull ToggleButton hour10Tog,
      @NonNull ToggleButton hour11Tog,
      @NonNull ToggleButton hour12Tog,
      @NonNull ToggleButton hour13Tog,
      @NonNull ToggleButton hour14Tog,
      @NonNull ToggleButton hour15Tog,
      @NonNull ToggleButton hour16Tog,
      @NonNull ToggleButton hour17Tog,
      @NonNull ToggleButton hour18Tog,
      @NonNull ToggleButton hour19Tog,
      @NonNull ToggleButton hour20Tog,
      @NonNull ToggleButton hour21Tog,
      @NonNull ToggleButton hour22Tog,
      @NonNull ToggleButton hour23Tog) {
    // The fields are final, so a binding always points at the toggles found when it was made, and
    // inflating again needs a new binding.
    this.hour0Toggle = hour0Tog;
    this.hour1Toggle = hour1Tog;
    this.hour2Toggle = hour2Tog;
    this.hour3Toggle = hour3Tog;
    this.hour4Toggle = hour4Tog;
    this.hour5Toggle = hour5Tog;
    this.hour6Toggle = hour6Tog;
    this.hour7Toggle = hour7Tog;
    this.hour8Toggle = hour8Tog;
    this.hour9Toggle = hour9Tog;
    this.hour10Toggle = hour10Tog;
    this.hour11Toggle = hour11Tog;
    this.hour12Toggle = hour12Tog;
    this.hour13Toggle = hour13Tog;
    this.hour14Toggle = hour14Tog;
    this.hour15Toggle = hour15Tog;
    this.hour16Toggle = hour16Tog;
    this.hour17Toggle = hour17Tog;
    this.hour18Toggle = hour18Tog;
    this.hour19Toggle = hour19Tog;
    this.hour20Toggle = hour20Tog;
    this.hour21Toggle = hour21Tog;
    this.hour22Toggle = hour22Tog;
    this.hour23Toggle = hour23Tog;
  }

  @NonNull
  public static HoursPickerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails early with the message "parent"; the two-argument inflate attaches the views only when
    // a parent is given.
    Objects.requireNonNull(parent, "parent");
    // Attaches the inflated views to parent and returns parent, which is why bind is handed parent
    // rather than the result of this call.
    inflater.inflate(R.layout.hours_picker, parent);
    return bind(parent);
  }

  @NonNull
  public static HoursPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw after it, with id still holding the
    // id that failed. If hour5_tog is absent, hours 0 to 4 are found, the break leaves id at
    // R.id.hour5_tog, and the message names that id.
    missingId: {
      // Lookups run from hour 0 upward; once one fails, later ids are never checked.
      id = R.id.hour0_tog;
      ToggleButton hour0Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour0Tog == null) {
        break missingId;
      }

      id = R.id.hour1_tog;
      ToggleButton hour1Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour1Tog == null) {
        break missingId;
      }

      id = R.id.hour2_tog;
      ToggleButton hour2Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour2Tog == null) {
        break missingId;
      }

      id = R.id.hour3_tog;
      ToggleButton hour3Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour3Tog == null) {
        break missingId;
      }

      id = R.id.hour4_tog;
      ToggleButton hour4Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour4Tog == null) {
        break missingId;
      }

      id = R.id.hour5_tog;
      ToggleButton hour5Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour5Tog == null) {
        break missingId;
      }

      id = R.id.hour6_tog;
      ToggleButton hour6Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour6Tog == null) {
        break missingId;
      }

      id = R.id.hour7_tog;
      ToggleButton hour7Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour7Tog == null) {
        break missingId;
      }

      id = R.id.hour8_tog;
      ToggleButton hour8Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour8Tog == null) {
        break missingId;
      }

      id = R.id.hour9_tog;
      ToggleButton hour9Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour9Tog == null) {
        break missingId;
      }

      id = R.id.hour10_tog;
      ToggleButton hour10Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour10Tog == null) {
        break missingId;
      }

      id = R.id.hour11_tog;
      ToggleButton hour11Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour11Tog == null) {
        break missingId;
      }

      id = R.id.hour12_tog;
      ToggleButton hour12Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour12Tog == null) {
        break missingId;
      }

      id = R.id.hour13_tog;
      ToggleButton hour13Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour13Tog == null) {
        break missingId;
      }

      id = R.id.hour14_tog;
      ToggleButton hour14Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour14Tog == null) {
        break missingId;
      }

      id = R.id.hour15_tog;
      ToggleButton hour15Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour15Tog == null) {
        break missingId;
      }

      id = R.id.hour16_tog;
      ToggleButton hour16Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour16Tog == null) {
        break missingId;
      }

      id = R.id.hour17_tog;
      ToggleButton hour17Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour17Tog == null) {
        break missingId;
      }

      id = R.id.hour18_tog;
      ToggleButton hour18Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour18Tog == null) {
        break missingId;
      }

      id = R.id.hour19_tog;
      ToggleButton hour19Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour19Tog == null) {
        break missingId;
      }

      id = R.id.hour20_tog;
      ToggleButton hour20Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour20Tog == null) {
        break missingId;
      }

      id = R.id.hour21_tog;
      ToggleButton hour21Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour21Tog == null) {
        break missingId;
      }

      id = R.id.hour22_tog;
      ToggleButton hour22Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour22Tog == null) {
        break missingId;
      }

      // This is the last lookup, so getting past it means all 24 toggles were found.
      id = R.id.hour23_tog;
      ToggleButton hour23Tog = ViewBindings.findChildViewById(rootView, id);
      if (hour23Tog == null) {
        break missingId;
      }

      // Arguments follow the constructor's order: rootView first, then hour0 to hour23.
      return new HoursPickerBinding(rootView, hour0Tog, hour1Tog, hour2Tog, hour3Tog, hour4Tog, hour5Tog, hour6Tog, hour7Tog, hour8Tog, hour9Tog, hour10Tog, hour11Tog, hour12Tog, hour13Tog, hour14Tog, hour15Tog, hour16Tog, hour17Tog, hour18Tog, hour19Tog, hour20Tog, hour21Tog, hour22Tog, hour23Tog);
    }
    // Reached only through a break; getResourceName gives the full resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, an unchecked exception, so callers need
    // no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The public fields are the binding's whole interface: hourNToggle is the toggle bound from
   * hourN_tog for N from 0 to 23, and each is non-null because bind returns only after every
   * lookup succeeded.
   */
  @NonNull
  public final ToggleButton hour0Toggle;

  @NonNull
  public final ToggleButton hour1Toggle;

  @NonNull
  public final ToggleButton hour2Toggle;

  @NonNull
  public final ToggleButton hour3Toggle;

  @NonNull
  public final ToggleButton hour4Toggle;

  @NonNull
  public final ToggleButton hour5Toggle;

  @NonNull
  public final ToggleButton hour6Toggle;

  @NonNull
  public final ToggleButton hour7Toggle;

  @NonNull
  public final ToggleButton hour8Toggle;

  @NonNull
  public final ToggleButton hour9Toggle;

  @NonNull
  public final ToggleButton hour10Toggle;

  @NonNull
  public final ToggleButton hour11Toggle;

  @NonNull
  public final ToggleButton hour12Toggle;

  @NonNull
  public final ToggleButton hour13Toggle;

  @NonNull
  public final ToggleButton hour14Toggle;

  @NonNull
  public final ToggleButton hour15Toggle;

  @NonNull
  public final ToggleButton hour16Toggle;

  @NonNull
  public final ToggleButton hour17Toggle;

  @NonNull
  public final ToggleButton hour18Toggle;

  @NonNull
  public final ToggleButton hour19Toggle;

  @NonNull
  public final ToggleButton hour20Toggle;

  @NonNull
  public final ToggleButton hour21Toggle;

  @NonNull
  public final ToggleButton hour22Toggle;

  @NonNull
  public final ToggleButton hour23Toggle;
}
