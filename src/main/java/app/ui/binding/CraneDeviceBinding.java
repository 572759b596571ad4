/*
 * Binds the fragment_crane_device layout, whose root is a TableLayout with four TextViews. inflate
 * builds the tree and calls bind, which finds each TextView by id and throws, naming the id, if
 * one is absent. The object only hands out these views and getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

import androidx.viewbinding.ViewBindings;

/**
 * Created only by inflate or bind; all four TextView fields are non-null once it exists.
 */
public final class CraneDeviceBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView deviceTypeTextView;

  @NonNull
  public final TextView idTextView;

  @NonNull
  public final TextView manufacturerTextView;

  @NonNull
  public final TextView versionTextView;

  /**
   * Stores the references without checks; bind has already verified each one.
   */
  private CraneDeviceBinding(@NonNull TableLayout rootView,
      @NonNull TextView deviceTypeTextView, @NonNull TextView idTextView,
      @NonNull TextView manufacturerTextView, @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.deviceTypeTextView = deviceTypeTextView;
    this.idTextView = idTextView;
    this.manufacturerTextView = manufacturerTextView;
    this.versionTextView = versionTextView;
  }

  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CraneDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means the root is attached at most once. A
    // non-null parent still supplies layout parameters, and with attachToParent true it must not
    // be null.
    View root = inflater.inflate(R.layout.fragment_crane_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a TableLayout; a different root type fails with ClassCastException at the
   * cast after the lookups.
   */
  @NonNull
  public static CraneDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The four lookups stop at the first missing id, so only that id is named; if both
      // id_text_view and version_text_view are absent, the message names id_text_view.
      id = R.id.device_type_text_view;
      TextView deviceTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeTextView == null) {
        break missingId;
      }

      id = R.id.id_text_view;
      TextView idTextView = ViewBindings.findChildViewById(rootView, id);
      if (idTextView == null) {
        break missingId;
      }

      id = R.id.manufacturer_text_view;
      TextView manufacturerTextView = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerTextView == null) {
        break missingId;
      }

      id = R.id.version_text_view;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // The cast to TableLayout happens only after all four views were found.
      return new CraneDeviceBinding((TableLayout) rootView, deviceTypeTextView, idTextView,
          manufacturerTextView, versionTextView);
    }
    // id still holds the failed lookup's resource id here, and getResourceName turns it into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
