/*
 * Edits the first upload action of a DeviceConfig2 together with the upload calendar event in
 * events slot 1 and the LwM2M notify settings. onCreateView inflates the binding, and
 * onViewCreated takes its widgets and fills the format, protocol and HTTP method spinners,
 * dropping choices the firmware version or a section's version support does not allow. applyConfig
 * copies a config into the widgets, applyConfigState attaches the change listeners only while
 * configuration is started, isConfigValid marks invalid fields, and getConfig writes the widgets
 * back into the view model's config object. The selected protocol decides which sections are
 * visible through updateProtocolVisibility, which runs from the protocol listener, from
 * applyConfig and from the enabled-state observer.
 */
package app.settings;

import app.input.TokenCodec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.shawnlin.numberpicker.NumberPicker;

import config.BaseConfigFragment;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import app.ui.binding.UploadSettingsBinding;

import device.NfcDevice;
import device.config.CalendarSchedule;
import device.config.DeviceConfig2;
import device.config.EventType;
import device.config.IndexedName;
import device.config.NotifyConfig;
import device.config.UploadSettings;

import app.ui.ResourceSpinnerAdapter;

import toast.ToastHelper;

import model.ConfigData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * The UploadSettingsFragment provides the GUI for the upload settings
 */
public class UploadSettingsFragment extends BaseConfigFragment {
	private UploadSettingsBinding binding;
	private ParameterView httpParameters;
	private ParameterView csvParameters;
	private ParameterView lwm2mSection;
	private ParameterView localPortSection;
	private ParameterView remotePortSection;
	private ParameterView remoteServerSection;
	private Spinner formatSpinner ;
	private Spinner protocolSpinner;
	private Spinner httpMethodSpinner;
	private EditText remoteServerEdit;
	private EditText remotePortEdit;
	private EditText localPortEdit;
	private EditText idleTimeEdit;
	private EventView eventView;
	private ParameterView accountSection;
	private Spinner accountSpinner;
	private CheckBox suppressDeviceInfoBox;
	private CheckBox suppressStatusBox;
	private NumberPicker retriesPicker;
	private CheckBox suppressCrcBox;
	private NumberPicker notifyRetriesPicker;
	private NumberPicker notifyTimeoutPicker;
	private SwitchCompat notifyAckSwitch;
	private EditText lifeTimeEdit;
	private ResourceSpinnerAdapter formatAdapter;
	private ResourceSpinnerAdapter protocolAdapter;
	private ResourceSpinnerAdapter httpMethodAdapter;
	/**
	 * Packed to an int and compared with the packed firmware version in onViewCreated; a lower
	 * firmware loses the CSV_WITH_ACK_FORMAT and PROTO_HTTP choices.
	 */
	private final TokenCodec ackFormatMinVersion = new TokenCodec("3.4.0");
	/**
	 * A firmware version that packs below this one hides the CRC checkbox in onViewCreated.
	 */
	private final TokenCodec crcMinVersion = new TokenCodec("3.7.0");

	/**
	 * Notify when view data was changed
	 * @param eventfromGUI the modified calender event
	 */
	private void onEventDataChanged(CalendarSchedule eventfromGUI) {
		// Each edit in the calendar view is only reported here; the event itself is read later by
		// getConfig through getEventfromGUI.
		notifyConfigChanged();
	}

	/**
	 * Show or hide parameters when the notify-ack switch is toggled
	 * @param compoundButton switch ui
	 * @param checked state of checkbox
	 */
	private void onLwm2mToggled(CompoundButton compoundButton, boolean checked) {
		// The pickers are shown or hidden first, and only then is the change reported.
		setLwm2mVisibility(checked);
		notifyConfigChanged();

	}


	/**
	 * The pickers' parent views are toggled, so each picker disappears together with the layout
	 * that holds it.
	 */
	private void setLwm2mVisibility(boolean checked) {
		((View)notifyRetriesPicker.getParent()).setVisibility(checked? View.VISIBLE :View.GONE);
		((View)notifyTimeoutPicker.getParent()).setVisibility(checked? View.VISIBLE : View.GONE);
	}


	/**
	 * Attach or detach the GUI listeners depending on the configuration state
	 */
	@Override
	public void applyConfigState(boolean configStarted) {
		// Passing null when configuration is not started detaches the listener, so changes to that
		// widget are then not reported.
		retriesPicker.setOnValueChangedListener(configStarted ? pickerListener : null);
		// This callback is set in both states; whether the event view reports anything is switched
		// by setListenersEnabled at the end of this method.
		eventView.setOnDataChanged(this::onEventDataChanged);
		suppressDeviceInfoBox.setOnCheckedChangeListener(configStarted ? checkedChangeListener : null);
		suppressStatusBox.setOnCheckedChangeListener(configStarted ? checkedChangeListener : null);
		suppressCrcBox.setOnCheckedChangeListener(configStarted ? checkedChangeListener : null);
		notifyAckSwitch.setOnCheckedChangeListener(configStarted ? this::onLwm2mToggled : null);
		notifyRetriesPicker.setOnValueChangedListener(configStarted ? pickerListener : null);
		notifyTimeoutPicker.setOnValueChangedListener(configStarted ? pickerListener : null);

		// The five text fields share the same focus, text and key listeners, so they are handled
		// together in one loop.
		List<EditText> elements = new ArrayList<>();
		elements.add(remoteServerEdit);
		elements.add(remotePortEdit);
		elements.add(localPortEdit);
		elements.add(idleTimeEdit);
		elements.add(lifeTimeEdit);

		for (EditText editText : elements) {
			editText.setOnFocusChangeListener(configStarted ? focusChangeListener:null);
			if (configStarted) {
				// TextView keeps a list of text watchers, so the watcher is added or removed here
				// rather than replaced by a setter.
				editText.addTextChangedListener(textWatcher);
			} else {
				editText.removeTextChangedListener(textWatcher);
			}
			editText.setOnKeyListener(configStarted ? keyListener:null);
		}

		protocolSpinner.setOnItemSelectedListener(configStarted ? new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The section visibility is updated before the change is reported.
				UploadSettings.Protocol protocol = (UploadSettings.Protocol) protocolSpinner.getItemAtPosition(position);
				updateProtocolVisibility(protocol);
				notifyConfigChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				//nothing
			}
		} :null);
		formatSpinner.setOnItemSelectedListener(configStarted ? new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The position is compared with CSV_FORMAT's ordinal, which relies on the adapter
				// list following the enum's declaration order.
				csvParameters.setVisibility(position == UploadSettings.UploadFormat.CSV_FORMAT.ordinal() ? View.VISIBLE
						: View.GONE);
				notifyConfigChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				//nothing
			}
		}:null);

		// The HTTP method and account spinners only report a change, so they share the generic
		// listener.
		httpMethodSpinner.setOnItemSelectedListener(configStarted ? itemSelectedListener : null);
		accountSpinner.setOnItemSelectedListener(configStarted ? itemSelectedListener : null);

		eventView.setListenersEnabled(configStarted);
	}

	/**
	 * Apply the configuration to the ui
	 * @param data the config data to show
	 */
	@Override
	public void applyConfig(ConfigData data) {
		// Every widget reads upload action 0 of this config.
		DeviceConfig2 config = (DeviceConfig2) data;
		// The widgets are bound in onViewCreated, so nothing is written unless the fragment is
		// attached.
		if (isAdded()) {
			// A null server shows a placeholder text instead of a URI.
			remoteServerEdit.setText(config.getUploadActs()[0].getServer() == null ? "undefinded" : config.getUploadActs()[0].getServer().toString());
			csvParameters.setVisibility(config.getUploadActs()[0].getUploadFormat() == UploadSettings.UploadFormat.CSV_FORMAT ? View.VISIBLE : View.GONE);
			// getPosition maps the enum value to its index in the adapter, whose list may have
			// been shortened in onViewCreated.
			formatSpinner.setSelection(formatAdapter.getPosition(config.getUploadActs()[0].getUploadFormat()));
			protocolSpinner.setSelection(protocolAdapter.getPosition(config.getUploadActs()[0].getProtocol()));
			httpMethodSpinner.setSelection(httpMethodAdapter.getPosition(config.getUploadActs()[0].getHttpUploadMethod()));
			remotePortEdit.setText(String.valueOf(config.getUploadActs()[0].getRemotePort()));
			localPortEdit.setText(String.valueOf(config.getUploadActs()[0].getLocalPort()));
			retriesPicker.setValue(config.getUploadActs()[0].getRetries());
			// The device info box is checked when the device flag set is empty, and getConfig maps
			// checked back to an empty set and unchecked to all flags, so the box means "no device
			// info fields".
			suppressDeviceInfoBox.setChecked(config.getUploadActs()[0].getDeviceFlags().isEmpty());
			// jumpDrawablesToCurrentState skips the check animation, so the box shows the loaded
			// state at once.
			suppressDeviceInfoBox.jumpDrawablesToCurrentState();
			suppressStatusBox.setChecked(config.getUploadActs()[0].getStatusFlags().isEmpty());
			suppressStatusBox.jumpDrawablesToCurrentState();
			// Checked only when none of the device, sensor and status sets holds CRC; for example,
			// a sensor set that still holds CRC leaves the box unchecked.
			suppressCrcBox.setChecked(
					!(config.getUploadActs()[0].getDeviceFlags().contains(UploadSettings.DeviceFlag.CRC)
							|| config.getUploadActs()[0].getSensorFlags().contains(UploadSettings.SensorFlag.CRC)
							|| config.getUploadActs()[0].getStatusFlags().contains(UploadSettings.StatusFlag.CRC)));
			suppressCrcBox.jumpDrawablesToCurrentState();
			// Slot 1 of the events array is the one getConfig writes back, with type
			// EVENT_NB1_UPLOAD.
			eventView.setEvent(config.getEvents()[1]);
			// This runs after the spinner selections, and for HTTP or HTTPS it resets the format
			// spinner to the CSV_FORMAT position.
			updateProtocolVisibility(config.getUploadActs()[0].getProtocol());
			// The account spinner is filled only under this check, and getConfig reads it
			// under the same check.
			if (accountSection.isVersionSupported()) {
				populateSpinner(accountSpinner, config.getConnection(), config.getUploadActs()[0].getAccountIndex());
			}
			// The LwM2M widgets are loaded only when their section's version is supported;
			// otherwise they keep whatever they showed before.
			if (lwm2mSection.isVersionSupported()) {
				notifyAckSwitch.setChecked(config.getLw2M2M().isNotifyWithAcknowledge());
				setLwm2mVisibility(config.getLw2M2M().isNotifyWithAcknowledge());
				idleTimeEdit.setText(String.valueOf(config.getLw2M2M().getIdleTime()));
				notifyRetriesPicker.setValue(config.getLw2M2M().getNotifyRetryCount());
				notifyTimeoutPicker.setValue(config.getLw2M2M().getNotifyTimeout());
				lifeTimeEdit.setText(String.valueOf(config.getLw2M2M().getLifeTime()));
			}
		}
	}


	/**
	 * Link the ui elements with class fields
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ScrollView scrollView = binding.scrollView;
		// The scroll view is made focusable and takes focus before its children, so focus can rest
		// on it rather than on a text field.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		remoteServerEdit = binding.remoteServerEditText;
		remotePortEdit = binding.remotePortEditText;
		localPortEdit = binding.localPortEditText;
		retriesPicker = binding.uploadRetriesPicker;
		// The picker's value is an index into retriesArray, which also supplies the shown labels;
		// a four-entry array gives values 0 to 3, and that index is what getConfig stores as
		// retries.
		retriesPicker.setMinValue(0);
		retriesPicker.setMaxValue(getResources().getStringArray(R.array.retriesArray).length - 1);
		retriesPicker.setDisplayedValues(getResources().getStringArray(R.array.retriesArray));
		formatSpinner = binding.uploadFormatSpinner;
		protocolSpinner = binding.uploadProtocolSpinner;
		suppressDeviceInfoBox = binding.supDevInfoPacketCheckbox;
		suppressStatusBox = binding.supUpStatPacketCheckbox;
		suppressCrcBox = binding.supCrcInPacketsCheckbox;
		csvParameters = binding.formatLayout;
		eventView = binding.uploadEvent;

		// The lists are copied into ArrayLists because the list from Arrays.asList has a fixed
		// size and entries are removed further down.
		List<UploadSettings.UploadFormat> formats = new ArrayList<>(Arrays.asList(UploadSettings.UploadFormat.values()));
		List<UploadSettings.Protocol> protocols = new ArrayList<>(Arrays.asList(UploadSettings.Protocol.values()));
		// PROTO_NOT_SET is never offered as a choice.
		protocols.remove(UploadSettings.Protocol.PROTO_NOT_SET);
		formatAdapter = new ResourceSpinnerAdapter(requireContext(), formats);
		protocolAdapter = new ResourceSpinnerAdapter(requireContext(), protocols);
		formatSpinner.setAdapter(formatAdapter);
		protocolSpinner.setAdapter(protocolAdapter);

		httpParameters = binding.httpUlMethodLayout;
		httpMethodSpinner = binding.httpUploadMethodSpinner;
		List<UploadSettings.HttpMethod> httpMethods = new ArrayList<>(Arrays.asList(UploadSettings.HttpMethod.values()));
		httpMethodAdapter = new ResourceSpinnerAdapter(requireContext(), httpMethods);
		httpMethodSpinner.setAdapter(httpMethodAdapter);
		accountSection = binding.ulAccountLayout;
		accountSpinner = binding.ulAccountSpinner;
		lwm2mSection = binding.lwm2mParameter;
		localPortSection = binding.localPortView;
		remotePortSection = binding.remotePortView;
		remoteServerSection = binding.remoteServerView;
		idleTimeEdit = binding.idleTimeEditText;
		notifyRetriesPicker = binding.notifyRetriesEditText;
		notifyTimeoutPicker = binding.notifyTimeoutEditText;
		lifeTimeEdit = binding.lifeTimeEditText;
		notifyAckSwitch = binding.notifyAckSwitch;
		if (NfcDevice.firmwareVersion.packToInt() < ackFormatMinVersion.packToInt()) {
			formats.remove(UploadSettings.UploadFormat.CSV_WITH_ACK_FORMAT);
			// notifyDataSetChanged follows each removal so the adapter refreshes its entries.
			formatAdapter.notifyDataSetChanged();
			protocols.remove(UploadSettings.Protocol.PROTO_HTTP);
			protocolAdapter.notifyDataSetChanged();
		}
		suppressCrcBox.setVisibility(NfcDevice.firmwareVersion.packToInt() < crcMinVersion.packToInt() ? View.GONE : View.VISIBLE);
		// HTTPS is offered only when the HTTP section's version is supported.
		if (!httpParameters.isVersionSupported()) {
			protocols.remove(UploadSettings.Protocol.PROTO_HTTPS);
			protocolAdapter.notifyDataSetChanged();
		}
		// LwM2M is offered only when the LwM2M section's version is supported.
		if (!lwm2mSection.isVersionSupported()) {
			protocols.remove(UploadSettings.Protocol.PROTO_LwM2M);
			protocolAdapter.notifyDataSetChanged();
		}
	}

    @Override
	public int getTitleRes() {
		return R.string.upload_settings;
	}

	/**
	 * Check if settings are valid
	 * @return true if valid
	 */
	@Override
	public boolean isConfigValid() {
		UploadSettings.Protocol protocol = (UploadSettings.Protocol) protocolSpinner.getSelectedItem();

		boolean isValid = true;

		// The server check depends on the protocol: raw UDP and LwM2M use isValidHostOrUrl, HTTP
		// uses isValidHostOrIp and HTTPS uses isValidHostOrDomain. Because of the else-if chain,
		// at most one error text is set. Any other protocol, or an unsupported server section,
		// clears the error.
		if (!UploadSettings.isValidHostOrUrl(remoteServerEdit.getText().toString()) &&
				(protocol == UploadSettings.Protocol.PROTO_RAW_UDP || protocol == UploadSettings.Protocol.PROTO_LwM2M)
				&& remoteServerSection.isVersionSupported()) {
			remoteServerEdit.setError(getString(R.string.remoteServerHint));
			isValid = false;
		} else if (!UploadSettings.isValidHostOrIp(remoteServerEdit.getText().toString())
				&& protocol == UploadSettings.Protocol.PROTO_HTTP && remoteServerSection.isVersionSupported()) {
			remoteServerEdit.setError(getString(R.string.remoteServerHint_http));
			isValid = false;
		} else if (!UploadSettings.isValidHostOrDomain(remoteServerEdit.getText().toString())
				&& protocol == UploadSettings.Protocol.PROTO_HTTPS && remoteServerSection.isVersionSupported()) {
			remoteServerEdit.setError(getString(R.string.remoteServerHint_https));
			isValid = false;
		} else{
			remoteServerEdit.setError(null);
		}

		// Both ports are checked for every protocol, unless their section's version is not
		// supported.
		if (!UploadSettings.isValidPort(remotePortEdit.getText().toString()) && remotePortSection.isVersionSupported()) {
			remotePortEdit.setError(getString(R.string.portHint));
			isValid = false;
		} else {
			remotePortEdit.setError(null);
		}
		if (!UploadSettings.isValidPort(localPortEdit.getText().toString()) && localPortSection.isVersionSupported()) {
			localPortEdit.setError(getString(R.string.portHint));
			isValid = false;
		} else {
			localPortEdit.setError(null);
		}
		// Idle time and lifetime are checked only for LwM2M; the numbers passed to getString fill
		// in the range shown in the message.
		if (!NotifyConfig.isValidNotifyTimeout(idleTimeEdit.getText().toString()) && lwm2mSection.isVersionSupported()
				&& protocolSpinner.getSelectedItem() == UploadSettings.Protocol.PROTO_LwM2M
		) {
			idleTimeEdit.setError(getString(R.string.idle_time_error, 1, 300));
			isValid = false;
		} else {
			idleTimeEdit.setError(null);
		}
		if (!NotifyConfig.isValidLifeTime(lifeTimeEdit.getText().toString()) && lwm2mSection.isVersionSupported()
				&& protocolSpinner.getSelectedItem() == UploadSettings.Protocol.PROTO_LwM2M
		) {
			lifeTimeEdit.setError(getString(R.string.life_time_error, 20, 31536000));
			isValid = false;
		} else {
			lifeTimeEdit.setError(null);
		}
		// None of the checks returns early, so every invalid field shows its error in the same
		// pass.
		if (!eventView.isWeekSelectionValid()) {
			eventView.setDayError(getString(R.string.day_hint));
			ToastHelper.makeText(getContext(), getString(R.string.day_hint), Toast.LENGTH_LONG).show();
			isValid = false;
		} else {
			eventView.setDayError(null);
		}
		if (!eventView.isDaySelectionValid()) {
			eventView.setWeekError(getString(R.string.week_hint));
			ToastHelper.makeText(getContext(), getString(R.string.week_hint), Toast.LENGTH_LONG).show();
			isValid = false;
		} else {
			eventView.setWeekError(null);
		}
		if (!isValid) {
			return false;
		}
		return true;
	}

	/**
	 * Get config from UI and write them into a config object
	 * @return the current config object
	 */
	@Override
	public DeviceConfig2 getConfig() {
		// The view model's config object is changed in place, and that same object is returned.
		DeviceConfig2 config = (DeviceConfig2) viewModel.getConfigData().getValue();
		// A parse failure stops at the failing step: setters that ran before it stay applied, a
		// toast is shown, and the partly updated config is still returned.
		try {
			config.getUploadActs()[0].setServer(new URI(remoteServerEdit.getText().toString()));
			config.getUploadActs()[0].setRemotePort(Integer.parseInt(remotePortEdit.getText().toString()));
			config.getUploadActs()[0].setLocalPort(Integer.parseInt(localPortEdit.getText().toString()));
			CalendarSchedule event = eventView.getEventfromGUI();
			// The event from the view is always stored as the upload event type, whatever type it
			// had before.
			event.setEventType(EventType.EVENT_NB1_UPLOAD);
			config.getEvents()[1] = event;
			// The picker index is stored as the retry count.
			config.getUploadActs()[0].setRetries(retriesPicker.getValue());
			config.getUploadActs()[0].setUploadFormat((UploadSettings.UploadFormat) formatSpinner.getSelectedItem());
			config.getUploadActs()[0].setProtocol((UploadSettings.Protocol) protocolSpinner.getSelectedItem());
			// The LwM2M values are written only when LwM2M is the selected protocol; for other
			// protocols the stored values stay as they were.
			if (protocolSpinner.getSelectedItem() == UploadSettings.Protocol.PROTO_LwM2M

			) {
				config.getLw2M2M().setNotifyWithAcknowledge(notifyAckSwitch.isChecked());
				config.getLw2M2M().setIdleTime(Integer.parseInt(idleTimeEdit.getText().toString()));
				config.getLw2M2M().setNotifyRetryCount(notifyRetriesPicker.getValue());
				config.getLw2M2M().setNotifyTimeout(notifyTimeoutPicker.getValue());
				config.getLw2M2M().setLifeTime(Integer.parseInt(lifeTimeEdit.getText().toString()));
			}

			config.getUploadActs()[0].setHttpUploadMethod((UploadSettings.HttpMethod) httpMethodSpinner.getSelectedItem());
			// For CSV, a checked suppress box gives an empty set and an unchecked one gives all
			// flags. Example: device info unchecked, status checked and CRC checked gives the
			// device set without CRC, an empty status set, and the sensor set without CRC.
			if (config.getUploadActs()[0].getUploadFormat() == UploadSettings.UploadFormat.CSV_FORMAT) {

				//read crc checkboxes and set them into state if false
				config.getUploadActs()[0].setDeviceFlags(suppressDeviceInfoBox.isChecked() ?
						EnumSet.noneOf(UploadSettings.DeviceFlag.class) : EnumSet.allOf(UploadSettings.DeviceFlag.class));
				config.getUploadActs()[0].setStatusFlags(suppressStatusBox.isChecked() ?
						EnumSet.noneOf(UploadSettings.StatusFlag.class) :EnumSet.allOf(UploadSettings.StatusFlag.class));
				// The device and status sets were just replaced, so the CRC change applies to
				// fresh sets. The sensor set is not replaced here and only gains or loses CRC.
				if (suppressCrcBox.isChecked()) {
					config.getUploadActs()[0].getDeviceFlags().remove(UploadSettings.DeviceFlag.CRC);
					config.getUploadActs()[0].getSensorFlags().remove(UploadSettings.SensorFlag.CRC);
					config.getUploadActs()[0].getStatusFlags().remove(UploadSettings.StatusFlag.CRC);
				} else {
					config.getUploadActs()[0].getSensorFlags().add(UploadSettings.SensorFlag.CRC);
					// CRC is added back to the status set only when the status box is unchecked,
					// so "status off" stays an empty set.
					if (!suppressStatusBox.isChecked()) {
						config.getUploadActs()[0].getStatusFlags().add(UploadSettings.StatusFlag.CRC);
					}
					if (!suppressDeviceInfoBox.isChecked()) {
						config.getUploadActs()[0].getDeviceFlags().add(UploadSettings.DeviceFlag.CRC);
					}
				}
			} else {
				// Any format other than CSV ignores the three checkboxes and stores full flag
				// sets, CRC included.
				config.getUploadActs()[0].setDeviceFlags(EnumSet.allOf(UploadSettings.DeviceFlag.class));
				config.getUploadActs()[0].setSensorFlags(EnumSet.allOf(UploadSettings.SensorFlag.class));
				config.getUploadActs()[0].setStatusFlags(EnumSet.allOf(UploadSettings.StatusFlag.class));
			}
			// This uses the same version check as applyConfig, which fills the spinner; the
			// selected IndexedName supplies the stored index.
			if (accountSection.isVersionSupported()) {
				IndexedName selected = (IndexedName) accountSpinner.getSelectedItem();
				config.getUploadActs()[0].setAccountIndex(selected.getIndex());
			}
		} catch (URISyntaxException | NumberFormatException e) {
			e.printStackTrace();
			ToastHelper.normal(requireContext(), "EXCEPTION").show();
		}
		return config;
	}

	/**
	 * Handle if config was enabled
 	 * @param enabled actual state
	 */
	public void onEnabledChanged(boolean enabled) {
		// A change of the enabled state recomputes the protocol sections and turns the event
		// view's repeat setting on or off.
		updateProtocolVisibility((UploadSettings.Protocol) protocolSpinner.getSelectedItem());
		eventView.setRepeatEnabled(enabled);
	}

	/**
	 * Update Protocol specific parameters dependent on protocol
	 * @param protocol selected protocol
	 */
	public void updateProtocolVisibility(UploadSettings.Protocol protocol) {
		// HTTP and HTTPS hide the parent of the CSV layout and reset the format spinner to the
		// CSV_FORMAT position, found by ordinal.
		if (protocol == UploadSettings.Protocol.PROTO_HTTP || protocol == UploadSettings.Protocol.PROTO_HTTPS) {
			httpParameters.setVisibility(View.VISIBLE);
			((ParameterView) csvParameters.getParent()).setVisibility(View.GONE);
			formatSpinner.setSelection(UploadSettings.UploadFormat.CSV_FORMAT.ordinal());
		} else {
			((ParameterView) csvParameters.getParent()).setVisibility(View.VISIBLE);
			httpParameters.setVisibility(View.GONE);
		}
		// The account section applies to HTTPS and LwM2M only.
		if (protocol == UploadSettings.Protocol.PROTO_HTTPS || protocol == UploadSettings.Protocol.PROTO_LwM2M) {
			accountSection.setVisibility(View.VISIBLE);
		} else {
			accountSection.setVisibility(View.GONE);
		}
		// The LwM2M section is shown only for PROTO_LwM2M.
		lwm2mSection.setVisibility(protocol == UploadSettings.Protocol.PROTO_LwM2M
				? View.VISIBLE: View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The observer is tied to this fragment's lifecycle, so it receives updates only while the
		// fragment is active.
		viewModel.getEnabledState().observe(this, this::onEnabledChanged);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to the container here, because the fragment's root view is
		// added by the fragment system.
		binding = UploadSettingsBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}
}
