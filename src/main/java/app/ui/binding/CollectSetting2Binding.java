/*
 * Gives typed access to the views of the fragment_collect_setting_2 layout, a ScrollView holding
 * switches, text fields, parameter rows, an EventView, a Spinner and a LinearLayout. inflate
 * creates the tree from the layout resource and delegates to bind. bind looks up each required id
 * in turn and builds the object only when all are found; otherwise it throws with the name of the
 * first absent id. The resulting object is read-only: its fields are final and set once in the
 * private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import androidx.viewbinding.ViewBindings;

/**
 * Obtainable only through the static factories below, which guarantee that every exposed view
 * field is non-null.
 */
public final class CollectSetting2Binding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat activateCollect;

  @NonNull
  public final SwitchCompat appendSwitch2;

  @NonNull
  public final EditText collectDuration2;

  @NonNull
  public final ParameterView collectDuration2Parameter;

  @NonNull
  public final EventView collectEvent2;

  @NonNull
  public final SwitchCompat ddlSwitch2;

  @NonNull
  public final SwitchCompat keepDataSwitch2;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final EditText maxNumTelegram2;

  @NonNull
  public final ParameterView maxNumTelegram2Parameter;

  @NonNull
  public final ParameterView mbusLayout2;

  @NonNull
  public final EditText minRssiLimit2;

  @NonNull
  public final ParameterView minRssiLimit2Parameter;

  /**
   * Refers to the same ScrollView as rootView, since both come from casting the view passed to
   * bind.
   */
  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final SwitchCompat upAfterSwitch2;

  @NonNull
  public final SwitchCompat whitelistStopConditionSwitch2;

  @NonNull
  public final Spinner wmbusSpinner2;

  /**
   * Performs no checks of its own and relies on bind having verified each view beforehand.
   */
  private CollectSetting2Binding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat activateCollect, @NonNull SwitchCompat appendSwitch2,
      @NonNull EditText collectDuration2, @NonNull ParameterView collectDuration2Parameter,
      @NonNull EventView collectEvent2, @NonNull SwitchCompat ddlSwitch2,
      @NonNull ParameterView keepDataLayout2, @NonNull SwitchCompat keepDataSwitch2,
      @NonNull LinearLayout mainLayout, @NonNull EditText maxNumTelegram2,
      @NonNull ParameterView maxNumTelegram2Parameter, @NonNull ParameterView mbusLayout2,
      @NonNull EditText minRssiLimit2, @NonNull ParameterView minRssiLimit2Parameter,
      @NonNull ScrollView rootScrollView, @NonNull SwitchCompat upAfterSwitch2,
      @NonNull SwitchCompat whitelistStopConditionSwitch2, @NonNull Spinner wmbusSpinner2) {
    this.rootView = rootView;
    this.activateCollect = activateCollect;
    this.appendSwitch2 = appendSwitch2;
    this.collectDuration2 = collectDuration2;
    this.collectDuration2Parameter = collectDuration2Parameter;
    this.collectEvent2 = collectEvent2;
    this.ddlSwitch2 = ddlSwitch2;
    this.keepDataSwitch2 = keepDataSwitch2;
    this.mainLayout = mainLayout;
    this.maxNumTelegram2 = maxNumTelegram2;
    this.maxNumTelegram2Parameter = maxNumTelegram2Parameter;
    this.mbusLayout2 = mbusLayout2;
    this.minRssiLimit2 = minRssiLimit2;
    this.minRssiLimit2Parameter = minRssiLimit2Parameter;
    this.rootScrollView = rootScrollView;
    this.upAfterSwitch2 = upAfterSwitch2;
    this.whitelistStopConditionSwitch2 = whitelistStopConditionSwitch2;
    this.wmbusSpinner2 = wmbusSpinner2;
  }

  /**
   * Gives back the root ScrollView exactly as bind received it.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with true, addView is called on it. The
   * inflater is always told not to attach, so the root is added at most once, by the explicit
   * addView.
   */
  @NonNull
  public static CollectSetting2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collect_setting_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates to bind, so a layout missing any required id fails here with NullPointerException
    // rather than producing a partial binding.
    return bind(root);
  }

  /**
   * Accepts any already-inflated view, but it must be a ScrollView whose subtree contains every id
   * checked below.
   */
  @NonNull
  public static CollectSetting2Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Every null check leaves this block by break and lands on the throw. The return inside the
    // block is the only way to finish normally, so the throw runs only after a failed lookup, with
    // id still set to the missing view.
    missingId: {
      // Because checks stop at the first null, activate_collect is reported when it is absent,
      // even if later ids such as wmbus_spinner_2 are missing too.
      id = R.id.activate_collect;
      SwitchCompat activateCollect = ViewBindings.findChildViewById(rootView, id);
      if (activateCollect == null) {
        break missingId;
      }

      id = R.id.append_switch_2;
      SwitchCompat appendSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (appendSwitch2 == null) {
        break missingId;
      }

      id = R.id.collect_duration_2;
      EditText collectDuration2 = ViewBindings.findChildViewById(rootView, id);
      if (collectDuration2 == null) {
        break missingId;
      }

      id = R.id.collect_duration_2_parameter;
      ParameterView collectDuration2Parameter = ViewBindings.findChildViewById(rootView, id);
      if (collectDuration2Parameter == null) {
        break missingId;
      }

      id = R.id.collect_event_2;
      EventView collectEvent2 = ViewBindings.findChildViewById(rootView, id);
      if (collectEvent2 == null) {
        break missingId;
      }

      id = R.id.ddl_switch_2;
      SwitchCompat ddlSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (ddlSwitch2 == null) {
        break missingId;
      }

      id = R.id.keep_data_layout_2;
      ParameterView keepDataLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (keepDataLayout2 == null) {
        break missingId;
      }

      id = R.id.keep_data_switch_2;
      SwitchCompat keepDataSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (keepDataSwitch2 == null) {
        break missingId;
      }

      // The LinearLayout is found by id like the other children, while the root ScrollView is
      // handled separately by cast further down.
      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.max_num_telegram_2;
      EditText maxNumTelegram2 = ViewBindings.findChildViewById(rootView, id);
      if (maxNumTelegram2 == null) {
        break missingId;
      }

      id = R.id.max_num_telegram_2_parameter;
      ParameterView maxNumTelegram2Parameter = ViewBindings.findChildViewById(rootView, id);
      if (maxNumTelegram2Parameter == null) {
        break missingId;
      }

      id = R.id.mbus_layout_2;
      ParameterView mbusLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (mbusLayout2 == null) {
        break missingId;
      }

      id = R.id.min_rssi_limit_2;
      EditText minRssiLimit2 = ViewBindings.findChildViewById(rootView, id);
      if (minRssiLimit2 == null) {
        break missingId;
      }

      id = R.id.min_rssi_limit_2_parameter;
      ParameterView minRssiLimit2Parameter = ViewBindings.findChildViewById(rootView, id);
      if (minRssiLimit2Parameter == null) {
        break missingId;
      }

      // Casting here throws ClassCastException for a non-ScrollView root, but only if all lookups
      // above have already succeeded.
      ScrollView rootScrollView = (ScrollView) rootView;

      id = R.id.up_after_switch_2;
      SwitchCompat upAfterSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (upAfterSwitch2 == null) {
        break missingId;
      }

      id = R.id.whitelist_stop_condition_switch_2;
      SwitchCompat whitelistStopConditionSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (whitelistStopConditionSwitch2 == null) {
        break missingId;
      }

      id = R.id.wmbus_spinner_2;
      Spinner wmbusSpinner2 = ViewBindings.findChildViewById(rootView, id);
      if (wmbusSpinner2 == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so rootView and rootScrollView always hold
      // the same object.
      return new CollectSetting2Binding((ScrollView) rootView, activateCollect, appendSwitch2,
          collectDuration2, collectDuration2Parameter, collectEvent2, ddlSwitch2, keepDataLayout2,
          keepDataSwitch2, mainLayout, maxNumTelegram2, maxNumTelegram2Parameter, mbusLayout2,
          minRssiLimit2, minRssiLimit2Parameter, rootScrollView, upAfterSwitch2,
          whitelistStopConditionSwitch2, wmbusSpinner2);
    }
    // Converts the int id left over from the failed lookup into a readable resource name such as
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull promise of bind: no binding with an absent view can be returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
