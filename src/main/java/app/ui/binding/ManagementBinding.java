/*
 * Binds the fragment_management layout: a RelativeLayout with six Buttons. inflate builds the tree
 * from the resource and passes it to bind. bind finds each button by id in a fixed order and
 * either builds the binding or throws with the first missing id. The field names add a Button
 * suffix that the ids lack, and updateFirmwareButton comes from the id updateFirmwareBu.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from inflate or bind, so each Button field is non-null.
 */
public final class ManagementBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button changePassButton;

  @NonNull
  public final Button factoryResetButton;

  @NonNull
  public final Button mainMenuButton;

  @NonNull
  public final Button shippingModeButton;

  @NonNull
  public final Button subReadAgainButton;

  @NonNull
  public final Button updateFirmwareButton;

  /**
   * Stores the six buttons without checks; bind has verified each one.
   */
  private ManagementBinding(@NonNull RelativeLayout rootView,
      @NonNull Button changePassButton, @NonNull Button factoryResetButton,
      @NonNull Button mainMenuButton, @NonNull Button shippingModeButton,
      @NonNull Button subReadAgainButton, @NonNull Button updateFirmwareButton) {
    this.rootView = rootView;
    this.changePassButton = changePassButton;
    this.factoryResetButton = factoryResetButton;
    this.mainMenuButton = mainMenuButton;
    this.shippingModeButton = shippingModeButton;
    this.subReadAgainButton = subReadAgainButton;
    this.updateFirmwareButton = updateFirmwareButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the explicit addView below is the only attachment; it
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout containing all six ids; otherwise bind throws rather than
   * returning.
   */
  @NonNull
  public static ManagementBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The ids are checked in this order, and the first null stops the rest; if changePass and
      // shippingMode are both absent, only changePass is named.
      id = R.id.changePass;
      Button changePassButton = ViewBindings.findChildViewById(rootView, id);
      if (changePassButton == null) {
        break missingId;
      }

      id = R.id.factoryReset;
      Button factoryResetButton = ViewBindings.findChildViewById(rootView, id);
      if (factoryResetButton == null) {
        break missingId;
      }

      id = R.id.main_menu;
      Button mainMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButton == null) {
        break missingId;
      }

      id = R.id.shippingMode;
      Button shippingModeButton = ViewBindings.findChildViewById(rootView, id);
      if (shippingModeButton == null) {
        break missingId;
      }

      id = R.id.subReadAgain;
      Button subReadAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (subReadAgainButton == null) {
        break missingId;
      }

      // This lookup uses the id updateFirmwareBu, so renaming that id in the layout breaks binding
      // here.
      id = R.id.updateFirmwareBu;
      Button updateFirmwareButton = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only once every button was found.
      return new ManagementBinding((RelativeLayout) rootView, changePassButton, factoryResetButton,
          mainMenuButton, shippingModeButton, subReadAgainButton, updateFirmwareButton);
    }
    // Reached only by a break; id still holds the missing view's resource id, which
    // getResourceName makes readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
