/*
 * Gives typed, final references to the views of the fragment_other_settings layout under a
 * ScrollView root: switches, single EditTexts, three groups of four EditTexts, and ParameterView
 * containers. inflate builds the tree and passes its root to bind, which checks each required id
 * in turn and builds the object only if none is missing. The order of those checks decides which
 * id the error names when several are absent, and the root is cast only in the final constructor
 * call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

public final class OtherSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat activateUart;

  @NonNull
  public final SwitchCompat autoStart;

  /**
   * ciFieldBl1 to ciFieldBl4 are four independent EditTexts with their own ids; the binding does
   * not join or validate their text, so any code treating them as one value must read all four.
   */
  @NonNull
  public final EditText ciFieldBl1;

  @NonNull
  public final EditText ciFieldBl2;

  @NonNull
  public final EditText ciFieldBl3;

  @NonNull
  public final EditText ciFieldBl4;

  /**
   * Bound by its own id like the plain widgets; whether the four ciFieldBl EditTexts sit inside it
   * depends on the layout resource, not on this class.
   */
  @NonNull
  public final ParameterView ciFieldBlLayout;

  @NonNull
  public final ParameterView deviceTagParameter;

  @NonNull
  public final SwitchCompat fastInstallCheckbox;

  /**
   * preDtype1 to preDtype4 follow the same four-field pattern, with preDtypeParameter as their
   * separate ParameterView; preMan1 to preMan4 repeat it with preManParameter.
   */
  @NonNull
  public final EditText preDtype1;

  @NonNull
  public final EditText preDtype2;

  @NonNull
  public final EditText preDtype3;

  @NonNull
  public final EditText preDtype4;

  @NonNull
  public final ParameterView preDtypeParameter;

  @NonNull
  public final EditText preMan1;

  @NonNull
  public final EditText preMan2;

  @NonNull
  public final EditText preMan3;

  @NonNull
  public final EditText preMan4;

  @NonNull
  public final ParameterView preManParameter;

  @NonNull
  public final SwitchCompat quitSwitch;

  @NonNull
  public final EditText tagEditText;

  /**
   * Twenty-one widget parameters follow the root, many sharing a type; bind is the only caller,
   * and swapping two EditTexts in its call would still compile while binding the wrong fields.
   */
  private OtherSettingsBinding(@NonNull ScrollView rootView, @NonNull SwitchCompat activateUart,
      @NonNull SwitchCompat autoStart, @NonNull EditText ciFieldBl1, @NonNull EditText ciFieldBl2,
      @NonNull EditText ciFieldBl3, @NonNull EditText ciFieldBl4,
      @NonNull ParameterView ciFieldBlLayout, @NonNull ParameterView deviceTagParameter,
      @NonNull SwitchCompat fastInstallCheckbox, @NonNull EditText preDtype1,
      @NonNull EditText preDtype2, @NonNull EditText preDtype3, @NonNull EditText preDtype4,
      @NonNull ParameterView preDtypeParameter, @NonNull EditText preMan1,
      @NonNull EditText preMan2, @NonNull EditText preMan3, @NonNull EditText preMan4,
      @NonNull ParameterView preManParameter, @NonNull SwitchCompat quitSwitch,
      @NonNull EditText tagEditText) {
    this.rootView = rootView;
    this.activateUart = activateUart;
    this.autoStart = autoStart;
    this.ciFieldBl1 = ciFieldBl1;
    this.ciFieldBl2 = ciFieldBl2;
    this.ciFieldBl3 = ciFieldBl3;
    this.ciFieldBl4 = ciFieldBl4;
    this.ciFieldBlLayout = ciFieldBlLayout;
    this.deviceTagParameter = deviceTagParameter;
    this.fastInstallCheckbox = fastInstallCheckbox;
    this.preDtype1 = preDtype1;
    this.preDtype2 = preDtype2;
    this.preDtype3 = preDtype3;
    this.preDtype4 = preDtype4;
    this.preDtypeParameter = preDtypeParameter;
    this.preMan1 = preMan1;
    this.preMan2 = preMan2;
    this.preMan3 = preMan3;
    this.preMan4 = preMan4;
    this.preManParameter = preManParameter;
    this.quitSwitch = quitSwitch;
    this.tagEditText = tagEditText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; a true attachToParent
    // needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_other_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attaching, the root is already in parent before bind can throw.
    return bind(root);
  }

  @NonNull
  public static OtherSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each break leaves this block before the return, so control reaches the error path below with
    // id naming the first view not found; lookups after it are never tried.
    missingId: {
      id = R.id.activate_uart;
      SwitchCompat activateUart = ViewBindings.findChildViewById(rootView, id);
      if (activateUart == null) {
        break missingId;
      }

      id = R.id.auto_start;
      SwitchCompat autoStart = ViewBindings.findChildViewById(rootView, id);
      if (autoStart == null) {
        break missingId;
      }

      // The four ci_field_bl ids are checked 1 to 4; if only ci_field_bl_3 is missing, the first
      // two succeed and the error names ci_field_bl_3.
      id = R.id.ci_field_bl_1;
      EditText ciFieldBl1 = ViewBindings.findChildViewById(rootView, id);
      if (ciFieldBl1 == null) {
        break missingId;
      }

      id = R.id.ci_field_bl_2;
      EditText ciFieldBl2 = ViewBindings.findChildViewById(rootView, id);
      if (ciFieldBl2 == null) {
        break missingId;
      }

      id = R.id.ci_field_bl_3;
      EditText ciFieldBl3 = ViewBindings.findChildViewById(rootView, id);
      if (ciFieldBl3 == null) {
        break missingId;
      }

      id = R.id.ci_field_bl_4;
      EditText ciFieldBl4 = ViewBindings.findChildViewById(rootView, id);
      if (ciFieldBl4 == null) {
        break missingId;
      }

      // The group's ParameterView is looked up after its four fields, so a layout missing both
      // ci_field_bl_4 and ci_field_bl_layout reports ci_field_bl_4.
      id = R.id.ci_field_bl_layout;
      ParameterView ciFieldBlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ciFieldBlLayout == null) {
        break missingId;
      }

      id = R.id.device_tag_parameter;
      ParameterView deviceTagParameter = ViewBindings.findChildViewById(rootView, id);
      if (deviceTagParameter == null) {
        break missingId;
      }

      // Each lookup is typed by the variable it is assigned to; if the layout puts a widget other
      // than a SwitchCompat under fast_install_checkbox, the assignment throws ClassCastException
      // rather than taking the null path.
      id = R.id.fast_install_checkbox;
      SwitchCompat fastInstallCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fastInstallCheckbox == null) {
        break missingId;
      }

      id = R.id.pre_dtype_1;
      EditText preDtype1 = ViewBindings.findChildViewById(rootView, id);
      if (preDtype1 == null) {
        break missingId;
      }

      id = R.id.pre_dtype_2;
      EditText preDtype2 = ViewBindings.findChildViewById(rootView, id);
      if (preDtype2 == null) {
        break missingId;
      }

      id = R.id.pre_dtype_3;
      EditText preDtype3 = ViewBindings.findChildViewById(rootView, id);
      if (preDtype3 == null) {
        break missingId;
      }

      id = R.id.pre_dtype_4;
      EditText preDtype4 = ViewBindings.findChildViewById(rootView, id);
      if (preDtype4 == null) {
        break missingId;
      }

      id = R.id.pre_dtype_parameter;
      ParameterView preDtypeParameter = ViewBindings.findChildViewById(rootView, id);
      if (preDtypeParameter == null) {
        break missingId;
      }

      id = R.id.pre_man_1;
      EditText preMan1 = ViewBindings.findChildViewById(rootView, id);
      if (preMan1 == null) {
        break missingId;
      }

      id = R.id.pre_man_2;
      EditText preMan2 = ViewBindings.findChildViewById(rootView, id);
      if (preMan2 == null) {
        break missingId;
      }

      id = R.id.pre_man_3;
      EditText preMan3 = ViewBindings.findChildViewById(rootView, id);
      if (preMan3 == null) {
        break missingId;
      }

      id = R.id.pre_man_4;
      EditText preMan4 = ViewBindings.findChildViewById(rootView, id);
      if (preMan4 == null) {
        break missingId;
      }

      id = R.id.pre_man_parameter;
      ParameterView preManParameter = ViewBindings.findChildViewById(rootView, id);
      if (preManParameter == null) {
        break missingId;
      }

      id = R.id.quit_switch;
      SwitchCompat quitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (quitSwitch == null) {
        break missingId;
      }

      id = R.id.tag_edit_text;
      EditText tagEditText = ViewBindings.findChildViewById(rootView, id);
      if (tagEditText == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after every lookup, so a wrong root type
      // surfaces as ClassCastException rather than the missing-view error.
      return new OtherSettingsBinding((ScrollView) rootView, activateUart, autoStart, ciFieldBl1,
          ciFieldBl2, ciFieldBl3, ciFieldBl4, ciFieldBlLayout, deviceTagParameter,
          fastInstallCheckbox, preDtype1, preDtype2, preDtype3, preDtype4, preDtypeParameter,
          preMan1, preMan2, preMan3, preMan4, preManParameter, quitSwitch, tagEditText);
    }
    // The message becomes Missing required view with ID: followed by a name such as
    // <package>:id/tag_edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
