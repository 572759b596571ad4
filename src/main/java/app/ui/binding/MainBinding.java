/*
 * Binds the fragment_main layout: a RelativeLayout whose buttons are arranged in table rows.
 * inflate creates the tree and calls bind. bind looks up nine buttons and three TableRows by id
 * and builds the object only if all twelve are present; otherwise it throws with the first missing
 * id. Several field names differ from their ids, so the lookups in bind are the reference for
 * which layout id feeds which field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

import androidx.viewbinding.ViewBindings;

/**
 * Constructed only by bind, after all its lookups have passed, so every Button field is non-null.
 */
public final class MainBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from the id address_manag_button.
   */
  @NonNull
  public final Button addressManagButton;

  @NonNull
  public final Button configButton;

  /**
   * Filled from the id credentials, not credentials_button.
   */
  @NonNull
  public final Button credentialsButton;

  /**
   * Filled from the id device_info.
   */
  @NonNull
  public final Button deviceInfoButton;

  @NonNull
  public final Button deviceInstallButton;

  @NonNull
  public final Button deviceManagementButton;

  @NonNull
  public final Button deviceStatusButton;

  /**
   * Filled from the id main_exit.
   */
  @NonNull
  public final Button mainExitButton;

  @NonNull
  public final Button resetButton;

  /**
   * Receives the views bind found; no field here is checked again.
   */
  private MainBinding(@NonNull RelativeLayout rootView, @NonNull Button addressManagButton,
      @NonNull Button configButton, @NonNull Button credentialsButton,
      @NonNull Button deviceInfoButton, @NonNull Button deviceInstallButton,
      @NonNull Button deviceManagementButton, @NonNull Button deviceStatusButton,
      @NonNull TableRow firstLine, @NonNull Button mainExitButton, @NonNull Button resetButton,
      @NonNull TableRow secondLine, @NonNull TableRow thirdLine) {
    this.rootView = rootView;
    this.addressManagButton = addressManagButton;
    this.configButton = configButton;
    this.credentialsButton = credentialsButton;
    this.deviceInfoButton = deviceInfoButton;
    this.deviceInstallButton = deviceInstallButton;
    this.deviceManagementButton = deviceManagementButton;
    this.deviceStatusButton = deviceStatusButton;
    this.mainExitButton = mainExitButton;
    this.resetButton = resetButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, then attaches by addView only when attachToParent is true; in
    // that case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout; any other type fails with ClassCastException after the
   * lookups succeed.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Each null check breaks to the throw below, and only the return inside ends the method
    // normally. So the throw always sees id set to the lookup that failed.
    missingId: {
      id = R.id.address_manag_button;
      Button addressManagButton = ViewBindings.findChildViewById(rootView, id);
      if (addressManagButton == null) {
        break missingId;
      }

      id = R.id.config_button;
      Button configButton = ViewBindings.findChildViewById(rootView, id);
      if (configButton == null) {
        break missingId;
      }

      id = R.id.credentials;
      Button credentialsButton = ViewBindings.findChildViewById(rootView, id);
      if (credentialsButton == null) {
        break missingId;
      }

      id = R.id.device_info;
      Button deviceInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoButton == null) {
        break missingId;
      }

      id = R.id.device_install;
      Button deviceInstallButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceInstallButton == null) {
        break missingId;
      }

      id = R.id.device_management;
      Button deviceManagementButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementButton == null) {
        break missingId;
      }

      id = R.id.device_status;
      Button deviceStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusButton == null) {
        break missingId;
      }

      // The three TableRow lookups are required like the buttons: if first_line's row, firstLine,
      // is absent, bind throws even though every button was found.
      id = R.id.firstLine;
      TableRow firstLine = ViewBindings.findChildViewById(rootView, id);
      if (firstLine == null) {
        break missingId;
      }

      // Checks stop at the first null, so if both main_exit and third_line are absent only
      // main_exit is reported.
      id = R.id.main_exit;
      Button mainExitButton = ViewBindings.findChildViewById(rootView, id);
      if (mainExitButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.second_line;
      TableRow secondLine = ViewBindings.findChildViewById(rootView, id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.third_line;
      TableRow thirdLine = ViewBindings.findChildViewById(rootView, id);
      if (thirdLine == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all twelve lookups have succeeded.
      return new MainBinding((RelativeLayout) rootView, addressManagButton, configButton,
          credentialsButton, deviceInfoButton, deviceInstallButton, deviceManagementButton,
          deviceStatusButton, firstLine, mainExitButton, resetButton, secondLine, thirdLine);
    }
    // getResourceName gives the readable name of the id left by the failed lookup, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
