/*
 * Wraps the firmware_dialog layout, whose root must be a LinearLayout, with typed references to
 * two TextViews and an AppCompatCheckBox. inflate builds the view tree, adds it to a parent only
 * when asked, and hands the new root to bind. bind looks up each child ID and throws with the name
 * of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import de.veldadex.nfcconfigurator.R;
import androidx.viewbinding.ViewBindings;

public final class FirmwareDialogBinding {
  /**
   * The top view of the inflated tree, returned by getRoot for callers that need to place or show
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView availableUp;

  @NonNull
  public final TextView currentUp;

  @NonNull
  public final AppCompatCheckBox dialogCheckbox;

  private FirmwareDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView availableUp,
      @NonNull TextView currentUp, @NonNull AppCompatCheckBox dialogCheckbox) {
    this.rootView = rootView;
    this.availableUp = availableUp;
    this.currentUp = currentUp;
    this.dialogCheckbox = dialogCheckbox;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirmwareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so layout attributes on the root are not turned into
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmwareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout parameters are created for it; attaching is done
    // separately below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.firmware_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirmwareDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.available_up;
      TextView availableUp = ViewBindings.findChildViewById(rootView, id);
      if (availableUp == null) {
        break missingId;
      }

      id = R.id.current_up;
      TextView currentUp = ViewBindings.findChildViewById(rootView, id);
      if (currentUp == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox;
      AppCompatCheckBox dialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      // The cast runs only after every child lookup succeeds. A root that is not a LinearLayout
      // then throws ClassCastException.
      return new FirmwareDialogBinding((LinearLayout) rootView, availableUp, currentUp,
          dialogCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
