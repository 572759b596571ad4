/*
 * Wraps the fragment_collect layout, whose root must be a FrameLayout, with references to a
 * ViewPager2 and a TabLayout found under it. inflate creates the tree, optionally adds it to a
 * parent, and passes the new root to bind. bind fails with a NullPointerException naming the first
 * missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.veldadex.nfcconfigurator.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentCollectBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 subContainer;

  @NonNull
  public final TabLayout subTabs;

  private FragmentCollectBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 subContainer,
      @NonNull TabLayout subTabs) {
    this.rootView = rootView;
    this.subContainer = subContainer;
    this.subTabs = subTabs;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the call returns the new root view. When attachToParent is
    // true, the root is added to parent below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_collect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in order, sub_container then sub_tabs, and id tracks the one being checked so
      // the exception can name it.
      id = R.id.sub_container;
      ViewPager2 subContainer = ViewBindings.findChildViewById(rootView, id);
      if (subContainer == null) {
        break missingId;
      }

      id = R.id.sub_tabs;
      TabLayout subTabs = ViewBindings.findChildViewById(rootView, id);
      if (subTabs == null) {
        break missingId;
      }

      // The FrameLayout cast is applied only after both children are found, so a wrong root type
      // is reported after the ID checks.
      return new FragmentCollectBinding((FrameLayout) rootView, subContainer, subTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
