/*
 * Edits the NB-IoT network settings in a DeviceConfig2: PLMN, APN, three band checkboxes, the RAI
 * flag and an APN account index. A preset spinner either unlocks the fields for custom entry, or
 * fills them with the preset's values and locks them. applyConfig copies the stored settings into
 * the widgets and applyConfigState wires or removes the change listeners. isConfigValid checks
 * PLMN and APN, and getConfig writes the widgets back into the view model's config object.
 */
package app.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.NetworkSettingsBinding;

import config.BaseConfigFragment;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import device.config.DeviceConfig2;
import device.config.IndexedName;
import device.config.NbIotProfile;

import model.ConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public class NetworkConfigFragment extends BaseConfigFragment {
    private EditText plmnInput;
    private EditText apnInput;
    private CheckBox twentyCheck;
    private CheckBox eightCheck;
    private CheckBox threeCheck;
    private ResourceSpinnerAdapter<NbIotProfile.Preset> presetAdapter;
    private Spinner apnAccountSpinner;
    private Spinner presetSpinner;
    ParameterView apnAccountView;
    ParameterView apnView;
    ParameterView plmnView;
    SwitchCompat raiSwitch;
    private NetworkSettingsBinding binding;

    /**
     * Used only on the APN input, in place of the shared text watcher. It shows the account row
     * only while the APN text is non-empty, then reports the change.
     */
    protected final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            apnAccountView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            notifyConfigChanged();
        }
    };

    /**
     * The RAI switch and account spinner stay editable whatever the preset.
     */
    private void setInputsEnabled(boolean enabled) {
        plmnInput.setEnabled(enabled);
        apnInput.setEnabled(enabled);
        twentyCheck.setEnabled(enabled);
        eightCheck.setEnabled(enabled);
        threeCheck.setEnabled(enabled);
    }

    /**
     * jumpDrawablesToCurrentState skips the check animation, so preset values appear at once. If
     * listeners are attached, setChecked here also fires the checkbox listeners.
     */
    private void fillFields(String plmn, EnumSet<NbIotProfile.Band> bands, String apn) {
        plmnInput.setText(plmn);
        threeCheck.setChecked(bands.contains(NbIotProfile.Band.THREE));
        threeCheck.jumpDrawablesToCurrentState();
        eightCheck.setChecked(bands.contains(NbIotProfile.Band.EIGHT));
        eightCheck.jumpDrawablesToCurrentState();
        twentyCheck.setChecked(bands.contains(NbIotProfile.Band.TWENTY));
        twentyCheck.jumpDrawablesToCurrentState();
        apnInput.setText(apn);
    }

    @Override
    public void applyConfigState(boolean connected) {
        presetSpinner.setOnItemSelectedListener(connected ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes Preset.values() directly. This matches the adapter, which
                // was built from the same array in the same order.
                NbIotProfile.Preset selectedPreset = NbIotProfile.Preset.values()[position];
                // Custom only unlocks the fields and keeps their current text. Any other preset
                // overwrites them.
                if (selectedPreset == NbIotProfile.Preset.Custom) setInputsEnabled(true);
                else {
                    setInputsEnabled(false);
                    fillFields(selectedPreset.plmn, selectedPreset.bands, selectedPreset.apn);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } : null);

        threeCheck.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        eightCheck.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        twentyCheck.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        plmnInput.setOnFocusChangeListener(connected ? focusChangeListener : null);
        // PLMN uses the shared textWatcher, while APN uses its own inputWatcher.
        if (connected) {
            plmnInput.addTextChangedListener(textWatcher);
        } else {
            plmnInput.removeTextChangedListener(textWatcher);
        }
        plmnInput.setOnKeyListener(connected ? keyListener : null);
        apnInput.setOnFocusChangeListener(connected ? focusChangeListener : null);
        if (connected) {
            apnInput.addTextChangedListener(inputWatcher);
        } else {
            apnInput.removeTextChangedListener(inputWatcher);
        }
        apnInput.setOnKeyListener(connected ? keyListener : null);
        raiSwitch.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        apnAccountSpinner.setOnItemSelectedListener(connected ? itemSelectedListener : null);
    }

    @Override
    public void applyConfig(ConfigData data) {
        // presetFor maps the stored settings to a preset for the spinner. The fields are then
        // filled from the stored values themselves.
        DeviceConfig2 config = (DeviceConfig2) data;
        if (isAdded()) {
            presetSpinner.setSelection(presetAdapter.getPosition(NbIotProfile.Preset.presetFor(config.getNb1Settings())));

            fillFields(config.getNb1Settings().getPlmn(), config.getNb1Settings().getBands(), config.getNb1Settings().getApn());
            // A stored RAI of 3 turns the switch on. Any other value shows it off, and saving then
            // writes 0.
            raiSwitch.setChecked(config.getNb1Settings().getRai() == 3);
            apnAccountView.setVisibility(TextUtils.isEmpty(config.getNb1Settings().getApn()) ? View.GONE : View.VISIBLE);
            // The account spinner is filled from the config's connection list only when this row's
            // firmware version supports it.
            if (apnAccountView.isVersionSupported())
                populateSpinner(apnAccountSpinner, config.getConnection(), config.getNb1Settings().getApnAccountIndex());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        plmnInput = binding.plmnEditText;
        apnInput = binding.apnEditText;
        threeCheck = binding.band3RadioButton;
        eightCheck = binding.band8RadioButton;
        twentyCheck = binding.band20RadioButton;
        presetSpinner = binding.profileSpinner;
        raiSwitch = binding.releaseAssistance;
        apnView = binding.apnParameter;
        plmnView = binding.plmnParameter;
        apnAccountView = binding.apnAccountView;
        apnAccountSpinner = binding.apnAccIndexSpinner;

        presetAdapter = new ResourceSpinnerAdapter<>(requireContext(), new ArrayList<>(Arrays.asList(NbIotProfile.Preset.values())));
        presetSpinner.setAdapter(presetAdapter);
    }

    @Override
    public int getTitleRes() {
        return R.string.nb1_network;
    }

    @Override
    public boolean isConfigValid() {
        boolean hasError = false;

        if (!NbIotProfile.isValidPlmn(plmnInput.getText().toString()) && plmnView.isVersionSupported()) {
            plmnInput.setError(getString(R.string.plmnHint));
            hasError = true;
        } else plmnInput.setError(null);

        if (!NbIotProfile.isValidApn(apnInput.getText().toString()) && apnView.isVersionSupported()) {
            apnInput.setError(getString(R.string.apnHint));
            hasError = true;
        } else apnInput.setError(null);

        return !hasError;
    }

    @Override
    public DeviceConfig2 getConfig() {
        // Bands are rebuilt from the checkboxes. If none is checked, an empty set is stored.
        EnumSet<NbIotProfile.Band> bands = EnumSet.noneOf(NbIotProfile.Band.class);
        DeviceConfig2 result = (DeviceConfig2) viewModel.getDeviceConfig().getValue();

        if (threeCheck.isChecked()) {
            bands.add(NbIotProfile.Band.THREE);
        }
        if (eightCheck.isChecked()) {
            bands.add(NbIotProfile.Band.EIGHT);
        }
        if (twentyCheck.isChecked()) {
            bands.add(NbIotProfile.Band.TWENTY);
        }
        result.getNb1Settings().setBands(bands);
        result.getNb1Settings().setPlmn(plmnInput.getText().toString());
        result.getNb1Settings().setApn(apnInput.getText().toString());
        result.getNb1Settings().setRai(raiSwitch.isChecked() ? 3 : 0);
        // The index is written only for a supported version with an entry selected. Otherwise the
        // stored index is kept.
        if (apnAccountView.isVersionSupported()) {
            IndexedName selectedItem = (IndexedName) apnAccountSpinner.getSelectedItem();
            if (selectedItem != null) result.getNb1Settings().setApnAccountIndex(selectedItem.getIndex());
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NetworkSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
