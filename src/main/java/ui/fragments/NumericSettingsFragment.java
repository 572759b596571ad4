/*
 * Edits the tx interval, duty cycle and security profile kept in the shared DeviceRecord's
 * OmsConfig. onViewCreated wires up the two pickers and fills the spinner with every
 * SecurityProfile constant. applyConfig copies the record into the widgets, applyConfigState
 * attaches or detaches the change listeners, and getConfig writes the widget values back into the
 * record held by the view model.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;

import app.oms.DeviceRecord;
import app.oms.OmsConfig;
import app.oms.SecurityProfile;
import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.CraneSettingsBinding;

import config.BaseConfigFragment;

import java.util.ArrayList;
import java.util.Arrays;

import model.ConfigData;

public class NumericSettingsFragment extends BaseConfigFragment {
    private CraneSettingsBinding binding;

    private NumberPicker txIntervalPicker;
    private NumberPicker dutyCyclePicker;
    private Spinner securityProfileSpinner;
    private ResourceSpinnerAdapter spinnerAdapter;

    @Override
    public int getTitleRes() {
        return R.string.settings;
    }

    @Override
    public void applyConfigState(boolean configState) {
        // A false state sets every listener to null, so changes made in code, as applyConfig makes
        // them, report nothing while the state is false.
        dutyCyclePicker.setOnValueChangedListener(configState ? pickerListener : null);
        txIntervalPicker.setOnValueChangedListener(configState ? pickerListener : null);
        securityProfileSpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // On each selection, the spinner's first child view is set to 17 sp text.
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // A change is reported only for selections made while the fragment is resumed;
                // earlier callbacks are ignored.
                if (isResumed()) {
                    notifyConfigChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        } : null);
    }

    @Override
    public void applyConfig(ConfigData configData) {
        DeviceRecord deviceRecord = (DeviceRecord) configData;
        txIntervalPicker.setValue(deviceRecord.getOmsConfig().getTxInterval());
        // The adapter holds SecurityProfile.values() in declaration order, so the profile's
        // position matches its ordinal; for example, the third constant is at position 2.
        securityProfileSpinner.setSelection(spinnerAdapter.getPosition(deviceRecord.getOmsConfig().getSecurityProfile()));
        dutyCyclePicker.setValue(deviceRecord.getOmsConfig().getDutyCycle());
    }

    @Override
    public boolean isConfigValid() {
        // Only the tx interval is checked; duty cycle and security profile are taken as they are.
        return DeviceRecord.isValidNibble(txIntervalPicker.getValue());
    }

    @Override
    public DeviceRecord getConfig() {
        // Writes into the record the view model holds and returns that same object, so the view
        // model's value changes as well.
        DeviceRecord deviceRecord = (DeviceRecord) viewModel.getConfigData().getValue();
        OmsConfig omsConfig = deviceRecord.getOmsConfig();
        omsConfig.setDutyCycle(dutyCyclePicker.getValue());
        omsConfig.setTxInterval(txIntervalPicker.getValue());
        // The cast holds because the adapter contains only SecurityProfile constants.
        omsConfig.setSecurityProfile((SecurityProfile) securityProfileSpinner.getSelectedItem());
        return deviceRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = CraneSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txIntervalPicker = binding.txModeValue;
        securityProfileSpinner = binding.securityProfilesSpinner;
        dutyCyclePicker = binding.dcNumberPicker;
        // A new adapter is built each time the view is created, and the order of its list is what
        // applyConfig's position lookup depends on.
        spinnerAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(SecurityProfile.values())));
        securityProfileSpinner.setAdapter(spinnerAdapter);
    }

}
