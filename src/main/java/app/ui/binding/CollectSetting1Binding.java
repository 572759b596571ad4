/*
 * Holds typed references to the views of the fragment_collect_setting_1 layout so callers can
 * reach them without their own lookups. inflate builds the view tree from the layout resource,
 * optionally adds it to a parent, and then hands it to bind. bind resolves each required child by
 * id in a fixed order. It then either passes them all to the private constructor or throws an
 * exception that names the first id it could not find. A built object only exposes these views; it
 * keeps no other state and never changes them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so instances come only from inflate or bind, and every public field
 * is non-null once an object exists.
 */
public final class CollectSetting1Binding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given rather than by looking it
   * up.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat appendSwitch;

  @NonNull
  public final ParameterView baudrateLayout;

  @NonNull
  public final NumberPicker baudratePicker;

  @NonNull
  public final EditText collectDuration;

  @NonNull
  public final EventView collectEvent;

  @NonNull
  public final SwitchCompat ddlSwitch;

  @NonNull
  public final ParameterView durationParameter;

  @NonNull
  public final ParameterView keepDataLayout;

  @NonNull
  public final SwitchCompat keepDataSwitch;

  @NonNull
  public final EditText maxNumTelegram;

  @NonNull
  public final ParameterView maxNumTelegramParameter;

  @NonNull
  public final ParameterView mbusLayout;

  @NonNull
  public final EditText minRssiLimit;

  @NonNull
  public final ParameterView minRssiLimitParameter;

  /**
   * Points to the same object as rootView, because bind fills both by casting the one root view.
   */
  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final SwitchCompat upAfterSwitch;

  @NonNull
  public final SwitchCompat whitelistStopConditionSwitch;

  @NonNull
  public final Spinner wmbusSpinner;

  /**
   * Stores the views as given, without checking them; the non-null guarantee comes from bind,
   * which calls this only after every lookup has succeeded.
   */
  private CollectSetting1Binding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat appendSwitch, @NonNull ParameterView baudrateLayout,
      @NonNull NumberPicker baudratePicker, @NonNull EditText collectDuration,
      @NonNull EventView collectEvent, @NonNull SwitchCompat ddlSwitch,
      @NonNull ParameterView durationParameter, @NonNull ParameterView keepDataLayout,
      @NonNull SwitchCompat keepDataSwitch, @NonNull EditText maxNumTelegram,
      @NonNull ParameterView maxNumTelegramParameter, @NonNull ParameterView mbusLayout,
      @NonNull EditText minRssiLimit, @NonNull ParameterView minRssiLimitParameter,
      @NonNull ScrollView rootScrollView, @NonNull SwitchCompat upAfterSwitch,
      @NonNull SwitchCompat whitelistStopConditionSwitch, @NonNull Spinner wmbusSpinner) {
    this.rootView = rootView;
    this.appendSwitch = appendSwitch;
    this.baudrateLayout = baudrateLayout;
    this.baudratePicker = baudratePicker;
    this.collectDuration = collectDuration;
    this.collectEvent = collectEvent;
    this.ddlSwitch = ddlSwitch;
    this.durationParameter = durationParameter;
    this.keepDataLayout = keepDataLayout;
    this.keepDataSwitch = keepDataSwitch;
    this.maxNumTelegram = maxNumTelegram;
    this.maxNumTelegramParameter = maxNumTelegramParameter;
    this.mbusLayout = mbusLayout;
    this.minRssiLimit = minRssiLimit;
    this.minRssiLimitParameter = minRssiLimitParameter;
    this.rootScrollView = rootScrollView;
    this.upAfterSwitch = upAfterSwitch;
    this.whitelistStopConditionSwitch = whitelistStopConditionSwitch;
    this.wmbusSpinner = wmbusSpinner;
  }

  /**
   * Returns the ScrollView that bind received, unchanged.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent forced to false, so a non-null parent only supplies layout
   * parameters, and then adds the root explicitly when asked. If attachToParent is true, parent
   * must not be null, because addView is then called on it. getRoot returns the inflated view
   * either way, not the parent.
   */
  @NonNull
  public static CollectSetting1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collect_setting_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing from the freshly inflated tree, the NullPointerException from
    // bind surfaces here.
    return bind(root);
  }

  /**
   * rootView must be a ScrollView that contains every id looked up below; otherwise this throws
   * instead of returning.
   */
  @NonNull
  public static CollectSetting1Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The labeled block gives all failures one exit. Each null check breaks out to the throw after
    // the block, while the success path returns from inside it. So the throw is reached only when
    // a lookup failed, and at that point id still holds that lookup's resource id.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported.
      // For example, if both ddl_switch and wmbus_spinner are absent, bind stops at ddl_switch and
      // the message names only that id.
      id = R.id.append_switch;
      SwitchCompat appendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (appendSwitch == null) {
        break missingId;
      }

      id = R.id.baudrate_layout;
      ParameterView baudrateLayout = ViewBindings.findChildViewById(rootView, id);
      if (baudrateLayout == null) {
        break missingId;
      }

      id = R.id.baudrate_picker;
      NumberPicker baudratePicker = ViewBindings.findChildViewById(rootView, id);
      if (baudratePicker == null) {
        break missingId;
      }

      id = R.id.collect_duration;
      EditText collectDuration = ViewBindings.findChildViewById(rootView, id);
      if (collectDuration == null) {
        break missingId;
      }

      id = R.id.collect_event;
      EventView collectEvent = ViewBindings.findChildViewById(rootView, id);
      if (collectEvent == null) {
        break missingId;
      }

      id = R.id.ddl_switch;
      SwitchCompat ddlSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ddlSwitch == null) {
        break missingId;
      }

      id = R.id.duration_parameter;
      ParameterView durationParameter = ViewBindings.findChildViewById(rootView, id);
      if (durationParameter == null) {
        break missingId;
      }

      id = R.id.keep_data_layout;
      ParameterView keepDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (keepDataLayout == null) {
        break missingId;
      }

      id = R.id.keep_data_switch;
      SwitchCompat keepDataSwitch = ViewBindings.findChildViewById(rootView, id);
      if (keepDataSwitch == null) {
        break missingId;
      }

      id = R.id.max_num_telegram;
      EditText maxNumTelegram = ViewBindings.findChildViewById(rootView, id);
      if (maxNumTelegram == null) {
        break missingId;
      }

      id = R.id.max_num_telegram_parameter;
      ParameterView maxNumTelegramParameter = ViewBindings.findChildViewById(rootView, id);
      if (maxNumTelegramParameter == null) {
        break missingId;
      }

      id = R.id.mbus_layout;
      ParameterView mbusLayout = ViewBindings.findChildViewById(rootView, id);
      if (mbusLayout == null) {
        break missingId;
      }

      id = R.id.min_rssi_limit;
      EditText minRssiLimit = ViewBindings.findChildViewById(rootView, id);
      if (minRssiLimit == null) {
        break missingId;
      }

      id = R.id.min_rssi_limit_parameter;
      ParameterView minRssiLimitParameter = ViewBindings.findChildViewById(rootView, id);
      if (minRssiLimitParameter == null) {
        break missingId;
      }

      // The root is taken by cast rather than by lookup. If rootView is not a ScrollView, this
      // throws ClassCastException, but only after all earlier lookups have succeeded.
      ScrollView rootScrollView = (ScrollView) rootView;

      id = R.id.up_after_switch;
      SwitchCompat upAfterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (upAfterSwitch == null) {
        break missingId;
      }

      id = R.id.whitelist_stop_condition_switch;
      SwitchCompat whitelistStopConditionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (whitelistStopConditionSwitch == null) {
        break missingId;
      }

      id = R.id.wmbus_spinner;
      Spinner wmbusSpinner = ViewBindings.findChildViewById(rootView, id);
      if (wmbusSpinner == null) {
        break missingId;
      }

      // The root is cast a second time here for the rootView field, so rootView and rootScrollView
      // end up as one object.
      return new CollectSetting1Binding((ScrollView) rootView, appendSwitch, baudrateLayout,
          baudratePicker, collectDuration, collectEvent, ddlSwitch, durationParameter,
          keepDataLayout, keepDataSwitch, maxNumTelegram, maxNumTelegramParameter, mbusLayout,
          minRssiLimit, minRssiLimitParameter, rootScrollView, upAfterSwitch,
          whitelistStopConditionSwitch, wmbusSpinner);
    }
    // Reached only through a break. getResourceName turns the recorded int id into its
    // package:type/entry name, so the message identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is thrown rather than returned as null, so a caller never receives a binding
    // with a null field and the @NonNull result of bind holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
