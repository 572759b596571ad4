/*
 * Gives typed, final references to the views of the fragment_upload_settings layout, rooted in a
 * ScrollView: four Spinners, three NumberPickers, three CheckBoxes, EditTexts, a switch, an
 * EventView and several ParameterView containers. inflate builds the tree and passes its root to
 * bind, which checks each required id in a fixed order and stops at the first one not found,
 * throwing a NullPointerException that names it. The ScrollView cast sits in the middle of that
 * order rather than at its end, and the one cast root is stored twice, as rootView and as
 * scrollView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

public final class UploadSettingsBinding {
  /**
   * Returned by getRoot; always the same object as scrollView, since bind passes one cast
   * reference into both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ParameterView formatLayout;

  @NonNull
  public final ParameterView httpUlMethodLayout;

  @NonNull
  public final Spinner httpUploadMethodSpinner;

  @NonNull
  public final EditText idleTimeEditText;

  @NonNull
  public final EditText lifeTimeEditText;

  @NonNull
  public final EditText localPortEditText;

  @NonNull
  public final ParameterView localPortView;

  @NonNull
  public final ParameterView lwm2mParameter;

  @NonNull
  public final SwitchCompat notifyAckSwitch;

  /**
   * notifyRetriesEditText and notifyTimeoutEditText are NumberPicker instances, so they are read
   * through the picker, not through EditText methods such as getText.
   */
  @NonNull
  public final NumberPicker notifyRetriesEditText;

  @NonNull
  public final NumberPicker notifyTimeoutEditText;

  @NonNull
  public final EditText remotePortEditText;

  @NonNull
  public final ParameterView remotePortView;

  @NonNull
  public final EditText remoteServerEditText;

  @NonNull
  public final ParameterView remoteServerView;

  /**
   * The three packet CheckBoxes are separate views with their own ids; the binding does not group
   * them, so each must be read on its own.
   */
  @NonNull
  public final CheckBox supCrcInPacketsCheckbox;

  @NonNull
  public final CheckBox supDevInfoPacketCheckbox;

  @NonNull
  public final CheckBox supUpStatPacketCheckbox;

  @NonNull
  public final ParameterView ulAccountLayout;

  @NonNull
  public final Spinner ulAccountSpinner;

  /**
   * A second reference to the root: bind assigns the cast root to this field and to rootView, so
   * scrollView == getRoot() holds for every instance.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EventView uploadEvent;

  @NonNull
  public final Spinner uploadFormatSpinner;

  @NonNull
  public final Spinner uploadProtocolSpinner;

  @NonNull
  public final NumberPicker uploadRetriesPicker;

  /**
   * bind is the only caller and must pass arguments in exactly this order; many neighbours share a
   * type, so swapping two EditTexts or ParameterViews still compiles and binds the wrong views.
   */
  private UploadSettingsBinding(@NonNull ScrollView rootView, @NonNull ParameterView formatLayout,
      @NonNull ParameterView httpUlMethodLayout, @NonNull Spinner httpUploadMethodSpinner,
      @NonNull EditText idleTimeEditText, @NonNull ParameterView idleTimeLayout,
      @NonNull EditText lifeTimeEditText, @NonNull ParameterView lifeTimeLayout,
      @NonNull EditText localPortEditText, @NonNull ParameterView localPortView,
      @NonNull ParameterView lwm2mParameter, @NonNull SwitchCompat notifyAckSwitch,
      @NonNull NumberPicker notifyRetriesEditText, @NonNull ParameterView notifyRetriesLayout,
      @NonNull NumberPicker notifyTimeoutEditText, @NonNull ParameterView notifyTimeoutLayout,
      @NonNull EditText remotePortEditText, @NonNull ParameterView remotePortView,
      @NonNull EditText remoteServerEditText, @NonNull ParameterView remoteServerView,
      @NonNull CheckBox supCrcInPacketsCheckbox, @NonNull CheckBox supDevInfoPacketCheckbox,
      @NonNull CheckBox supUpStatPacketCheckbox, @NonNull ParameterView ulAccountLayout,
      @NonNull Spinner ulAccountSpinner, @NonNull ScrollView scrollView,
      @NonNull EventView uploadEvent, @NonNull Spinner uploadFormatSpinner,
      @NonNull Spinner uploadProtocolSpinner, @NonNull NumberPicker uploadRetriesPicker) {
    this.rootView = rootView;
    this.formatLayout = formatLayout;
    this.httpUlMethodLayout = httpUlMethodLayout;
    this.httpUploadMethodSpinner = httpUploadMethodSpinner;
    this.idleTimeEditText = idleTimeEditText;
    this.lifeTimeEditText = lifeTimeEditText;
    this.localPortEditText = localPortEditText;
    this.localPortView = localPortView;
    this.lwm2mParameter = lwm2mParameter;
    this.notifyAckSwitch = notifyAckSwitch;
    this.notifyRetriesEditText = notifyRetriesEditText;
    this.notifyTimeoutEditText = notifyTimeoutEditText;
    this.remotePortEditText = remotePortEditText;
    this.remotePortView = remotePortView;
    this.remoteServerEditText = remoteServerEditText;
    this.remoteServerView = remoteServerView;
    this.supCrcInPacketsCheckbox = supCrcInPacketsCheckbox;
    this.supDevInfoPacketCheckbox = supDevInfoPacketCheckbox;
    this.supUpStatPacketCheckbox = supUpStatPacketCheckbox;
    this.ulAccountLayout = ulAccountLayout;
    this.ulAccountSpinner = ulAccountSpinner;
    this.scrollView = scrollView;
    this.uploadEvent = uploadEvent;
    this.uploadFormatSpinner = uploadFormatSpinner;
    this.uploadProtocolSpinner = uploadProtocolSpinner;
    this.uploadRetriesPicker = uploadRetriesPicker;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only shapes layout params; addView below attaches, and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_upload_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static UploadSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return, so execution reaches the throw with id set to
    // the first lookup that found nothing.
    missingId: {
      // Lookups run in this order; if format_layout and upload_event are both missing, only
      // format_layout is named, since the first break ends the search.
      id = R.id.format_layout;
      ParameterView formatLayout = ViewBindings.findChildViewById(rootView, id);
      if (formatLayout == null) {
        break missingId;
      }

      id = R.id.httpUlMethod_layout;
      ParameterView httpUlMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (httpUlMethodLayout == null) {
        break missingId;
      }

      id = R.id.http_upload_method_spinner;
      Spinner httpUploadMethodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (httpUploadMethodSpinner == null) {
        break missingId;
      }

      id = R.id.idle_time_edit_text;
      EditText idleTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (idleTimeEditText == null) {
        break missingId;
      }

      // Layout ids such as idle_time_layout, life_time_layout, notify_retries_layout and
      // notify_timeout_layout are required like the rest; if one is absent, bind throws here even
      // when the paired EditText or picker was found.
      id = R.id.idle_time_layout;
      ParameterView idleTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (idleTimeLayout == null) {
        break missingId;
      }

      id = R.id.life_time_edit_text;
      EditText lifeTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (lifeTimeEditText == null) {
        break missingId;
      }

      id = R.id.life_time_layout;
      ParameterView lifeTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (lifeTimeLayout == null) {
        break missingId;
      }

      id = R.id.local_port_edit_text;
      EditText localPortEditText = ViewBindings.findChildViewById(rootView, id);
      if (localPortEditText == null) {
        break missingId;
      }

      id = R.id.local_port_view;
      ParameterView localPortView = ViewBindings.findChildViewById(rootView, id);
      if (localPortView == null) {
        break missingId;
      }

      id = R.id.lwm2m_parameter;
      ParameterView lwm2mParameter = ViewBindings.findChildViewById(rootView, id);
      if (lwm2mParameter == null) {
        break missingId;
      }

      id = R.id.notify_ack_switch;
      SwitchCompat notifyAckSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notifyAckSwitch == null) {
        break missingId;
      }

      // Lookup types must match the layout: a view under notify_retries_edit_text that is not a
      // NumberPicker throws ClassCastException at this assignment, not the missing-view error.
      id = R.id.notify_retries_edit_text;
      NumberPicker notifyRetriesEditText = ViewBindings.findChildViewById(rootView, id);
      if (notifyRetriesEditText == null) {
        break missingId;
      }

      id = R.id.notify_retries_layout;
      ParameterView notifyRetriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notifyRetriesLayout == null) {
        break missingId;
      }

      id = R.id.notify_timeout_edit_text;
      NumberPicker notifyTimeoutEditText = ViewBindings.findChildViewById(rootView, id);
      if (notifyTimeoutEditText == null) {
        break missingId;
      }

      id = R.id.notify_timeout_layout;
      ParameterView notifyTimeoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (notifyTimeoutLayout == null) {
        break missingId;
      }

      id = R.id.remote_port_edit_text;
      EditText remotePortEditText = ViewBindings.findChildViewById(rootView, id);
      if (remotePortEditText == null) {
        break missingId;
      }

      id = R.id.remote_port_view;
      ParameterView remotePortView = ViewBindings.findChildViewById(rootView, id);
      if (remotePortView == null) {
        break missingId;
      }

      id = R.id.remote_server_edit_text;
      EditText remoteServerEditText = ViewBindings.findChildViewById(rootView, id);
      if (remoteServerEditText == null) {
        break missingId;
      }

      id = R.id.remote_server_view;
      ParameterView remoteServerView = ViewBindings.findChildViewById(rootView, id);
      if (remoteServerView == null) {
        break missingId;
      }

      id = R.id.sup_crc_in_packets_checkbox;
      CheckBox supCrcInPacketsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supCrcInPacketsCheckbox == null) {
        break missingId;
      }

      id = R.id.sup_dev_info_packet_checkbox;
      CheckBox supDevInfoPacketCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supDevInfoPacketCheckbox == null) {
        break missingId;
      }

      id = R.id.sup_up_stat_packet_checkbox;
      CheckBox supUpStatPacketCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supUpStatPacketCheckbox == null) {
        break missingId;
      }

      id = R.id.ul_account_layout;
      ParameterView ulAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (ulAccountLayout == null) {
        break missingId;
      }

      id = R.id.ul_account_spinner;
      Spinner ulAccountSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ulAccountSpinner == null) {
        break missingId;
      }

      // The root is cast here, not after all lookups: with a root that is not a ScrollView, bind
      // throws ClassCastException at this point, and later ids such as upload_event are never
      // checked. If the root is right, the cast succeeds and lookups resume with upload_event.
      ScrollView scrollView = (ScrollView) rootView;

      // From here on lookups use rootView again; scrollView is only the typed alias kept for the
      // constructor.
      id = R.id.upload_event;
      EventView uploadEvent = ViewBindings.findChildViewById(rootView, id);
      if (uploadEvent == null) {
        break missingId;
      }

      id = R.id.upload_format_spinner;
      Spinner uploadFormatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (uploadFormatSpinner == null) {
        break missingId;
      }

      id = R.id.upload_protocol_spinner;
      Spinner uploadProtocolSpinner = ViewBindings.findChildViewById(rootView, id);
      if (uploadProtocolSpinner == null) {
        break missingId;
      }

      id = R.id.upload_retries_picker;
      NumberPicker uploadRetriesPicker = ViewBindings.findChildViewById(rootView, id);
      if (uploadRetriesPicker == null) {
        break missingId;
      }

      // scrollView fills both the root slot and the scrollView slot, which ties getRoot() and the
      // public scrollView field to one object.
      return new UploadSettingsBinding(scrollView, formatLayout, httpUlMethodLayout,
          httpUploadMethodSpinner, idleTimeEditText, idleTimeLayout, lifeTimeEditText,
          lifeTimeLayout, localPortEditText, localPortView, lwm2mParameter, notifyAckSwitch,
          notifyRetriesEditText, notifyRetriesLayout, notifyTimeoutEditText, notifyTimeoutLayout,
          remotePortEditText, remotePortView, remoteServerEditText, remoteServerView,
          supCrcInPacketsCheckbox, supDevInfoPacketCheckbox, supUpStatPacketCheckbox,
          ulAccountLayout, ulAccountSpinner, scrollView, uploadEvent, uploadFormatSpinner,
          uploadProtocolSpinner, uploadRetriesPicker);
    }
    // getResourceName gives the entry as package:id/name, so the message reads like Missing
    // required view with ID: <package>:id/upload_retries_picker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
