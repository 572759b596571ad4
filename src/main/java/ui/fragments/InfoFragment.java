package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.veldadex.nfcconfigurator.R;

import app.deviceid.DeviceTag;
import app.oms.DeviceRecord;
import app.ui.binding.CraneDeviceBinding;

import config.BaseConfigFragment;

import model.ConfigData;

/**
 * A read-only page that shows the device identity fields and edits nothing, so it attaches no
 * listeners and is always valid.
 */
public class InfoFragment extends BaseConfigFragment {
    private CraneDeviceBinding binding;

    private TextView firstValueView;
    private TextView secondValueView;
    private TextView thirdValueView;
    private TextView fourthValueView;

    @Override
    public int getTitleRes() {
        return R.string.device;
    }

    @Override
    public void applyConfigState(boolean configState) {
    }

    @Override
    public void applyConfig(ConfigData configData) {
        // configData must be a DeviceRecord, else ClassCastException; the text views are set in
        // onViewCreated, so this must run after it.
        DeviceRecord deviceRecord = (DeviceRecord) configData;
        DeviceTag di = deviceRecord.getDeviceInfo();
        firstValueView.setText(di.getId().toString());
        secondValueView.setText(di.getManufacturer().toString());
        thirdValueView.setText(di.getVersion().toString());
        fourthValueView.setText(di.getDeviceType().toString());
    }

    @Override
    public boolean isConfigValid() {
        return true;
    }

    @Override
    public ConfigData getConfig() {
        // Returns the view model's current value unchanged, since nothing here is editable.
        ConfigData configData = (ConfigData) viewModel.getConfigData().getValue();
        return configData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = CraneDeviceBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstValueView = binding.idTextView;
        secondValueView = binding.manufacturerTextView;
        thirdValueView = binding.versionTextView;
        fourthValueView = binding.deviceTypeTextView;
    }
}
