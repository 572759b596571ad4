/*
 * Binds the firmware screen's layout: inflate creates the view tree from
 * R.layout.activity_firmware and passes its root to bind, or a caller passes an already inflated
 * root to bind directly. bind looks up sixteen child views by id in a fixed order and hands them
 * to a private constructor that keeps the widgets callers need in final fields. Only bind creates
 * instances, and only after every lookup succeeded, so no field of a finished binding is ever
 * null. If any id is absent, no binding is returned and the error names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/**
 * Gives callers direct, typed references to the firmware screen's widgets so they read fields
 * instead of repeating lookups. Every field is set once in the constructor and never reassigned.
 */
public final class FirmwareBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activateAfterText;

  @NonNull
  public final RadioButton activateLaterRadioButton;

  @NonNull
  public final RadioButton activateNowRadioButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout changeLogLayout;

  @NonNull
  public final Button checkoutButton;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final ConstraintLayout newVersionLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner sourceSpinner;

  @NonNull
  public final TextView sourceText;

  @NonNull
  public final Button writeUpdate;

  private FirmwareBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activateAfterText, @NonNull RadioButton activateLaterRadioButton,
      @NonNull RadioButton activateNowRadioButton, @NonNull LinearLayout activatingLayoutView,
      @NonNull RelativeLayout buttonLayout, @NonNull Button cancelButton,
      @NonNull LinearLayout changeLogLayout, @NonNull Button checkoutButton,
      @NonNull TextView newVersion, @NonNull ConstraintLayout newVersionLayout,
      @NonNull ProgressBar progressBar, @NonNull Spinner sourceSpinner,
      @NonNull TextView sourceText, @NonNull TextView textView, @NonNull TextView textView1,
      @NonNull Button writeUpdate) {
    this.rootView = rootView;
    this.activateAfterText = activateAfterText;
    this.activateLaterRadioButton = activateLaterRadioButton;
    this.activateNowRadioButton = activateNowRadioButton;
    this.cancelButton = cancelButton;
    this.changeLogLayout = changeLogLayout;
    this.checkoutButton = checkoutButton;
    this.newVersion = newVersion;
    this.newVersionLayout = newVersionLayout;
    this.progressBar = progressBar;
    this.sourceSpinner = sourceSpinner;
    this.sourceText = sourceText;
    this.writeUpdate = writeUpdate;
  }

  /**
   * Returns the exact view bind was given, already cast to RelativeLayout; this is the view a
   * caller displays or adds to a container.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has no container from which to build layout params, so the
   * root's width and height attributes take effect only once the view is added somewhere.
   */
  @NonNull
  public static FirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to the
    // parent's type while leaving attachment to the check below.
    View root = inflater.inflate(R.layout.activity_firmware, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly. The root is attached before binding, so the returned binding already refers to a
    // view in the hierarchy.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of activity_firmware or an equal tree; the root itself must be a
   * RelativeLayout, or the cast in the return call throws ClassCastException after every lookup
   * has passed.
   */
  @NonNull
  public static FirmwareBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a failed lookup it still names the
    // view that was missing.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // exception below. Because lookups run in a fixed order, only the first missing id is
    // reported: if cancel_button and write_update were both absent, the message names
    // cancel_button.
    missingId: {
      id = R.id.activate_after_text;
      // The search runs over the descendants of rootView, and each cast assumes the view with that
      // id has the declared widget type; a view of another type throws ClassCastException instead
      // of taking the missing-id path.
      TextView activateAfterText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (activateAfterText == null) {
        break missingId;
      }

      id = R.id.activate_later_radio_button;
      RadioButton activateLaterRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (activateLaterRadioButton == null) {
        break missingId;
      }

      // The id is spelled activate_now_radio_butoon in the resources, and it must keep that
      // spelling here for the lookup to find the view.
      id = R.id.activate_now_radio_butoon;
      RadioButton activateNowRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (activateNowRadioButton == null) {
        break missingId;
      }

      id = R.id.activating_Layout;
      LinearLayout activatingLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (activatingLayout == null) {
        break missingId;
      }

      id = R.id.button_layout;
      RelativeLayout buttonLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.changeLoglayout;
      LinearLayout changeLoglayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (changeLoglayout == null) {
        break missingId;
      }

      id = R.id.checkout_button;
      Button checkoutButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (checkoutButton == null) {
        break missingId;
      }

      id = R.id.new_version;
      TextView newVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (newVersion == null) {
        break missingId;
      }

      id = R.id.new_version_layout;
      ConstraintLayout newVersionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (newVersionLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.source_spinner;
      Spinner sourceSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (sourceSpinner == null) {
        break missingId;
      }

      id = R.id.sourceText;
      TextView sourceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.write_update;
      Button writeUpdate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (writeUpdate == null) {
        break missingId;
      }

      return new FirmwareBinding((RelativeLayout) rootView, activateAfterText,
          activateLaterRadioButton, activateNowRadioButton, activatingLayout, buttonLayout,
          cancelButton, changeLoglayout, checkoutButton, newVersion, newVersionLayout, progressBar,
          sourceSpinner, sourceText, textView, textView1, writeUpdate);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry. For example,
    // a missing progress bar gives the message "Missing required view with ID:
    // <package>:id/progress_bar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
