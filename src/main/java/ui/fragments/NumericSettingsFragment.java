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

    private NumberPicker valuePicker;
    private NumberPicker durationPicker;
    private Spinner modeSpinner;
    private ResourceSpinnerAdapter spinnerAdapter;

    @Override
    public int getTitleRes() {
        return R.string.settings;
    }

    @Override
    public void applyConfigState(boolean configState) {
        // Listeners are attached only while configState is true; with false, values set by
        // applyConfig raise no change notifications.
        durationPicker.setOnValueChangedListener(configState ? pickerListener : null);
        valuePicker.setOnValueChangedListener(configState ? pickerListener : null);
        modeSpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Child 0 is the spinner's displayed item view; its text size is reset to 17 on
                // every selection.
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // Selection callbacks also fire from setSelection in applyConfig; only changes
                // made while resumed are reported.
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
        valuePicker.setValue(deviceRecord.getOmsConfig().getTxInterval());
        // The position lookup relies on the adapter holding SecurityProfile.values(), which is set
        // up in onViewCreated.
        modeSpinner.setSelection(spinnerAdapter.getPosition(deviceRecord.getOmsConfig().getSecurityProfile()));
        durationPicker.setValue(deviceRecord.getOmsConfig().getDutyCycle());
    }

    @Override
    public boolean isConfigValid() {
        // Only the value picker is checked; duration and mode are taken as they are.
        return DeviceRecord.isValidNibble(valuePicker.getValue());
    }

    @Override
    public DeviceRecord getConfig() {
        // Writes the picker values into the OmsConfig of the view model's record in place and
        // returns that same record.
        DeviceRecord deviceRecord = (DeviceRecord) viewModel.getConfigData().getValue();
        OmsConfig omsConfig = deviceRecord.getOmsConfig();
        omsConfig.setDutyCycle(durationPicker.getValue());
        omsConfig.setTxInterval(valuePicker.getValue());
        omsConfig.setSecurityProfile((SecurityProfile) modeSpinner.getSelectedItem());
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
        valuePicker = binding.txModeValue;
        modeSpinner = binding.securityProfilesSpinner;
        durationPicker = binding.dcNumberPicker;
        spinnerAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(SecurityProfile.values())));
        modeSpinner.setAdapter(spinnerAdapter);
    }

}
