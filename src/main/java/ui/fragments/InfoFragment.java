/*
 * Read-only page that shows the identifying fields of a device record. applyConfig casts the
 * shared config to DeviceRecord and writes its device tag's id, manufacturer, version and type,
 * each via toString, into four text views. Nothing here is editable, so applyConfigState does
 * nothing, validation always passes, and getConfig returns the view model's current value
 * unchanged.
 */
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

public class InfoFragment extends BaseConfigFragment {
    private CraneDeviceBinding binding;

    private TextView idView;
    private TextView manufacturerView;
    private TextView versionView;
    private TextView deviceTypeView;

    @Override
    public int getTitleRes() {
        return R.string.device;
    }

    @Override
    public void applyConfigState(boolean configState) {
    }

    @Override
    public void applyConfig(ConfigData configData) {
        // The cast throws ClassCastException for any other ConfigData type, and the views used
        // below exist only once onViewCreated has run.
        DeviceRecord deviceRecord = (DeviceRecord) configData;
        DeviceTag deviceInfo = deviceRecord.getDeviceInfo();
        idView.setText(deviceInfo.getId().toString());
        manufacturerView.setText(deviceInfo.getManufacturer().toString());
        versionView.setText(deviceInfo.getVersion().toString());
        deviceTypeView.setText(deviceInfo.getDeviceType().toString());
    }

    @Override
    public boolean isConfigValid() {
        return true;
    }

    @Override
    public ConfigData getConfig() {
        return viewModel.getConfigData().getValue();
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
        // The views come from the binding made in onCreateView, which must run before this.
        idView = binding.idTextView;
        manufacturerView = binding.manufacturerTextView;
        versionView = binding.versionTextView;
        deviceTypeView = binding.deviceTypeTextView;
    }
}
