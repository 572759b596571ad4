/*
 * Edits one collect action, the LBus baud rate, the upload-after-collect setting and the first
 * calendar event of a DeviceConfig2 through switches, text fields, a mode spinner, a baud-rate
 * picker and an EventView. applyConfig copies the config into the widgets, getConfig writes the
 * widget state back into the view model's config object, and isConfigValid checks the inputs and
 * marks each faulty one with an error. applyConfigState attaches or detaches the change listeners,
 * which call notifyConfigChanged. The widgets are bound in onViewCreated from the binding inflated
 * in onCreateView, so the other methods dereference them only after the view exists.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.CollectSetting1Binding;

import config.BaseConfigFragment;

import device.BasicDevice;
import device.config.CalendarSchedule;
import device.config.DeviceConfig;
import device.config.DeviceConfig2;
import device.config.EventType;
import device.config.OperatingMode;
import device.config.ScanConfig;

import toast.ToastHelper;

import model.ConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectSettingsFragment extends BaseConfigFragment {

    /**
     * Mirrors the view model's expert flag; isConfigValid uses it to decide whether RSSI is
     * checked and which duration range applies.
     */
    private boolean expertMode;
    private CollectSetting1Binding binding;
    /**
     * Parameter wrappers whose isVersionSupported result gates the matching checks in
     * isConfigValid.
     */
    ParameterView rssLimitView;
    ParameterView telegramsView;
    ParameterView durationView;
    private EventView eventView;
    private EditText telegramCountField;
    private SwitchCompat stopAfterWhitelistSwitch;
    private EditText durationField;
    private EditText rssLimitField;
    private Spinner modeSpinner;
    /**
     * Maps OperatingMode values to spinner positions for applyConfig and back through
     * getSelectedItem.
     */
    private ResourceSpinnerAdapter<OperatingMode> modeAdapter;
    private NumberPicker baudRatePicker;
    private SwitchCompat retrySwitch;
    private SwitchCompat appendSwitch;
    private SwitchCompat uploadSwitch;
    private SwitchCompat keepDataSwitch;
    private ParameterView keepDataView;

    public CollectSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the keep-data row and copies the append state into the keep-data switch; turning
     * append off hides the row and unchecks keep data.
     */
    private void onAppendChanged(CompoundButton buttonView, boolean checked) {
        keepDataView.setVisibility(checked ? View.VISIBLE : View.GONE);
        keepDataSwitch.setChecked(checked);
        notifyConfigChanged();
    }

    private void onEventDataChanged(CalendarSchedule schedule) {
            notifyConfigChanged();
    }

    /**
     * The telegram count row is the field's parent ParameterView; it is hidden while
     * stop-after-whitelist is checked.
     */
    private void onStopAfterChanged(CompoundButton buttonView, boolean checked) {
        ParameterView parameterView = (ParameterView) telegramCountField.getParent();
        parameterView.setVisibility(checked ? View.GONE : View.VISIBLE);
        notifyConfigChanged();
    }

    @Override
    public void applyConfigState(boolean on) {
        // With on true every listener is attached, with false each is cleared, so applyConfig can
        // fill widgets without firing notifyConfigChanged. Text watchers are kept in a list rather
        // than replaced, so they are removed explicitly instead of set to null.
        List<EditText> watchedTextFields = new ArrayList<>();
        appendSwitch.setOnCheckedChangeListener(on? this::onAppendChanged:null);
        keepDataSwitch.setOnCheckedChangeListener(on?checkedChangeListener:null);
        eventView.setOnDataChanged(on ?this::onEventDataChanged :null);

        watchedTextFields.add(telegramCountField);
        watchedTextFields.add(durationField);
        watchedTextFields.add(rssLimitField);

        for (EditText text : watchedTextFields) {
            text.setOnFocusChangeListener(on?focusChangeListener:null);
            if(on) { text.addTextChangedListener(textWatcher); }
            else { text.removeTextChangedListener(textWatcher); }
            text.setOnKeyListener(on?keyListener:null);
        }
        modeSpinner.setOnItemSelectedListener(on?itemSelectedListener:null);
        stopAfterWhitelistSwitch.setOnCheckedChangeListener(on?this::onStopAfterChanged: null);
        baudRatePicker.setOnValueChangedListener(on?pickerListener:null);
        uploadSwitch.setOnCheckedChangeListener(on?checkedChangeListener:null);
        retrySwitch.setOnCheckedChangeListener(on?checkedChangeListener:null);
        eventView.setListenersEnabled(on);
    }

    @Override
    public void applyConfig(ConfigData config) {
        // Only the first collect action and the first event of the config are read.
        DeviceConfig2 conf = (DeviceConfig2)config;
        // Skips all widget updates while the fragment is not attached.
        if (isAdded()) {
            modeSpinner.setSelection(modeAdapter.getPosition(conf.getCollActs()[0].getMode()));
            // The picker value is the BaudRate ordinal, the same index getConfig turns back into a
            // BaudRate.
            baudRatePicker.setValue(conf.getLBusSettings().getBaudRate().ordinal());
            telegramCountField.setText(String.valueOf(conf.getCollActs()[0].getMaxNumRecords()));
            durationField.setText(String.valueOf(conf.getCollActs()[0].getRxDuration()));
            rssLimitField.setText(String.valueOf(conf.getCollActs()[0].getMinRssi()));
            retrySwitch.setChecked(conf.getCollActs()[0].isUseDLL());
            // Stop-after-whitelist is a member of the collect flag set rather than a boolean
            // field.
            boolean hasStopAfterWhitelist = conf.getCollActs()[0].getCollectFlags().contains(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);
            stopAfterWhitelistSwitch.setChecked(hasStopAfterWhitelist);
            ((ParameterView) telegramCountField.getParent()).setVisibility(hasStopAfterWhitelist ? View.GONE : View.VISIBLE);
            // The keep-data switch is set after the append switch, so its value comes from the
            // config. Any onAppendChanged copy of the append state gets overwritten.
            appendSwitch.setChecked(conf.getCollActs()[0].hasAppend());
            // Set directly because setChecked with an unchanged value, or with listeners detached,
            // never runs onAppendChanged.
            keepDataView.setVisibility(conf.getCollActs()[0].hasAppend() ? View.VISIBLE : View.GONE);
            // Runs after the append switch so the stored keep-data value wins over what
            // onAppendChanged copied.
            keepDataSwitch.setChecked(conf.getCollActs()[0].hasKeepData());
            uploadSwitch.setChecked(conf.getDeviceSettings().isUploadAfterCollect());
            eventView.setEvent(conf.getEvents()[0]);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the parameter wrappers for the version checks in isConfigValid.
        rssLimitView = binding.minRssiLimitParameter;
        telegramsView = binding.maxNumTelegramParameter;
        durationView = binding.durationParameter;
        ParameterView lbusLayout = binding.mbusLayout;
        ParameterView baudrateLayout = binding.baudrateLayout;
        ScrollView scrollView = binding.rootScrollView;
        // With the scroll view focusable and taking focus before its children, it can hold focus
        // itself instead of the first text field.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        eventView = binding.collectEvent;
        telegramCountField = binding.maxNumTelegram;
        stopAfterWhitelistSwitch = binding.whitelistStopConditionSwitch;
        durationField = binding.collectDuration;
        rssLimitField = binding.minRssiLimit;
        modeSpinner = binding.wmbusSpinner;
        baudRatePicker = binding.baudratePicker;
        retrySwitch = binding.ddlSwitch;
        uploadSwitch = binding.upAfterSwitch;
        appendSwitch = binding.appendSwitch;
        keepDataSwitch = binding.keepDataSwitch;
        keepDataView = binding.keepDataLayout;


        // Spinner entries follow OperatingMode declaration order.
        modeAdapter = new ResourceSpinnerAdapter<>(requireContext(), new ArrayList<>(Arrays.asList(OperatingMode.values())));
        modeSpinner.setAdapter(modeAdapter);

        // Range 0 to count minus one, so each picker value is a valid BaudRate index; with four
        // rates the picker runs 0 to 3.
        baudRatePicker.setMinValue(0);
        baudRatePicker.setMaxValue(DeviceConfig.BaudRate.values().length-1);
        baudRatePicker.setDisplayedValues(DeviceConfig.BaudRate.getValueStrings());

    }

    @Override
    public int getTitleRes() {
        // The title depends on whether the current NFC session is a BasicDevice.
        return NfcActivity.currentSession instanceof BasicDevice?R.string.collect_settings:R.string.event_1;
    }

    @Override
    public boolean isConfigValid() {
        // Every check runs even after an earlier failure, so each faulty field gets its own error.
        // A check fails only when the value is invalid and the parameter's version is supported;
        // otherwise the error is cleared.
        boolean valid = true;
        if (!ScanConfig.isValidRecordCount(telegramCountField.getText().toString(), NfcActivity.currentSession.getMaxDataLength())
                && telegramsView.isVersionSupported()) {
            telegramCountField.setError(getString(R.string.maxNumTelegramsHint, NfcActivity.currentSession.getMaxDataLength()));
            valid = false;
        } else {
            telegramCountField.setError(null);
        }
        // RSSI is checked only in expert mode; outside it any earlier error is cleared.
        if(isExpertMode() && !ScanConfig.isValidRssi(rssLimitField.getText().toString())
                && rssLimitView.isVersionSupported()) {
            rssLimitField.setError(getString(R.string.rss_limit_hint));
            valid = false;
        } else {
            rssLimitField.setError(null);
        }
        if (!ScanConfig.isValidRxDuration(durationField.getText().toString(), isExpertMode(), NfcActivity.currentSession instanceof BasicDevice)
                && durationView.isVersionSupported()) {
            // The message bounds follow the same cases as the check: lower bound 1 for a
            // BasicDevice, else 15; upper bound 65535 in expert mode, else 1800. A non-BasicDevice
            // outside expert mode shows 15 and 1800.
            durationField.setError(getString(R.string.collectDurationHintExpert, NfcActivity.currentSession instanceof BasicDevice ? 1 : 15, isExpertMode() ? 65535 : 1800));
            valid = false;
        } else {
            durationField.setError(null);
        }
        // The jitter text must pass the minute-of-day check.
        if (!CalendarSchedule.isValidMinuteOfDay(eventView.jitterEdit.getText().toString())
                && eventView.jitterParam.isVersionSupported()) {
            eventView.jitterEdit.setError(getString(R.string.jitter_hint));
            valid = false;
        } else {
            eventView.jitterEdit.setError(null);
        }

        // Selection failures are marked on the event view and also shown as a long toast.
        if (!eventView.isWeekSelectionValid()) {
            eventView.setDayError(getString(R.string.day_hint));
            ToastHelper.makeText(getContext(), getString(R.string.day_hint), Toast.LENGTH_LONG).show();
            valid = false;
        } else {
            eventView.setDayError(null);
        }
        if (!eventView.isDaySelectionValid()) {
            eventView.setWeekError(getString(R.string.week_hint));
            ToastHelper.makeText(getContext(), getString(R.string.week_hint), Toast.LENGTH_LONG).show();
            valid = false;
        } else {
            eventView.setWeekError(null);
        }

        return valid;
    }

    /**
     * Checking the append switch also runs onAppendChanged while listeners are attached, showing
     * the keep-data row and notifying the change.
     */
    public void setEventEnabled(boolean enable) {
        appendSwitch.setChecked(enable);
    }

    @Override
    public DeviceConfig2 getConfig() {
        // Mutates the config object held by the view model in place and returns that same object.
        DeviceConfig2 config = (DeviceConfig2) viewModel.getConfigData().getValue();

        config.getCollActs()[0].setMode((OperatingMode)modeSpinner.getSelectedItem());
        config.getLBusSettings().setBaudRate(DeviceConfig.BaudRate.values()[baudRatePicker.getValue()]);
        // A BasicDevice always gets 1, whatever the field holds.
        config.getCollActs()[0].setMaxNumRecords(NfcActivity.currentSession instanceof BasicDevice ? 1:
                Integer.parseInt(telegramCountField.getText().toString()));
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text.
        config.getCollActs()[0].setRxDuration(Integer.parseInt(durationField.getText().toString()));
        config.getCollActs()[0].setMinRssi(Integer.parseInt(rssLimitField.getText().toString()));

        config.getCollActs()[0].setAppend(appendSwitch.isChecked());
        config.getCollActs()[0].setKeepData(keepDataSwitch.isChecked());
        config.getCollActs()[0].setUseDLL(retrySwitch.isChecked());

        // Only this one flag is added or removed; other collect flags stay as they were.
        if (stopAfterWhitelistSwitch.isChecked()) {
            config.getCollActs()[0].getCollectFlags().add(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);
        } else {
            config.getCollActs()[0].getCollectFlags().remove(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);
        }

        // Uploading chains an NB1 upload event with action 0; otherwise the next event type is
        // invalid and the action is left unchanged.
        if (uploadSwitch.isChecked()) {
            config.getCollActs()[0].setNextEventType(EventType.EVENT_NB1_UPLOAD);
            config.getCollActs()[0].setNextEventAction(0);
        } else {
            config.getCollActs()[0].setNextEventType(EventType.EVENT_INVALID);
        }
        config.getDeviceSettings().setUploadAfterCollect(uploadSwitch.isChecked());
        // The schedule built from the event view is stamped as a collect event and replaces the
        // first event.
        CalendarSchedule schedule = eventView.getEventfromGUI();
        schedule.setEventType(EventType.EVENT_COLLECT);
        config.getEvents()[0] = schedule;
        return config;
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    /**
     * Outside expert mode the RSSI and retry rows are hidden and repeat is disabled, but getConfig
     * still writes their values.
     */
    public void setExpertMode(boolean expert) {
        this.expertMode = expert;
        eventView.setRepeatEnabled(expert);

        ((ParameterView)rssLimitField.getParent()).setVisibility(expert ? View.VISIBLE : View.GONE);
        ((ParameterView)retrySwitch.getParent()).setVisibility(expert ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is taken only from a parent that implements ConfigListener; otherwise the
        // field is left unchanged.
        if(getParentFragment() instanceof ConfigListener) {
            configListener = (ConfigListener) getParentFragment();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Observed with the fragment as lifecycle owner, so updates arrive only while it is
            // started, after onViewCreated has bound the widgets.
            viewModel.getExpertMode().observe(this, this::setExpertMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is kept so onViewCreated can look up the widgets.
        binding = CollectSetting1Binding.inflate(inflater, container, false);

        return binding.getRoot();
    }
}
