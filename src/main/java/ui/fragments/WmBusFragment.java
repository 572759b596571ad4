package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.veldadex.nfcconfigurator.R;

import app.oms.DeviceRecord;
import app.oms.FrameFormatRx;
import app.oms.FrameFormatTx;
import app.oms.OmsConfig;
import app.oms.RxMode;
import app.oms.TxMode;
import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.CraneWmbusBinding;

import config.BaseConfigFragment;

import java.util.ArrayList;
import java.util.Arrays;

import model.ConfigData;

/**
 * Edits the radio modes and frame formats. Spinner positions map to RxMode and TxMode by index,
 * because both adapters are built from values() in declaration order.
 */
public class WmBusFragment extends BaseConfigFragment {
    private CraneWmbusBinding binding;

    private RadioGroup primaryGroup;
    private RadioButton radioPrimaryA;
    private RadioButton radioPrimaryB;
    private RadioButton radioPrimaryAB;

    private RadioGroup secondaryGroup;
    private RadioButton radioSecondaryA;
    private RadioButton radioSecondaryB;

    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    private ResourceSpinnerAdapter primaryAdapter;
    private ResourceSpinnerAdapter secondaryAdapter;

    private void setPrimaryGroupEnabled(boolean state) {
        for (int i = 0; i < primaryGroup.getChildCount(); i++) {
            primaryGroup.getChildAt(i).setEnabled(state);
        }
    }

    private void setSecondaryGroupEnabled(boolean state) {
        for (int i = 0; i < secondaryGroup.getChildCount(); i++) {
            secondaryGroup.getChildAt(i).setEnabled(state);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.wm_bus;
    }

    @Override
    public void applyConfigState(boolean configState) {
        // With configState false no listeners are attached, so applyConfig can set spinners and
        // radios without the frame-format lock or change notifications.
        primaryGroup.setOnCheckedChangeListener(configState ? radioGroupListener : null);
        secondaryGroup.setOnCheckedChangeListener(configState ? radioGroupListener : null);
        primarySpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // pos indexes values() directly; this holds only while the adapter lists
                // RxMode.values() in that order.
                RxMode rxMode = RxMode.values()[pos];
                // Modes S and T fix the frame format to A
                if (rxMode == RxMode.MODE_S || rxMode == RxMode.MODE_T) {
                    radioPrimaryA.setChecked(true);
                    setPrimaryGroupEnabled(false);
                } else {
                    // Leaving S or T re-enables the group; the forced A stays checked until the
                    // user changes it.
                    setPrimaryGroupEnabled(true);
                }
                // setSelection calls from applyConfig also reach this callback; only changes made
                // while resumed are reported.
                if (isResumed()) {
                    notifyConfigChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        } : null);
        secondarySpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // Same index mapping as the primary spinner, against TxMode.values().
                TxMode txMode = TxMode.values()[pos];
                // Modes S and T fix the frame format to A
                if (txMode == TxMode.MODE_S || txMode == TxMode.MODE_T) {
                    radioSecondaryA.setChecked(true);
                    setSecondaryGroupEnabled(false);
                } else {
                    setSecondaryGroupEnabled(true);
                }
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
        OmsConfig omsConfig = ((DeviceRecord) configData).getOmsConfig();

        primarySpinner.setSelection(primaryAdapter.getPosition(omsConfig.getRxMode()));
        secondarySpinner.setSelection(secondaryAdapter.getPosition(omsConfig.getTxMode()));

        // This only disables. Re-enabling happens in the spinner listeners, so a group disabled
        // for S or T stays disabled until a selection callback runs.
        if (omsConfig.getRxMode().equals(RxMode.MODE_S) || omsConfig.getRxMode().equals(RxMode.MODE_T)) {
            setPrimaryGroupEnabled(false);
        }
        if (omsConfig.getTxMode().equals(TxMode.MODE_S) || omsConfig.getTxMode().equals(TxMode.MODE_T)) {
            setSecondaryGroupEnabled(false);
        }

        // Each button is set explicitly; if the stored format matches none, no button in the group
        // is checked.
        radioPrimaryA.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.A);
        radioPrimaryB.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.B);
        radioPrimaryAB.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.A_B);
        radioSecondaryA.setChecked(omsConfig.getFFormatTx() == FrameFormatTx.A);
        radioSecondaryB.setChecked(omsConfig.getFFormatTx() == FrameFormatTx.B);
        // Skips the check animation so the loaded state shows at once.
        primaryGroup.jumpDrawablesToCurrentState();
        secondaryGroup.jumpDrawablesToCurrentState();
    }

    @Override
    public boolean isConfigValid() {
        return true;
    }

    @Override
    public DeviceRecord getConfig() {
        DeviceRecord deviceRecord = (DeviceRecord) viewModel.getConfigData().getValue();

        OmsConfig omsConfig = deviceRecord.getOmsConfig();

        RxMode rxMode = (RxMode) primarySpinner.getSelectedItem();
        TxMode txMode = (TxMode) secondarySpinner.getSelectedItem();

        // S and T always store A, whatever the radios show. Otherwise A, then B; with neither
        // checked the result is A_B.
        omsConfig.setFFormatRx(rxMode == RxMode.MODE_S || rxMode == RxMode.MODE_T || radioPrimaryA.isChecked() ? FrameFormatRx.A : radioPrimaryB.isChecked() ? FrameFormatRx.B : FrameFormatRx.A_B);
        // Same rule for transmit, but only A or B exist, so nothing checked yields B.
        omsConfig.setFFormatTx(txMode == TxMode.MODE_S || txMode == TxMode.MODE_T || radioSecondaryA.isChecked() ? FrameFormatTx.A : FrameFormatTx.B);
        omsConfig.setRxMode(rxMode);
        omsConfig.setTxMode(txMode);

        deviceRecord.setOmsConfig(omsConfig);
        return deviceRecord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are built once in onCreate and reattached to the new spinners each time the
        // view is recreated.
        primaryAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(RxMode.values())));
        secondaryAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(TxMode.values())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = CraneWmbusBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        primarySpinner = binding.rxModeSpinner;
        secondarySpinner = binding.txModeSpinner;
        primaryGroup = binding.fformatRxRg;
        secondaryGroup = binding.fformatTxRg;
        radioPrimaryA = binding.fformatRxA;
        radioPrimaryB = binding.fformatRxB;
        radioPrimaryAB = binding.fformatRxAB;
        radioSecondaryA = binding.fformatTxA;
        radioSecondaryB = binding.fformatTxB;
        primarySpinner.setAdapter(primaryAdapter);
        secondarySpinner.setAdapter(secondaryAdapter);
    }

}
