/*
 * Wraps the activity_change_pass layout in a typed holder for three password text fields and three
 * ParameterView views, rooted at a RelativeLayout. inflate creates the tree and forwards it to
 * bind, and bind may also be called on a tree that was inflated elsewhere. A view with id
 * buttons_layout is looked up as well and must exist, so a layout without it fails to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

public final class ChangePassBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText newPassword;

  @NonNull
  public final ParameterView newPasswordLayout;

  @NonNull
  public final TextInputEditText oldPassword;

  @NonNull
  public final ParameterView oldPasswordLayout;

  @NonNull
  public final ParameterView reNewPasswordLayout;

  @NonNull
  public final TextInputEditText retypeNewPassword;

  private ChangePassBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout buttonsLayout,
      @NonNull TextInputEditText newPassword, @NonNull ParameterView newPasswordLayout,
      @NonNull TextInputEditText oldPassword, @NonNull ParameterView oldPasswordLayout,
      @NonNull ParameterView reNewPasswordLayout,
      @NonNull TextInputEditText retypeNewPassword) {
    this.rootView = rootView;
    this.newPassword = newPassword;
    this.newPasswordLayout = newPasswordLayout;
    this.oldPassword = oldPassword;
    this.oldPasswordLayout = oldPasswordLayout;
    this.reNewPasswordLayout = reNewPasswordLayout;
    this.retypeNewPassword = retypeNewPassword;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePassBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but attaching false lets the inflater derive layout params from parent while
    // returning the new root itself, so bind receives the layout's root and not parent.
    View root = inflater.inflate(R.layout.activity_change_pass, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePassBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // Views are checked in the order listed, so when several are missing the message names the
    // earliest, for example buttons_layout before new_password.
    missingId: {
      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.new_password;
      TextInputEditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.new_password_layout;
      ParameterView newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.old_password;
      TextInputEditText oldPassword = ViewBindings.findChildViewById(rootView, id);
      if (oldPassword == null) {
        break missingId;
      }

      id = R.id.old_password_layout;
      ParameterView oldPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordLayout == null) {
        break missingId;
      }

      id = R.id.re_new_password_layout;
      ParameterView reNewPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (reNewPasswordLayout == null) {
        break missingId;
      }

      id = R.id.retype_new_password;
      TextInputEditText retypeNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (retypeNewPassword == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout; another root type throws ClassCastException
      // instead of the NullPointerException below.
      return new ChangePassBinding((RelativeLayout) rootView, buttonsLayout, newPassword,
          newPasswordLayout, oldPassword, oldPasswordLayout, reNewPasswordLayout,
          retypeNewPassword);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
