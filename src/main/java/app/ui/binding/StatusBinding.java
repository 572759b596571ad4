/*
 * Binds the status screen's layout, activity_status, which has a ScrollView root and thirty-two
 * read-only text views. inflate builds the tree and passes its root to bind. bind looks up every
 * text view by id in a fixed order, stops at the first one that is absent, and throws an error
 * naming that id. When all lookups succeed, the views go positionally to a private constructor
 * that stores each in a final public field. The binding only holds references and sets no text
 * itself, so each view shows what the layout declares until a caller writes to it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/**
 * Holds thirty-two TextView fields and the ScrollView root. Each field is assigned once, from a
 * view that bind has already checked for null.
 */
public final class StatusBinding {
  /**
   * A ScrollView hosts a single direct child, so the text views sit deeper in the tree; bind
   * reaches them because its lookups search all descendants, not only direct children.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView articleNumberTextView;

  @NonNull
  public final TextView batteryVoltageTextView;

  @NonNull
  public final TextView deviceTimeStatus;

  @NonNull
  public final TextView fwVersionMajorTextView;

  /**
   * The six lastUpload views are bound to ids of the same words in snake_case: lastUploadDuration,
   * for example, comes from R.id.last_upload_duration.
   */
  @NonNull
  public final TextView lastUploadDuration;

  @NonNull
  public final TextView lastUploadPackets;

  @NonNull
  public final TextView lastUploadSessionId;

  @NonNull
  public final TextView lastUploadSize;

  @NonNull
  public final TextView lastUploadState;

  @NonNull
  public final TextView lastUploadTimeStamp;

  /**
   * Bound to R.id.max_temperature_Text_view, whose capital T differs from its counterpart
   * min_temperature_text_view; resource ids are case-sensitive, so the layout must keep this exact
   * spelling.
   */
  @NonNull
  public final TextView maxTemperatureTextView;

  @NonNull
  public final TextView minTemperatureTextView;

  /**
   * The fourteen nb1 fields follow the same naming: nb1IpAddress is bound to R.id.nb1_ip_address,
   * and nb1UnixTimeStamp to R.id.nb1_unix_time_stamp.
   */
  @NonNull
  public final TextView nb1CellId;

  @NonNull
  public final TextView nb1Ecl;

  @NonNull
  public final TextView nb1Iccid;

  @NonNull
  public final TextView nb1Imei;

  @NonNull
  public final TextView nb1Imsi;

  @NonNull
  public final TextView nb1IpAddress;

  @NonNull
  public final TextView nb1ModemRevision;

  @NonNull
  public final TextView nb1Operator;

  @NonNull
  public final TextView nb1Rsrp;

  @NonNull
  public final TextView nb1Rsrq;

  @NonNull
  public final TextView nb1Rssi;

  @NonNull
  public final TextView nb1SignalBand;

  @NonNull
  public final TextView nb1SignalQuality;

  @NonNull
  public final TextView nb1UnixTimeStamp;

  @NonNull
  public final TextView rslLevelStatus;

  @NonNull
  public final TextView runTimeStatus;

  @NonNull
  public final TextView rxModeStatus;

  @NonNull
  public final TextView selfTest;

  /**
   * Bound to R.id.temperatur_text_view, whose spelling differs from the field name, so search the
   * layout for that id rather than for the field name.
   */
  @NonNull
  public final TextView temperatureTextView;

  @NonNull
  public final TextView unixTimeStampTextView;

  /**
   * Only bind calls this. Every parameter after rootView is a TextView, so swapping two arguments
   * in bind's return call would still compile but would show one value in the other's view; the
   * order of this list and of that call must match exactly.
   */
  private StatusBinding(@NonNull ScrollView rootView, @NonNull TextView articleNumberTextView,
      @NonNull TextView batteryVoltageTextView, @NonNull TextView deviceTimeStatus,
      @NonNull TextView fwVersionMajorTextView, @NonNull TextView lastUploadDuration,
      @NonNull TextView lastUploadPackets, @NonNull TextView lastUploadSessionId,
      @NonNull TextView lastUploadSize, @NonNull TextView lastUploadState,
      @NonNull TextView lastUploadTimeStamp, @NonNull TextView maxTemperatureTextView,
      @NonNull TextView minTemperatureTextView, @NonNull TextView nb1CellId,
      @NonNull TextView nb1Ecl, @NonNull TextView nb1Iccid, @NonNull TextView nb1Imei,
      @NonNull TextView nb1Imsi, @NonNull TextView nb1IpAddress,
      @NonNull TextView nb1ModemRevision, @NonNull TextView nb1Operator,
      @NonNull TextView nb1Rsrp, @NonNull TextView nb1Rsrq, @NonNull TextView nb1Rssi,
      @NonNull TextView nb1SignalBand, @NonNull TextView nb1SignalQuality,
      @NonNull TextView nb1UnixTimeStamp, @NonNull TextView rslLevelStatus,
      @NonNull TextView runTimeStatus, @NonNull TextView rxModeStatus,
      @NonNull TextView selfTest, @NonNull TextView temperatureTextView,
      @NonNull TextView unixTimeStampTextView) {
    this.rootView = rootView;
    this.articleNumberTextView = articleNumberTextView;
    this.batteryVoltageTextView = batteryVoltageTextView;
    this.deviceTimeStatus = deviceTimeStatus;
    this.fwVersionMajorTextView = fwVersionMajorTextView;
    this.lastUploadDuration = lastUploadDuration;
    this.lastUploadPackets = lastUploadPackets;
    this.lastUploadSessionId = lastUploadSessionId;
    this.lastUploadSize = lastUploadSize;
    this.lastUploadState = lastUploadState;
    this.lastUploadTimeStamp = lastUploadTimeStamp;
    this.maxTemperatureTextView = maxTemperatureTextView;
    this.minTemperatureTextView = minTemperatureTextView;
    this.nb1CellId = nb1CellId;
    this.nb1Ecl = nb1Ecl;
    this.nb1Iccid = nb1Iccid;
    this.nb1Imei = nb1Imei;
    this.nb1Imsi = nb1Imsi;
    this.nb1IpAddress = nb1IpAddress;
    this.nb1ModemRevision = nb1ModemRevision;
    this.nb1Operator = nb1Operator;
    this.nb1Rsrp = nb1Rsrp;
    this.nb1Rsrq = nb1Rsrq;
    this.nb1Rssi = nb1Rssi;
    this.nb1SignalBand = nb1SignalBand;
    this.nb1SignalQuality = nb1SignalQuality;
    this.nb1UnixTimeStamp = nb1UnixTimeStamp;
    this.rslLevelStatus = rslLevelStatus;
    this.runTimeStatus = runTimeStatus;
    this.rxModeStatus = rxModeStatus;
    this.selfTest = selfTest;
    this.temperatureTextView = temperatureTextView;
    this.unixTimeStampTextView = unixTimeStampTextView;
  }

  /**
   * Returns the view bind was given, already cast to ScrollView.
   */
  @NonNull
  public ScrollView getRootView() {
    return rootView;
  }

  /**
   * With no parent, layout params for the root cannot be created at inflation, so the root's width
   * and height attributes apply only once a container adds it.
   */
  @NonNull
  public static StatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params suited
    // to that parent, while the attach decision stays with the check below.
    View root = inflater.inflate(R.layout.activity_status, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check. The root is attached before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ScrollView and that holds all thirty-two ids below it. The
   * root type is checked only by the cast in the return call, after every lookup has passed.
   */
  @NonNull
  public static StatusBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a failed one it holds the id that was not found.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // exception below. Order matters for the message: if both nb1_imei and self_test were missing,
    // nb1_imei is checked first and is the one named.
    missingId: {
      id = R.id.article_number_text_view;
      // Each cast assumes the view with that id really is a TextView; a view of another type
      // throws ClassCastException instead of being reported as missing.
      TextView articleNumberTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (articleNumberTextView == null) {
        break missingId;
      }

      id = R.id.battery_voltage_text_view;
      TextView batteryVoltageTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryVoltageTextView == null) {
        break missingId;
      }

      id = R.id.device_time_status;
      TextView deviceTimeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceTimeStatus == null) {
        break missingId;
      }

      id = R.id.fw_version_major_text_view;
      TextView fwVersionMajorTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fwVersionMajorTextView == null) {
        break missingId;
      }

      id = R.id.last_upload_duration;
      TextView lastUploadDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadDuration == null) {
        break missingId;
      }

      id = R.id.last_upload_packets;
      TextView lastUploadPackets = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadPackets == null) {
        break missingId;
      }

      id = R.id.last_upload_session_id;
      TextView lastUploadSessionId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadSessionId == null) {
        break missingId;
      }

      id = R.id.last_upload_size;
      TextView lastUploadSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadSize == null) {
        break missingId;
      }

      id = R.id.last_upload_state;
      TextView lastUploadState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadState == null) {
        break missingId;
      }

      id = R.id.last_upload_time_stamp;
      TextView lastUploadTimeStamp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUploadTimeStamp == null) {
        break missingId;
      }

      id = R.id.max_temperature_Text_view;
      TextView maxTemperatureTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maxTemperatureTextView == null) {
        break missingId;
      }

      id = R.id.min_temperature_text_view;
      TextView minTemperatureTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (minTemperatureTextView == null) {
        break missingId;
      }

      id = R.id.nb1_cell_id;
      TextView nb1CellId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1CellId == null) {
        break missingId;
      }

      id = R.id.nb1_ecl;
      TextView nb1Ecl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Ecl == null) {
        break missingId;
      }

      id = R.id.nb1_iccid;
      TextView nb1Iccid = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Iccid == null) {
        break missingId;
      }

      id = R.id.nb1_imei;
      TextView nb1Imei = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Imei == null) {
        break missingId;
      }

      id = R.id.nb1_imsi;
      TextView nb1Imsi = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Imsi == null) {
        break missingId;
      }

      id = R.id.nb1_ip_address;
      TextView nb1IpAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1IpAddress == null) {
        break missingId;
      }

      id = R.id.nb1_modem_revision;
      TextView nb1ModemRevision = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1ModemRevision == null) {
        break missingId;
      }

      id = R.id.nb1_operator;
      TextView nb1Operator = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Operator == null) {
        break missingId;
      }

      id = R.id.nb1_rsrp;
      TextView nb1Rsrp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Rsrp == null) {
        break missingId;
      }

      id = R.id.nb1_rsrq;
      TextView nb1Rsrq = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Rsrq == null) {
        break missingId;
      }

      id = R.id.nb1_rssi;
      TextView nb1Rssi = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1Rssi == null) {
        break missingId;
      }

      id = R.id.nb1_signal_band;
      TextView nb1SignalBand = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1SignalBand == null) {
        break missingId;
      }

      id = R.id.nb1_signal_quality;
      TextView nb1SignalQuality = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1SignalQuality == null) {
        break missingId;
      }

      id = R.id.nb1_unix_time_stamp;
      TextView nb1UnixTimeStamp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nb1UnixTimeStamp == null) {
        break missingId;
      }

      id = R.id.rsl_level_status;
      TextView rslLevelStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rslLevelStatus == null) {
        break missingId;
      }

      id = R.id.run_time_status;
      TextView runTimeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runTimeStatus == null) {
        break missingId;
      }

      id = R.id.rx_mode_status;
      TextView rxModeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rxModeStatus == null) {
        break missingId;
      }

      id = R.id.self_test;
      TextView selfTest = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selfTest == null) {
        break missingId;
      }

      id = R.id.temperatur_text_view;
      TextView temperatureTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (temperatureTextView == null) {
        break missingId;
      }

      id = R.id.unix_time_stamp_text_view;
      TextView unixTimeStampTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unixTimeStampTextView == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups returned a view.
      return new StatusBinding((ScrollView) rootView, articleNumberTextView,
          batteryVoltageTextView, deviceTimeStatus, fwVersionMajorTextView, lastUploadDuration,
          lastUploadPackets, lastUploadSessionId, lastUploadSize, lastUploadState,
          lastUploadTimeStamp, maxTemperatureTextView, minTemperatureTextView, nb1CellId, nb1Ecl,
          nb1Iccid, nb1Imei, nb1Imsi, nb1IpAddress, nb1ModemRevision, nb1Operator, nb1Rsrp,
          nb1Rsrq, nb1Rssi, nb1SignalBand, nb1SignalQuality, nb1UnixTimeStamp, rslLevelStatus,
          runTimeStatus, rxModeStatus, selfTest, temperatureTextView, unixTimeStampTextView);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry. For example,
    // "Missing required view with ID: <package>:id/nb1_rssi".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here, at bind time, instead of leaving a null field that would fail
    // later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
