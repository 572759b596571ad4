/*
 * Wraps the oms_element layout, rooted at a LinearLayout, in a typed holder of twelve views: four
 * CheckBoxes, four TextInputEditTexts and four TextInputLayouts, whose ids start with d_type, id,
 * man, manufacturer or version. inflate builds the tree and passes it to bind, and bind may also
 * wrap a tree inflated elsewhere. bind fills every field or throws, so code reading the fields of
 * a returned holder needs no null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.veldadex.nfcconfigurator.R;

public final class OmsElementBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are declared in alphabetical order of their ids, which is also the order in which bind
   * looks them up.
   */
  @NonNull
  public final CheckBox dTypeCheckBox;

  @NonNull
  public final TextInputEditText dTypeDialog;

  /**
   * The TextInputLayout is a separate field from its TextInputEditText; hint and error text are
   * set on the layout, while the typed value is read from the edit text.
   */
  @NonNull
  public final TextInputLayout dTypeLayoutDialog;

  @NonNull
  public final CheckBox idCheckBox;

  @NonNull
  public final TextInputEditText idDialog;

  @NonNull
  public final TextInputLayout idLayoutDialog;

  @NonNull
  public final TextInputEditText manDialog;

  @NonNull
  public final TextInputLayout manLayoutDialog;

  @NonNull
  public final CheckBox manufacturerCheckBox;

  @NonNull
  public final CheckBox versionCheckBox;

  @NonNull
  public final TextInputEditText versionDialog;

  @NonNull
  public final TextInputLayout versionLayoutDialog;

  private OmsElementBinding(@NonNull LinearLayout rootView, @NonNull CheckBox dTypeCheckBox,
      @NonNull TextInputEditText dTypeDialog, @NonNull TextInputLayout dTypeLayoutDialog,
      @NonNull CheckBox idCheckBox, @NonNull TextInputEditText idDialog,
      @NonNull TextInputLayout idLayoutDialog, @NonNull TextInputEditText manDialog,
      @NonNull TextInputLayout manLayoutDialog, @NonNull CheckBox manufacturerCheckBox,
      @NonNull CheckBox versionCheckBox, @NonNull TextInputEditText versionDialog,
      @NonNull TextInputLayout versionLayoutDialog) {
    this.rootView = rootView;
    this.dTypeCheckBox = dTypeCheckBox;
    this.dTypeDialog = dTypeDialog;
    this.dTypeLayoutDialog = dTypeLayoutDialog;
    this.idCheckBox = idCheckBox;
    this.idDialog = idDialog;
    this.idLayoutDialog = idLayoutDialog;
    this.manDialog = manDialog;
    this.manLayoutDialog = manLayoutDialog;
    this.manufacturerCheckBox = manufacturerCheckBox;
    this.versionCheckBox = versionCheckBox;
    this.versionDialog = versionDialog;
    this.versionLayoutDialog = versionLayoutDialog;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OmsElementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached, and the layout params given on its root in the
    // XML are not applied by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OmsElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root parent's layout params while
    // returning the root, not parent.
    View root = inflater.inflate(R.layout.oms_element, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; the null parent from the one-argument
      // overload works only because that overload passes false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OmsElementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // A missing view leaves the block with id set to that view's id; for instance, with no
    // version_dialog the message names version_dialog even if version_layout_dialog is also
    // absent, since lookups stop at the first failure.
    missingId: {
      id = R.id.d_type_check_box;
      CheckBox dTypeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (dTypeCheckBox == null) {
        break missingId;
      }

      id = R.id.d_type_dialog;
      TextInputEditText dTypeDialog = ViewBindings.findChildViewById(rootView, id);
      if (dTypeDialog == null) {
        break missingId;
      }

      id = R.id.d_type_layout_dialog;
      TextInputLayout dTypeLayoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (dTypeLayoutDialog == null) {
        break missingId;
      }

      id = R.id.id_check_box;
      CheckBox idCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (idCheckBox == null) {
        break missingId;
      }

      id = R.id.id_dialog;
      TextInputEditText idDialog = ViewBindings.findChildViewById(rootView, id);
      if (idDialog == null) {
        break missingId;
      }

      id = R.id.id_layout_dialog;
      TextInputLayout idLayoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (idLayoutDialog == null) {
        break missingId;
      }

      id = R.id.man_dialog;
      TextInputEditText manDialog = ViewBindings.findChildViewById(rootView, id);
      if (manDialog == null) {
        break missingId;
      }

      id = R.id.man_layout_dialog;
      TextInputLayout manLayoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (manLayoutDialog == null) {
        break missingId;
      }

      id = R.id.manufacturer_check_box;
      CheckBox manufacturerCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerCheckBox == null) {
        break missingId;
      }

      id = R.id.version_check_box;
      CheckBox versionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (versionCheckBox == null) {
        break missingId;
      }

      id = R.id.version_dialog;
      TextInputEditText versionDialog = ViewBindings.findChildViewById(rootView, id);
      if (versionDialog == null) {
        break missingId;
      }

      id = R.id.version_layout_dialog;
      TextInputLayout versionLayoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (versionLayoutDialog == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a root of another type makes this cast throw
      // ClassCastException.
      return new OmsElementBinding((LinearLayout) rootView, dTypeCheckBox, dTypeDialog, dTypeLayoutDialog,
          idCheckBox, idDialog, idLayoutDialog, manDialog, manLayoutDialog, manufacturerCheckBox,
          versionCheckBox, versionDialog, versionLayoutDialog);
    }
    // The resource name comes from the Resources of rootView's context, giving the
    // package:id/entry form in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
