/*
 * Wraps the activity_address_management layout in a typed holder that exposes its two buttons,
 * TabLayout and RecyclerView as final fields beside the RelativeLayout root. Both inflate
 * overloads build the view tree and pass it to bind, which also serves trees built elsewhere. bind
 * either returns a holder with every field set or throws, so no field of a returned holder is
 * null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import de.veldadex.nfcconfigurator.R;

public final class AddressManagementBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TabLayout listTabs;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button write;

  private AddressManagementBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull Button cancel, @NonNull TabLayout listTabs,
      @NonNull RecyclerView recyclerView, @NonNull Button write) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.listTabs = listTabs;
    this.recyclerView = recyclerView;
    this.write = write;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets the inflater apply parent's layout
    // params, and it returns the new root instead of parent; attaching is done below.
    View root = inflater.inflate(R.layout.activity_address_management, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressManagementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.list_tabs;
      TabLayout listTabs = ViewBindings.findChildViewById(rootView, id);
      if (listTabs == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.write;
      Button write = ViewBindings.findChildViewById(rootView, id);
      if (write == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new AddressManagementBinding((RelativeLayout) rootView, buttonsLayout, cancel,
          listTabs, recyclerView, write);
    }
    // For example, if no view has the id cancel, id still holds R.id.cancel here and the message
    // ends with that resource's full name, in the form package:id/cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
