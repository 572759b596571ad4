/*
 * Binds the shipping screen's layout, activity_shipping, which has a RelativeLayout root. inflate
 * builds the tree and passes its root to bind. bind looks up three child views in a fixed order
 * and creates the binding only if all of them are found; otherwise it throws an error naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

public final class ShippingBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button writeButton;

  private ShippingBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton,
      @NonNull LinearLayout linearLayout, @NonNull Button writeButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.writeButton = writeButton;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ShippingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShippingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_shipping, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order cancel, linearLayout, write. If both linearLayout and write are
   * absent, id still holds R.id.linearLayout when the block is left, so the exception names that
   * one.
   */
  @NonNull
  public static ShippingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.write;
      Button writeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (writeButton == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view. The root itself must be a
      // RelativeLayout, or this cast throws ClassCastException.
      return new ShippingBinding((RelativeLayout) rootView, cancelButton, linearLayout,
          writeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
