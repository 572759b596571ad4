/*
 * Edits the receive and transmit settings in the shared DeviceRecord's OmsConfig: a mode for each
 * direction, chosen from two spinners, and a frame format for each, chosen from two radio groups.
 * Modes S and T pin the frame format to A, and the code enforces this in three places: the spinner
 * listeners check A and disable the group, applyConfig disables the group for a loaded S or T
 * mode, and getConfig saves A for those modes whatever radio is checked. The adapters are built in
 * onCreate and attached in onViewCreated, so a recreated view reuses them.
 */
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

public class WmBusFragment extends BaseConfigFragment {
    private CraneWmbusBinding binding;

    private RadioGroup rxFormatGroup;
    private RadioButton radioRxA;
    private RadioButton radioRxB;
    private RadioButton radioRxAB;

    private RadioGroup txFormatGroup;
    private RadioButton radioTxA;
    private RadioButton radioTxB;

    private Spinner rxModeSpinner;
    private Spinner txModeSpinner;

    private ResourceSpinnerAdapter rxModeAdapter;
    private ResourceSpinnerAdapter txModeAdapter;

    /**
     * Toggles each child radio button and leaves the group view itself untouched, so a disabled
     * group can still be checked in code.
     */
    private void setRxFormatGroupEnabled(boolean state) {
        for (int i = 0; i < rxFormatGroup.getChildCount(); i++) {
            rxFormatGroup.getChildAt(i).setEnabled(state);
        }
    }

    private void setTxFormatGroupEnabled(boolean state) {
        for (int i = 0; i < txFormatGroup.getChildCount(); i++) {
            txFormatGroup.getChildAt(i).setEnabled(state);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.wm_bus;
    }

    @Override
    public void applyConfigState(boolean configState) {
        // The shared radio-group listener is attached only when configState is true, and false
        // removes it along with the spinner listeners.
        rxFormatGroup.setOnCheckedChangeListener(configState ? radioGroupListener : null);
        txFormatGroup.setOnCheckedChangeListener(configState ? radioGroupListener : null);
        rxModeSpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // Maps the position straight to a constant, which is correct only because the
                // adapter is filled with RxMode.values() in the same order; for example, position
                // 0 is the first RxMode.
                RxMode rxMode = RxMode.values()[pos];
                // Modes S and T fix the frame format to A
                if (rxMode == RxMode.MODE_S || rxMode == RxMode.MODE_T) {
                    // A is checked before the group is disabled, so the display already matches
                    // what getConfig will save.
                    radioRxA.setChecked(true);
                    setRxFormatGroupEnabled(false);
                } else {
                    // Any other mode re-enables the group and leaves the last checked radio as it
                    // was.
                    setRxFormatGroupEnabled(true);
                }
                // The format update above happens even before the fragment is resumed; only the
                // change notification waits for that.
                if (isResumed()) {
                    notifyConfigChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        } : null);
        txModeSpinner.setOnItemSelectedListener(configState ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                TextView tv=(TextView) adapterView.getChildAt(0);
                tv.setTextSize(17);
                // Same index mapping as the rx mode spinner, against TxMode.values().
                TxMode txMode = TxMode.values()[pos];
                // Modes S and T fix the frame format to A
                if (txMode == TxMode.MODE_S || txMode == TxMode.MODE_T) {
                    // The same S/T rule applies as for rx, leaving A as the only tx format shown.
                    radioTxA.setChecked(true);
                    setTxFormatGroupEnabled(false);
                } else {
                    setTxFormatGroupEnabled(true);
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

        rxModeSpinner.setSelection(rxModeAdapter.getPosition(omsConfig.getRxMode()));
        txModeSpinner.setSelection(txModeAdapter.getPosition(omsConfig.getTxMode()));

        // The groups are only disabled here and never re-enabled, so for other modes they keep
        // their current enabled state.
        if (omsConfig.getRxMode().equals(RxMode.MODE_S) || omsConfig.getRxMode().equals(RxMode.MODE_T)) {
            setRxFormatGroupEnabled(false);
        }
        if (omsConfig.getTxMode().equals(TxMode.MODE_S) || omsConfig.getTxMode().equals(TxMode.MODE_T)) {
            setTxFormatGroupEnabled(false);
        }

        // Each radio is checked exactly when the stored format equals its constant, and for S or T
        // the stored format is shown as loaded, not forced to A.
        radioRxA.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.A);
        radioRxB.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.B);
        radioRxAB.setChecked(omsConfig.getFFormatRx() == FrameFormatRx.A_B);
        radioTxA.setChecked(omsConfig.getFFormatTx() == FrameFormatTx.A);
        radioTxB.setChecked(omsConfig.getFFormatTx() == FrameFormatTx.B);
        // Ends the radio drawables' transitions so loaded values show at once, without animation.
        rxFormatGroup.jumpDrawablesToCurrentState();
        txFormatGroup.jumpDrawablesToCurrentState();
    }

    @Override
    public boolean isConfigValid() {
        return true;
    }

    @Override
    public DeviceRecord getConfig() {
        DeviceRecord deviceRecord = (DeviceRecord) viewModel.getConfigData().getValue();

        OmsConfig omsConfig = deviceRecord.getOmsConfig();

        RxMode rxMode = (RxMode) rxModeSpinner.getSelectedItem();
        TxMode txMode = (TxMode) txModeSpinner.getSelectedItem();

        // Worked case: rx mode S with B checked still saves A, while a mode other than S or T with
        // neither A nor B checked falls through to A_B.
        omsConfig.setFFormatRx(rxMode == RxMode.MODE_S || rxMode == RxMode.MODE_T || radioRxA.isChecked() ? FrameFormatRx.A : radioRxB.isChecked() ? FrameFormatRx.B : FrameFormatRx.A_B);
        // For tx, a mode other than S or T without A checked always saves B.
        omsConfig.setFFormatTx(txMode == TxMode.MODE_S || txMode == TxMode.MODE_T || radioTxA.isChecked() ? FrameFormatTx.A : FrameFormatTx.B);
        omsConfig.setRxMode(rxMode);
        omsConfig.setTxMode(txMode);

        deviceRecord.setOmsConfig(omsConfig);
        return deviceRecord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists hold every constant in declaration order, which the listeners'
        // position-to-enum mapping and applyConfig's getPosition lookups rely on.
        rxModeAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(RxMode.values())));
        txModeAdapter = new ResourceSpinnerAdapter(requireContext(), new ArrayList(Arrays.asList(TxMode.values())));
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
        rxModeSpinner = binding.rxModeSpinner;
        txModeSpinner = binding.txModeSpinner;
        rxFormatGroup = binding.fformatRxRg;
        txFormatGroup = binding.fformatTxRg;
        radioRxA = binding.fformatRxA;
        radioRxB = binding.fformatRxB;
        radioRxAB = binding.fformatRxAB;
        radioTxA = binding.fformatTxA;
        radioTxB = binding.fformatTxB;
        // Attaches the adapters built in onCreate to the spinners of the newly created view.
        rxModeSpinner.setAdapter(rxModeAdapter);
        txModeSpinner.setAdapter(txModeAdapter);
    }

}
