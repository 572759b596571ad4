/*
 * Edits a device's general settings, four CI field blacklist bytes and a prefilter of four device
 * types and four manufacturers, moving values between a DeviceConfig2 and the on-screen widgets.
 * onCreateView inflates the binding, and onViewCreated copies its views into fields and groups the
 * twelve prefilter and blacklist text fields into three arrays of four, so both must run before
 * any other method touches a widget. applyConfig fills the widgets from a config, isConfigValid
 * marks bad input field by field, and getConfig writes the widgets back into the view model's
 * shared config object. applyConfigState attaches or detaches the base class listeners on every
 * input.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import app.ui.binding.OtherSettingsBinding;

import config.BaseConfigFragment;

import device.LegacyDevice;
import device.PlusDevice;
import device.config.DeviceConfig2;

import app.oms.DeviceRecord;

import model.ConfigData;

public class OtherSettingsFragment extends BaseConfigFragment {

    private EditText tagNameInput;

    private SwitchCompat uartSwitch;

    /**
     * Its isVersionSupported decides whether an over-long tag counts as an error in isConfigValid.
     */
    private ParameterView tagNameParameter;
    private OtherSettingsBinding binding;
    /**
     * Index i matches byte i of getCiFieldBlacklist, shown as hex text; the loops in applyConfig
     * and getConfig run over this array's length.
     */
    private EditText[] hexByteInputs;
    /**
     * Index i matches getPrefilter().getDType()[i]; the text is copied to and from the config
     * unchanged.
     */
    private EditText[] deviceTypeInputs;
    /**
     * Index i matches getPrefilter().getManufacturer()[i]; the text is copied to and from the
     * config unchanged.
     */
    private EditText[] manufacturerInputs;
    /**
     * Its isVersionSupported decides whether the device type fields are validated at all.
     */
    private ParameterView deviceTypeParameter;
    /**
     * Its isVersionSupported decides whether the manufacturer fields are validated at all.
     */
    private ParameterView manufacturerParameter;
    private SwitchCompat quietModeSwitch;
    private SwitchCompat fastInstallSwitch;
    private SwitchCompat autoStartSwitch;

    /**
     * With enabled true, hooks the base class listeners to every switch and text field so user
     * edits reach them. With false, it detaches them, so later programmatic setText or setChecked
     * calls do not reach those listeners.
     */
    @Override
    public void applyConfigState(boolean enabled) {
        quietModeSwitch.setOnCheckedChangeListener(enabled ? checkedChangeListener : null);
        tagNameInput.setOnFocusChangeListener(enabled ? focusChangeListener : null);
        if (enabled) {
            tagNameInput.addTextChangedListener(textWatcher);
        } else {
            tagNameInput.removeTextChangedListener(textWatcher);
        }
        tagNameInput.setOnKeyListener(enabled ? keyListener : null);
        fastInstallSwitch.setOnCheckedChangeListener(enabled ? checkedChangeListener : null);
        autoStartSwitch.setOnCheckedChangeListener(enabled ? checkedChangeListener : null);
        uartSwitch.setOnCheckedChangeListener(enabled ? checkedChangeListener : null);

        // The three arrays get the same focus, text and key hooks as tagNameInput.
        for (EditText inputEt : hexByteInputs) {
            inputEt.setOnFocusChangeListener(enabled ? focusChangeListener : null);
            if (enabled) {
                inputEt.addTextChangedListener(textWatcher);
            } else {
                inputEt.removeTextChangedListener(textWatcher);
            }
            inputEt.setOnKeyListener(enabled ? keyListener : null);
        }

        for (EditText inputEt : manufacturerInputs) {
            inputEt.setOnFocusChangeListener(enabled ? focusChangeListener : null);
            if (enabled) {
                inputEt.addTextChangedListener(textWatcher);
            } else {
                inputEt.removeTextChangedListener(textWatcher);
            }
            inputEt.setOnKeyListener(enabled ? keyListener : null);
        }

        for (EditText inputEt : deviceTypeInputs) {
            inputEt.setOnFocusChangeListener(enabled ? focusChangeListener : null);
            if (enabled) {
                inputEt.addTextChangedListener(textWatcher);
            } else {
                inputEt.removeTextChangedListener(textWatcher);
            }
            inputEt.setOnKeyListener(enabled ? keyListener : null);
        }
    }

    /**
     * The cast means any other ConfigData throws ClassCastException. Nothing is written until the
     * fragment is added. Each loop reads index i of a config array, so those arrays need at least
     * four entries.
     */
    @Override
    public void applyConfig(ConfigData baseConfig) {
        DeviceConfig2 config = (DeviceConfig2) baseConfig;
        if (isAdded()) {
            tagNameInput.setText(config.getDeviceTag());
            quietModeSwitch.setChecked(config.getDeviceSettings().isQuietMode());
            fastInstallSwitch.setChecked(config.getDeviceSettings().isNfcFastInstall());
            uartSwitch.setChecked(config.getDeviceSettings().isUartSci());
            autoStartSwitch.setChecked(config.getDeviceSettings().isAutostartAfterPowerOn());
            for (int i = 0; i < hexByteInputs.length; i++) {
                // zero bytes leave the field empty
                if (config.getDeviceSettings().getCiFieldBlacklist()[i] != 0) {
                    // %02X prints a byte as two upper-case hex digits and a negative byte as its
                    // unsigned value: 10 gives "0A", -1 gives "FF", which getConfig parses back to
                    // -1.
                    hexByteInputs[i].setText(String.format("%02X", config.getDeviceSettings().getCiFieldBlacklist()[i]));
                } else {
                    hexByteInputs[i].setText("");
                }
            }
            // Prefilter strings go into the fields as stored, with no hex formatting.
            for (int i = 0; i < deviceTypeInputs.length; i++) {
                String type = config.getPrefilter().getDType()[i];
                deviceTypeInputs[i].setText(type);
            }
            for (int i = 0; i < manufacturerInputs.length; i++) {
                String manuf = config.getPrefilter().getManufacturer()[i];
                manufacturerInputs[i].setText(manuf);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // binding is set by onCreateView, which the fragment lifecycle calls before this method.
        super.onViewCreated(view, savedInstanceState);
        quietModeSwitch = binding.quitSwitch;
        uartSwitch = binding.activateUart;
        tagNameInput = binding.tagEditText;
        fastInstallSwitch = binding.fastInstallCheckbox;
        autoStartSwitch = binding.autoStart;
        deviceTypeParameter = binding.preDtypeParameter;
        manufacturerParameter = binding.preManParameter;
        tagNameParameter = binding.deviceTagParameter;
        // Four fields per array; applyConfig and getConfig index the config arrays by these
        // lengths.
        hexByteInputs = new EditText[4];
        hexByteInputs[0] = binding.ciFieldBl1;
        hexByteInputs[1] = binding.ciFieldBl2;
        hexByteInputs[2] = binding.ciFieldBl3;
        hexByteInputs[3] = binding.ciFieldBl4;

        deviceTypeInputs = new EditText[4];
        deviceTypeInputs[0] = binding.preDtype1;
        deviceTypeInputs[1] = binding.preDtype2;
        deviceTypeInputs[2] = binding.preDtype3;
        deviceTypeInputs[3] = binding.preDtype4;

        manufacturerInputs = new EditText[4];
        manufacturerInputs[0] = binding.preMan1;
        manufacturerInputs[1] = binding.preMan2;
        manufacturerInputs[2] = binding.preMan3;
        manufacturerInputs[3] = binding.preMan4;

        // The blacklist row is visible only while the current NFC session is a LegacyDevice or
        // PlusDevice. Hidden fields are still filled by applyConfig and still written back by
        // getConfig.
        if (NfcActivity.currentSession instanceof LegacyDevice || NfcActivity.currentSession instanceof PlusDevice) {
            binding.ciFieldBlLayout.setVisibility(View.VISIBLE);
        } else {
            binding.ciFieldBlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleRes() {
        return de.veldadex.nfcconfigurator.R.string.other_settings;
    }

    /**
     * Checks every field without stopping at the first failure, so all bad fields show their hint
     * at once, and fields that pass get their error cleared. Returns true only when no check
     * failed.
     */
    @Override
    public boolean isConfigValid() {
        boolean error = false;
        // A tag that is not short enough is an error only when the tag parameter is supported by
        // the device version.
        if (!DeviceConfig2.isShortEnough(tagNameInput.getText().toString())
                && tagNameParameter.isVersionSupported()) {
            tagNameInput.setError(getString(de.veldadex.nfcconfigurator.R.string.dTagHint));
            error = true;
        } else {
            tagNameInput.setError(null);
        }

        // CI field bytes may stay empty. Filled ones must be one or two hex digits, as getConfig
        // parses them as a hex byte.
        for (EditText input : hexByteInputs) {
            String inputValue = input.getText().toString();
            if (!TextUtils.isEmpty(inputValue) && !inputValue.matches("[0-9a-fA-F]{1,2}")) {
                input.setError(getString(de.veldadex.nfcconfigurator.R.string.ci_field_hint));
                error = true;
            } else {
                input.setError(null);
            }
        }

        // When the parameter is not supported, this whole group is skipped. Empty entries are
        // always accepted.
        if (deviceTypeParameter.isVersionSupported()) {
            for (EditText input : deviceTypeInputs) {
                String inputValue = input.getText().toString();
                if (!TextUtils.isEmpty(inputValue) && !DeviceRecord.isHexByte(inputValue)) {
                    input.setError(getString(de.veldadex.nfcconfigurator.R.string.device_type_hint));
                    error = true;
                } else {
                    input.setError(null);
                }
            }
        }

        // Non-empty manufacturers must pass isThreeLetterCode, and only while the manufacturer
        // parameter is supported.
        if (manufacturerParameter.isVersionSupported()) {
            for (EditText input : manufacturerInputs) {
                String inputValue = input.getText().toString();
                if (!TextUtils.isEmpty(inputValue) && !DeviceRecord.isThreeLetterCode(inputValue)) {
                    input.setError(getString(de.veldadex.nfcconfigurator.R.string.manufacturer_hint));
                    error = true;
                } else {
                    input.setError(null);
                }
            }
        }

        return !error;
    }

    /**
     * Integer.parseInt throws NumberFormatException on text that is not hex, so the input is
     * expected to have passed isConfigValid. The tag and switch states are copied without checks.
     */
    @Override
    public DeviceConfig2 getConfig() {
        // Writes into the object returned by viewModel.getConfigData().getValue() and returns that same
        // object.
        DeviceConfig2 config = (DeviceConfig2) viewModel.getConfigData().getValue();
        config.setDeviceTag(tagNameInput.getText().toString());
        config.getDeviceSettings().setQuietMode(quietModeSwitch.isChecked());
        config.getDeviceSettings().setNfcFastInstall(fastInstallSwitch.isChecked());

        // Empty fields become 0, matching applyConfig, which leaves zero bytes empty. Text is
        // parsed as hex and cast to byte, so "FF" gives 255 and is stored as -1. isConfigValid
        // lets only one or two hex digits through.
        byte[] bytes = new byte[hexByteInputs.length];
        for (int i = 0; i < hexByteInputs.length; i++) {
            String str = String.valueOf(hexByteInputs[i].getText());
            if (!str.isEmpty()) {
                bytes[i] = (byte) Integer.parseInt(str, 16);
            } else {
                bytes[i] = 0;
            }
        }

        // Written in place into the config's prefilter arrays, empty text included, with no
        // conversion.
        for (int i = 0; i < deviceTypeInputs.length; i++) {
            String str = String.valueOf(deviceTypeInputs[i].getText());
            config.getPrefilter().getDType()[i] = str;
        }

        for (int i = 0; i < manufacturerInputs.length; i++) {
            String str = String.valueOf(manufacturerInputs[i].getText());
            config.getPrefilter().getManufacturer()[i] = str;
        }

        config.getDeviceSettings().setUartSci(uartSwitch.isChecked());
        config.getDeviceSettings().setAutostartAfterPowerOn(autoStartSwitch.isChecked());
        // The blacklist is replaced by the fresh array built above rather than edited in place.
        config.getDeviceSettings().setCiFieldBlacklist(bytes);

        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = OtherSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
