/*
 * Inflates parameter_layout straight into a caller's ViewGroup and binds its ImageButton and
 * TextView as final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

import java.util.Objects;

public final class ParameterLayoutBinding {
  private ParameterLayoutBinding(@NonNull View rootView, @NonNull ImageButton paramInfo,
      @NonNull TextView paramTitle) {
    this.paramInfo = paramInfo;
    this.paramTitle = paramTitle;
  }

  @NonNull
  public static ParameterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent, so bind below runs on parent
    // rather than on a separate root.
    inflater.inflate(R.layout.parameter_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ParameterLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.param_Info;
      ImageButton paramInfo = ViewBindings.findChildViewById(rootView, id);
      if (paramInfo == null) {
        break missingId;
      }

      id = R.id.param_title;
      TextView paramTitle = ViewBindings.findChildViewById(rootView, id);
      if (paramTitle == null) {
        break missingId;
      }

      // When called from inflate, rootView is that parent; no cast is made, so any View type is
      // accepted.
      return new ParameterLayoutBinding(rootView, paramInfo, paramTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public final ImageButton paramInfo;

  @NonNull
  public final TextView paramTitle;
}
