/*
 * Binds the fragment_crane_settings layout: a ScrollView holding two NumberPickers and a Spinner.
 * inflate creates the view tree and passes it to bind. bind finds the three views by id and either
 * builds the binding or throws with the name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;

import androidx.viewbinding.ViewBindings;

/**
 * All three view fields are non-null, because only bind, after checking them, calls the private
 * constructor.
 */
public final class CraneSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final NumberPicker dcNumberPicker;

  @NonNull
  public final Spinner securityProfilesSpinner;

  @NonNull
  public final NumberPicker txModeValue;

  private CraneSettingsBinding(@NonNull ScrollView rootView, @NonNull NumberPicker dcNumberPicker,
      @NonNull Spinner securityProfilesSpinner, @NonNull NumberPicker txModeValue) {
    this.rootView = rootView;
    this.dcNumberPicker = dcNumberPicker;
    this.securityProfilesSpinner = securityProfilesSpinner;
    this.txModeValue = txModeValue;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CraneSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, then added by addView only when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_crane_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView containing dc_number_picker, security_profiles_spinner and
   * tx_mode_value.
   */
  @NonNull
  public static CraneSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The checks run in this order, and the first null ends them, so a layout lacking both
      // dc_number_picker and tx_mode_value reports dc_number_picker.
      id = R.id.dc_number_picker;
      NumberPicker dcNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (dcNumberPicker == null) {
        break missingId;
      }

      id = R.id.security_profiles_spinner;
      Spinner securityProfilesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (securityProfilesSpinner == null) {
        break missingId;
      }

      id = R.id.tx_mode_value;
      NumberPicker txModeValue = ViewBindings.findChildViewById(rootView, id);
      if (txModeValue == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all three lookups succeed, so a wrong root type
      // shows up as ClassCastException here.
      return new CraneSettingsBinding((ScrollView) rootView, dcNumberPicker, securityProfilesSpinner,
          txModeValue);
    }
    // Only a break reaches this point; id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
