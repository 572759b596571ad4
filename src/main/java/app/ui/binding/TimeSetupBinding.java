/*
 * Gives typed, final references to the views of the fragment_time_setup layout, rooted in a
 * ScrollView: a switch, a TextView, NTP EditTexts with their ParameterView containers, and a
 * NumberPicker from the com.shawnlin.numberpicker library. inflate creates the tree and passes the
 * root to bind, which checks every id in order and either constructs the binding or throws naming
 * the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

public final class TimeSetupBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat daylightSwitch;

  /**
   * deviceTime is a plain TextView rather than an EditText, so the binding offers it only through
   * the TextView API.
   */
  @NonNull
  public final TextView deviceTime;

  @NonNull
  public final EditText ntpAutoSync;

  @NonNull
  public final ParameterView ntpAutoSyncParameter;

  @NonNull
  public final EditText ntpPort;

  @NonNull
  public final ParameterView ntpPortView;

  @NonNull
  public final EditText ntpServer;

  @NonNull
  public final ParameterView ntpServerParameter;

  /**
   * timeZone is the library NumberPicker, not android.widget.NumberPicker; code using it needs
   * that class's import and methods.
   */
  @NonNull
  public final NumberPicker timeZone;

  private TimeSetupBinding(@NonNull ScrollView rootView, @NonNull SwitchCompat daylightSwitch,
      @NonNull TextView deviceTime, @NonNull EditText ntpAutoSync,
      @NonNull ParameterView ntpAutoSyncParameter, @NonNull EditText ntpPort,
      @NonNull ParameterView ntpPortView, @NonNull EditText ntpServer,
      @NonNull ParameterView ntpServerParameter, @NonNull NumberPicker timeZone) {
    this.rootView = rootView;
    this.daylightSwitch = daylightSwitch;
    this.deviceTime = deviceTime;
    this.ntpAutoSync = ntpAutoSync;
    this.ntpAutoSyncParameter = ntpAutoSyncParameter;
    this.ntpPort = ntpPort;
    this.ntpPortView = ntpPortView;
    this.ntpServer = ntpServer;
    this.ntpServerParameter = ntpServerParameter;
    this.timeZone = timeZone;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_time_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSetupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null result at any step breaks out of this block to the throw with id pointing at that
    // step; for example, a missing ntp_port stops the search before ntp_port_view is tried.
    missingId: {
      // The id is day_light_switch while the field is daylightSwitch, so searching the layout for
      // the field name will not find it.
      id = R.id.day_light_switch;
      SwitchCompat daylightSwitch = ViewBindings.findChildViewById(rootView, id);
      if (daylightSwitch == null) {
        break missingId;
      }

      id = R.id.device_time;
      TextView deviceTime = ViewBindings.findChildViewById(rootView, id);
      if (deviceTime == null) {
        break missingId;
      }

      id = R.id.ntp_auto_sync;
      EditText ntpAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (ntpAutoSync == null) {
        break missingId;
      }

      id = R.id.ntp_auto_sync_parameter;
      ParameterView ntpAutoSyncParameter = ViewBindings.findChildViewById(rootView, id);
      if (ntpAutoSyncParameter == null) {
        break missingId;
      }

      id = R.id.ntp_port;
      EditText ntpPort = ViewBindings.findChildViewById(rootView, id);
      if (ntpPort == null) {
        break missingId;
      }

      id = R.id.ntp_port_view;
      ParameterView ntpPortView = ViewBindings.findChildViewById(rootView, id);
      if (ntpPortView == null) {
        break missingId;
      }

      id = R.id.ntp_server;
      EditText ntpServer = ViewBindings.findChildViewById(rootView, id);
      if (ntpServer == null) {
        break missingId;
      }

      id = R.id.ntp_server_parameter;
      ParameterView ntpServerParameter = ViewBindings.findChildViewById(rootView, id);
      if (ntpServerParameter == null) {
        break missingId;
      }

      id = R.id.time_zone;
      NumberPicker timeZone = ViewBindings.findChildViewById(rootView, id);
      if (timeZone == null) {
        break missingId;
      }

      // The root cast happens last, so a non-ScrollView root only fails after all nine lookups
      // succeed, with ClassCastException instead of the missing-view error.
      return new TimeSetupBinding((ScrollView) rootView, daylightSwitch, deviceTime, ntpAutoSync,
          ntpAutoSyncParameter, ntpPort, ntpPortView, ntpServer, ntpServerParameter, timeZone);
    }
    // getResourceName maps the int id back to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
