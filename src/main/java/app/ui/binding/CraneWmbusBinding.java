/*
 * Binds the fragment_crane_wmbus layout: a ScrollView with two RadioGroups, five RadioButtons and
 * two Spinners. inflate creates the tree and calls bind. bind resolves each id in turn and throws,
 * naming the first missing one, instead of returning a partial binding. The binding keeps the
 * buttons and their groups as separate fields. It checks only that each id exists somewhere under
 * the root, not that a button sits inside a particular group.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

import androidx.viewbinding.ViewBindings;

/**
 * Exists only through inflate or bind, so each RadioButton, RadioGroup and Spinner field is
 * non-null.
 */
public final class CraneWmbusBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Filled from the id fformat_rx_a; this field, fformatRxAB and fformatRxB are looked up
   * individually, separate from fformatRxRg.
   */
  @NonNull
  public final RadioButton fformatRxA;

  /**
   * Filled from fformat_Rx_a_b, whose spelling differs in case from its sibling ids, so a layout
   * must use exactly that id.
   */
  @NonNull
  public final RadioButton fformatRxAB;

  @NonNull
  public final RadioButton fformatRxB;

  @NonNull
  public final RadioGroup fformatRxRg;

  @NonNull
  public final RadioButton fformatTxA;

  @NonNull
  public final RadioButton fformatTxB;

  @NonNull
  public final RadioGroup fformatTxRg;

  @NonNull
  public final Spinner rxModeSpinner;

  @NonNull
  public final Spinner txModeSpinner;

  /**
   * Takes the views as already verified by bind and performs no checks itself.
   */
  private CraneWmbusBinding(@NonNull ScrollView rootView, @NonNull RadioButton fformatRxA,
      @NonNull RadioButton fformatRxAB, @NonNull RadioButton fformatRxB,
      @NonNull RadioGroup fformatRxRg, @NonNull RadioButton fformatTxA,
      @NonNull RadioButton fformatTxB, @NonNull RadioGroup fformatTxRg,
      @NonNull Spinner rxModeSpinner, @NonNull Spinner txModeSpinner) {
    this.rootView = rootView;
    this.fformatRxA = fformatRxA;
    this.fformatRxAB = fformatRxAB;
    this.fformatRxB = fformatRxB;
    this.fformatRxRg = fformatRxRg;
    this.fformatTxA = fformatTxA;
    this.fformatTxB = fformatTxB;
    this.fformatTxRg = fformatTxRg;
    this.rxModeSpinner = rxModeSpinner;
    this.txModeSpinner = txModeSpinner;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CraneWmbusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachment, when requested, is done by the addView call below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_crane_wmbus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView; all nine ids below must be present in its subtree.
   */
  @NonNull
  public static CraneWmbusBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A failed check breaks out of this block to the throw, while full success returns from inside
    // it, so id at the throw is always the one that failed.
    missingId: {
      // The buttons are looked up before their groups, so if both fformat_rx_a and fformat_rx_rg
      // are missing, the message names fformat_rx_a.
      id = R.id.fformat_rx_a;
      RadioButton fformatRxA = ViewBindings.findChildViewById(rootView, id);
      if (fformatRxA == null) {
        break missingId;
      }

      id = R.id.fformat_Rx_a_b;
      RadioButton fformatRxAB = ViewBindings.findChildViewById(rootView, id);
      if (fformatRxAB == null) {
        break missingId;
      }

      id = R.id.fformat_rx_b;
      RadioButton fformatRxB = ViewBindings.findChildViewById(rootView, id);
      if (fformatRxB == null) {
        break missingId;
      }

      // A missing group fails even when all three of its buttons were found.
      id = R.id.fformat_rx_rg;
      RadioGroup fformatRxRg = ViewBindings.findChildViewById(rootView, id);
      if (fformatRxRg == null) {
        break missingId;
      }

      id = R.id.fformat_tx_a;
      RadioButton fformatTxA = ViewBindings.findChildViewById(rootView, id);
      if (fformatTxA == null) {
        break missingId;
      }

      id = R.id.fformat_tx_b;
      RadioButton fformatTxB = ViewBindings.findChildViewById(rootView, id);
      if (fformatTxB == null) {
        break missingId;
      }

      id = R.id.fformat_tx_rg;
      RadioGroup fformatTxRg = ViewBindings.findChildViewById(rootView, id);
      if (fformatTxRg == null) {
        break missingId;
      }

      id = R.id.rx_mode_spinner;
      Spinner rxModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rxModeSpinner == null) {
        break missingId;
      }

      // This is the last check, so tx_mode_spinner is reported only when every other id was
      // present.
      id = R.id.tx_mode_spinner;
      Spinner txModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (txModeSpinner == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after all nine lookups have succeeded.
      return new CraneWmbusBinding((ScrollView) rootView, fformatRxA, fformatRxAB, fformatRxB,
          fformatRxRg, fformatTxA, fformatTxB, fformatTxRg, rxModeSpinner, txModeSpinner);
    }
    // Converts the leftover int id into a resource name so the exception says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
