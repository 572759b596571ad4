/*
 * Gives typed, final references to the views of the fragment_nb1_network layout, whose root must
 * be a ScrollView. inflate builds the tree from the layout resource, optionally attaches it to a
 * parent, then hands the root to bind. bind looks up each required child by id in a fixed order
 * and calls the private constructor only when every lookup has returned a view. The first lookup
 * that returns null ends the search, and bind throws a NullPointerException carrying that id's
 * resource name, so no partly filled binding can exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

public final class NetworkSettingsBinding {
  /**
   * Same object bind received, cast once; getRoot returns it unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner apnAccIndexSpinner;

  @NonNull
  public final ParameterView apnAccountView;

  @NonNull
  public final EditText apnEditText;

  @NonNull
  public final ParameterView apnParameter;

  @NonNull
  public final CheckBox band20RadioButton;

  @NonNull
  public final CheckBox band3RadioButton;

  @NonNull
  public final CheckBox band8RadioButton;

  @NonNull
  public final EditText plmnEditText;

  @NonNull
  public final ParameterView plmnParameter;

  @NonNull
  public final Spinner profileSpinner;

  @NonNull
  public final SwitchCompat releaseAssistance;

  /**
   * Reached only through bind, after all eleven lookups have succeeded, so every field is
   * non-null; the constructor itself only copies references.
   */
  private NetworkSettingsBinding(@NonNull ScrollView rootView, @NonNull Spinner apnAccIndexSpinner,
      @NonNull ParameterView apnAccountView, @NonNull EditText apnEditText,
      @NonNull ParameterView apnParameter, @NonNull CheckBox band20RadioButton,
      @NonNull CheckBox band3RadioButton, @NonNull CheckBox band8RadioButton,
      @NonNull EditText plmnEditText, @NonNull ParameterView plmnParameter,
      @NonNull Spinner profileSpinner, @NonNull SwitchCompat releaseAssistance) {
    this.rootView = rootView;
    this.apnAccIndexSpinner = apnAccIndexSpinner;
    this.apnAccountView = apnAccountView;
    this.apnEditText = apnEditText;
    this.apnParameter = apnParameter;
    this.band20RadioButton = band20RadioButton;
    this.band3RadioButton = band3RadioButton;
    this.band8RadioButton = band8RadioButton;
    this.plmnEditText = plmnEditText;
    this.plmnParameter = plmnParameter;
    this.profileSpinner = profileSpinner;
    this.releaseAssistance = releaseAssistance;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the inflater only uses parent for layout params,
    // and the attach happens below; passing true with a null parent therefore fails at addView
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_nb1_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if the layout lacks a required view the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static NetworkSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labeled block, skipping the return at its end and
    // falling through to the throw with id still set to the lookup that failed.
    missingId: {
      id = R.id.apn_acc_index_spinner;
      Spinner apnAccIndexSpinner = ViewBindings.findChildViewById(rootView, id);
      if (apnAccIndexSpinner == null) {
        break missingId;
      }

      id = R.id.apn_account_view;
      ParameterView apnAccountView = ViewBindings.findChildViewById(rootView, id);
      if (apnAccountView == null) {
        break missingId;
      }

      id = R.id.apn_edit_text;
      EditText apnEditText = ViewBindings.findChildViewById(rootView, id);
      if (apnEditText == null) {
        break missingId;
      }

      id = R.id.apn_parameter;
      ParameterView apnParameter = ViewBindings.findChildViewById(rootView, id);
      if (apnParameter == null) {
        break missingId;
      }

      id = R.id.band20_radio_button;
      CheckBox band20RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (band20RadioButton == null) {
        break missingId;
      }

      id = R.id.band3_radio_button;
      CheckBox band3RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (band3RadioButton == null) {
        break missingId;
      }

      id = R.id.band8_radio_button;
      CheckBox band8RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (band8RadioButton == null) {
        break missingId;
      }

      id = R.id.plmn_edit_text;
      EditText plmnEditText = ViewBindings.findChildViewById(rootView, id);
      if (plmnEditText == null) {
        break missingId;
      }

      id = R.id.plmn_parameter;
      ParameterView plmnParameter = ViewBindings.findChildViewById(rootView, id);
      if (plmnParameter == null) {
        break missingId;
      }

      id = R.id.profile_spinner;
      Spinner profileSpinner = ViewBindings.findChildViewById(rootView, id);
      if (profileSpinner == null) {
        break missingId;
      }

      id = R.id.release_assistance;
      SwitchCompat releaseAssistance = ViewBindings.findChildViewById(rootView, id);
      if (releaseAssistance == null) {
        break missingId;
      }

      // The ScrollView cast comes after all lookups, so a layout with every id but a different
      // root type passes the checks and then fails here with ClassCastException.
      return new NetworkSettingsBinding((ScrollView) rootView, apnAccIndexSpinner, apnAccountView,
          apnEditText, apnParameter, band20RadioButton, band3RadioButton, band8RadioButton,
          plmnEditText, plmnParameter, profileSpinner, releaseAssistance);
    }
    // getResourceName yields a name of the form package:type/entry, so a missing release switch is
    // reported as ...:id/release_assistance instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
