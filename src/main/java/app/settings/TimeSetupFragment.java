/*
 * Edits the device's NTP server, port, auto-sync value, UTC offset and daylight-saving flag, and
 * shows a running device clock. onCreateView inflates the binding, and onViewCreated binds the
 * fields, starts a ClockUpdater on the time view and sets the picker's range and labels from
 * NtpConfig.TimezoneOffset. applyConfig loads the time settings and clock, isConfigValid flags bad
 * input, and getConfig writes the inputs back into the view model's shared DeviceConfig2. The
 * picker holds the stored timezone divided by four, and both directions use that factor.
 */
package app.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.tools.ParameterView;

import app.ui.binding.TimeSetupBinding;

import app.ui.ClockUpdater;

import config.BaseConfigFragment;

import device.config.DeviceConfig2;
import device.config.NtpConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import model.ConfigData;

public class TimeSetupFragment extends BaseConfigFragment {

    private EditText ntpServerInput;
    private EditText ntpPortInput;
    private EditText ntpAutoSyncInput;
    private NumberPicker utcOffsetPicker;
    private SwitchCompat daylightSavingSwitch;
    private TextView timeDisplay;
    /**
     * Package-visible; created in onViewCreated and given a new time by each applyConfig after the
     * fragment is added.
     */
    ClockUpdater clockTicker;

    private ParameterView ntpServerParameter;
    private ParameterView ntpPortParameter;
    private ParameterView ntpAutoSyncParameter;
    private TimeSetupBinding binding;

    /**
     * Only the three text fields, the picker and the switch get listeners; passing false detaches
     * all of them.
     */
    @Override
    public void applyConfigState(boolean enabled) {
        List<EditText> timeSetupEditTexts = new ArrayList<>();
        timeSetupEditTexts.add(ntpServerInput);
        timeSetupEditTexts.add(ntpPortInput);
        timeSetupEditTexts.add(ntpAutoSyncInput);

        for (EditText inputEt : timeSetupEditTexts) {
            inputEt.setOnFocusChangeListener(enabled ? focusChangeListener : null);
            if (enabled) {
                inputEt.addTextChangedListener(textWatcher);
            } else {
                inputEt.removeTextChangedListener(textWatcher);
            }
            inputEt.setOnKeyListener(enabled ? keyListener : null);
        }

        utcOffsetPicker.setOnValueChangedListener(enabled ? pickerListener : null);
        daylightSavingSwitch.setOnCheckedChangeListener(enabled ? checkedChangeListener : null);
    }

    @Override
    public void applyConfig(ConfigData baseConfig) {
        // The cast means any other ConfigData throws ClassCastException.
        DeviceConfig2 config = (DeviceConfig2) baseConfig;
        if (isAdded()) {
            ntpServerInput.setText(config.getTimeSettings().getNtpServer().toString());
            ntpPortInput.setText(String.valueOf(config.getTimeSettings().getNtpPort()));
            ntpAutoSyncInput.setText(String.valueOf(config.getTimeSettings().getNtpAutoSync()));
            // Integer division truncates toward zero: stored 8 shows as 2 and stored -6 as -1,
            // which getConfig writes back as -4, so only multiples of four come back unchanged.
            utcOffsetPicker.setValue(config.getTimeSettings().getTimezone() / 4);
            daylightSavingSwitch.setChecked(config.getTimeSettings().isDaylightSaving());
            // The device clock: the phone clock less the offset stored by the read. The colour,
            // typeface, error and text below all test it against the same threshold.
            long timestamp = System.currentTimeMillis() - config.getTimeSettings().getTimestamp();
            // values at or below this threshold (2000-01-01 in milliseconds, as ClockUpdater counts) mean the device time is not set
            timeDisplay.setTextColor(timestamp > 946684800000L ? Color.BLACK : Color.RED);
            // Example: a stored offset equal to the phone clock gives 0, which fails every test,
            // so the view turns red and bold and shows the error and the not-set text.
            timeDisplay.setTypeface(timestamp > 946684800000L ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            timeDisplay.setError(timestamp > 946684800000L ? null : getString(de.veldadex.nfcconfigurator.R.string.time_not_set));
            timeDisplay.setText(timestamp > 946684800000L ? null : getString(de.veldadex.nfcconfigurator.R.string.not_set));
            // The ticker gets the computed time whether or not the clock counts as set.
            clockTicker.setTime(timestamp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ntpServerInput = binding.ntpServer;
        ntpPortInput = binding.ntpPort;
        ntpAutoSyncInput = binding.ntpAutoSync;
        utcOffsetPicker = binding.timeZone;
        daylightSavingSwitch = binding.daylightSwitch;
        timeDisplay = binding.deviceTime;
        ntpServerParameter = binding.ntpServerParameter;
        ntpPortParameter = binding.ntpPortView;
        ntpAutoSyncParameter = binding.ntpAutoSyncParameter;
        // clockTicker must exist before applyConfig calls setTime on it; post queues its first run
        // on the view's message queue.
        clockTicker = new ClockUpdater(timeDisplay);
        timeDisplay.post(clockTicker);

        // Picker values run from UTC_12's offset to UTC12's offset, and getDisplayNames supplies
        // the label for each value in that range.
        utcOffsetPicker.setMinValue(NtpConfig.TimezoneOffset.UTC_12.getOffset());
        utcOffsetPicker.setMaxValue(NtpConfig.TimezoneOffset.UTC12.getOffset());
        utcOffsetPicker.setDisplayedValues(NtpConfig.TimezoneOffset.getDisplayNames(getResources()));
    }

    @Override
    public int getTitleRes() {
        return de.veldadex.nfcconfigurator.R.string.timeSetup;
    }

    /**
     * Each text field is flagged only when its text is invalid and its parameter is supported. A
     * bad timezone makes the result false but sets no error on the picker.
     */
    @Override
    public boolean isConfigValid() {
        boolean error = false;
        if (!NtpConfig.isValidServer(ntpServerInput.getText().toString())
                && ntpServerParameter.isVersionSupported()) {
            ntpServerInput.setError(getString(de.veldadex.nfcconfigurator.R.string.ntp_server_hint));
            error = true;
        } else {
            ntpServerInput.setError(null);
        }
        if (!NtpConfig.isValidPort(ntpPortInput.getText().toString())
                && ntpPortParameter.isVersionSupported()) {
            ntpPortInput.setError(getString(de.veldadex.nfcconfigurator.R.string.ntp_port_hint));
            error = true;
        } else {
            ntpPortInput.setError(null);
        }

        if (!NtpConfig.isValidByte(ntpAutoSyncInput.getText().toString())
                && ntpAutoSyncParameter.isVersionSupported()) {
            ntpAutoSyncInput.setError(getString(de.veldadex.nfcconfigurator.R.string.ntp_auto_sync_hint));
            error = true;
        } else {
            ntpAutoSyncInput.setError(null);
        }

        if (!NtpConfig.isValidTimezone(utcOffsetPicker.getValue() * 4)) {
            error = true;
        }

        return !error;
    }

    /**
     * URI.create and Integer.parseInt throw on text the validators would reject, so this expects
     * input that passed isConfigValid. It writes into and returns the view model's own config
     * object.
     */
    @Override
    public DeviceConfig2 getConfig() {
        DeviceConfig2 config = (DeviceConfig2) viewModel.getConfigData().getValue();
        config.getTimeSettings().setNtpServer(URI.create(ntpServerInput.getText().toString()));
        config.getTimeSettings().setNtpPort(Integer.parseInt(ntpPortInput.getText().toString()));
        config.getTimeSettings().setNtpAutoSync(Integer.parseInt(ntpAutoSyncInput.getText().toString()));
        // Picker value times four, the inverse of applyConfig's division: picker 2 stores 8.
        config.getTimeSettings().setTimezone(utcOffsetPicker.getValue() * 4);
        config.getTimeSettings().setDaylightSaving(daylightSavingSwitch.isChecked());
        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TimeSetupBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
