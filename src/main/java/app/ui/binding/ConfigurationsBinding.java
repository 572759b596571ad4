/*
 * Wraps the activity_configurations layout in a typed holder exposing a ViewPager2, a TabLayout
 * and two buttons under a RelativeLayout root. inflate builds the tree and passes it to bind, and
 * bind returns a fully populated holder or throws NullPointerException naming the first absent id.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.veldadex.nfcconfigurator.R;

public final class ConfigurationsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final ViewPager2 container;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Button write;

  private ConfigurationsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull Button cancel, @NonNull ViewPager2 container,
      @NonNull TabLayout tabs, @NonNull Button write) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.container = container;
    this.tabs = tabs;
    this.write = write;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigurationsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigurationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the inflater returns the new root rather than parent,
    // while parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_configurations, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigurationsBinding bind(@NonNull View rootView) {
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

      id = R.id.container;
      // The pager is found like any other view; giving it an adapter and linking it to tabs is up
      // to the caller.
      ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.write;
      Button write = ViewBindings.findChildViewById(rootView, id);
      if (write == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout or the cast throws ClassCastException.
      return new ConfigurationsBinding((RelativeLayout) rootView, buttonsLayout, cancel, container,
          tabs, write);
    }
    // If, say, container is absent, id still holds R.id.container and the message reports its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
