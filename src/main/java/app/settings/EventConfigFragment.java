/*
 * Edits one collect event and its collect action inside a DeviceConfig2 on a settings screen.
 * onCreateView inflates the binding and onViewCreated copies its views into fields, and every
 * other method reads those fields, so both must run first. applyConfig copies event slot 2 and
 * collect action slot 1 into the widgets. applyConfigState attaches or detaches the change
 * listeners, isConfigValid marks bad inputs, and getConfig writes the widgets back into the view
 * model's config. Row visibility depends on the enable switch, expert mode, the firmware version
 * and two static flags that the listeners and applyConfig keep updated.
 */
package app.settings;

import app.input.TokenCodec;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.CollectSetting2Binding;

import config.BaseConfigFragment;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.swan2.event.EventView;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import device.BasicDevice;
import device.NfcDevice;
import device.config.CalendarSchedule;
import device.config.DeviceConfig2;
import device.config.EventType;
import device.config.OperatingMode;
import device.config.ScanConfig;

import host.SettingsHost;

import toast.ToastHelper;

import model.ConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EventConfigFragment extends BaseConfigFragment {
    /**
     * Static, so every instance of this fragment shares it. It is true when the
     * stop-after-whitelist switch is off, and only then may the telegram-count row show.
     */
    private static boolean continuousCollect = false;
    /**
     * Holds the last value passed to updateFieldVisibility. applyConfig reads it to decide whether
     * the telegram-count row shows.
     */
    private static boolean collectEnabled;
    // minimum firmware version for the optional collect parameters
    private final TokenCodec firmwareThreshold = new TokenCodec("3.8.3");
    private CollectSetting2Binding binding;
    private LinearLayout paramContainer;
    private EditText telegramCountInput;
    private EditText durationInput;
    private EditText rssLimitInput;
    private Spinner modeSpinner;
    private ResourceSpinnerAdapter<OperatingMode> modeAdapter;
    private SwitchCompat stopAfterWhitelistSwitch;
    private SwitchCompat autoAppendSwitch;
    private SwitchCompat keepDataSwitch;
    private SwitchCompat retrySwitch;
    private SwitchCompat nb1UploadSwitch;
    private SwitchCompat enableSwitch;
    private EventView eventView;
    /**
     * Set only through setExpertMode, which the view model's observer calls. It gates the RSSI and
     * retry rows and the RSSI validation.
     */
    private boolean expertMode;
    /**
     * The parent fragment, cast in onAttach and cleared in onDetach. The enable listener calls it
     * directly, so the fragment must be attached while that listener is set.
     */
    private SettingsHost appendListener;
    ParameterView rssLimitView;
    ParameterView durationView;
    ParameterView telegramCountView;

    public EventConfigFragment() {
        new TokenCodec("3.11.0");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appendListener = null;
    }

    @Override
    public void applyConfigState(boolean connected) {
        List<EditText> editTexts = new ArrayList<>();

        // Turning auto-append on also checks keep data and shows its row, but only if collection
        // is enabled. Turning it off hides the row and unchecks keep data.
        autoAppendSwitch.setOnCheckedChangeListener(connected ? (buttonView, isChecked) -> {
            ((LinearLayout) keepDataSwitch.getParent()).setVisibility(isChecked && enableSwitch.isChecked() ? View.VISIBLE : View.GONE);
            keepDataSwitch.setChecked(isChecked);
            notifyConfigChanged();
        } : null);

        enableSwitch.setOnCheckedChangeListener(connected ? (buttonView, isChecked) -> {
            notifyConfigChanged();
            updateFieldVisibility(isChecked);
            // Enabling forces auto-append on. setChecked(true) runs the auto-append listener
            // above, which shows the keep-data row and checks it.
            if (isChecked) {
                appendListener.setEventEnabled(true);
                autoAppendSwitch.setChecked(true);
                Toast.makeText(getContext(), R.string.autoappend, Toast.LENGTH_SHORT).show();
            }
        } : null);

        keepDataSwitch.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        eventView.setOnDataChanged(connected ? (e) -> notifyConfigChanged() : null);

        editTexts.add(telegramCountInput);
        editTexts.add(durationInput);
        editTexts.add(rssLimitInput);

        // Every input gets the shared base-class focus, text and key listeners. The text watcher
        // is added or removed explicitly because an EditText holds a list of watchers, not the
        // single slot that the setters replace.
        for (EditText input : editTexts) {
            input.setOnFocusChangeListener(connected ? focusChangeListener : null);
            if (connected) {
                input.addTextChangedListener(textWatcher);
            } else {
                input.removeTextChangedListener(textWatcher);
            }
            input.setOnKeyListener(connected ? keyListener : null);
        }

        modeSpinner.setOnItemSelectedListener(connected ? itemSelectedListener : null);
        // When checked, collection stops once the whitelist is received: the telegram-count row is
        // hidden and continuousCollect is cleared. When unchecked, the row shows and the flag is
        // set again.
        stopAfterWhitelistSwitch.setOnCheckedChangeListener(connected ? (buttonView, isChecked) ->{
            if(isChecked)
                ((ParameterView) telegramCountInput.getParent()).setVisibility(View.GONE);
            else
                ((ParameterView) telegramCountInput.getParent()).setVisibility(View.VISIBLE);
            continuousCollect = !isChecked;
            notifyConfigChanged();}
                :null);

        nb1UploadSwitch.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        retrySwitch.setOnCheckedChangeListener(connected ? checkedChangeListener : null);
        eventView.setListenersEnabled(connected);
    }

    @Override
    public void applyConfig(ConfigData data) {
        DeviceConfig2 config = (DeviceConfig2) data;
        boolean enable = config.getEvents()[2].getEventType() == EventType.EVENT_COLLECT;

        enableSwitch.setChecked(enable);
        updateFieldVisibility(enable);
        // The enable switch and row visibility are set regardless; field values are written only
        // when isAdded() holds.
        if (isAdded()) {
            modeSpinner.setSelection(modeAdapter.getPosition(config.getCollActs()[1].getMode()));
            telegramCountInput.setText(String.valueOf(config.getCollActs()[1].getMaxNumRecords()));
            durationInput.setText(String.valueOf(config.getCollActs()[1].getRxDuration()));
            rssLimitInput.setText(String.valueOf(config.getCollActs()[1].getMinRssi()));
            retrySwitch.setChecked(config.getCollActs()[1].isUseDLL());

            // Example: if the flags contain STOP_AFTER_WHITELIST_RECEIVED, stopAfterWhitelist is
            // true and continuousCollect is false, so the telegram-count row stays hidden even
            // with collection enabled.
            boolean stopAfterWhitelist = config.getCollActs()[1].getCollectFlags().contains(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);
            continuousCollect = !stopAfterWhitelist;
            stopAfterWhitelistSwitch.setChecked(stopAfterWhitelist);
            ((ParameterView) telegramCountInput.getParent()).setVisibility((continuousCollect && collectEnabled) ? View.VISIBLE : View.GONE);
            // Here the keep-data row depends only on append and enable. The firmware check that
            // updateFieldVisibility applies to it is not used here.
            autoAppendSwitch.setChecked(config.getCollActs()[1].hasAppend());

            ((LinearLayout) keepDataSwitch.getParent()).setVisibility(config.getCollActs()[1].hasAppend() && enable ? View.VISIBLE : View.GONE);
            keepDataSwitch.setChecked(config.getCollActs()[1].hasKeepData());
            // The switch is on only for next event EVENT_NB1_UPLOAD with action 0, which is the
            // pair getConfig writes when the switch is checked.
            nb1UploadSwitch.setChecked(config.getCollActs()[1].getNextEventType() == EventType.EVENT_NB1_UPLOAD && config.getCollActs()[1].getNextEventAction() == 0);

            eventView.setEvent(config.getEvents()[2]);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ParameterView mbusLayout2 = binding.mbusLayout2;
        enableSwitch = binding.activateCollect;
        ScrollView scrollView = binding.rootScrollView;
        // Lets the scroll view take focus itself before its children, so no input is handed focus
        // automatically.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        eventView = binding.collectEvent2;
        telegramCountInput = binding.maxNumTelegram2;
        stopAfterWhitelistSwitch = binding.whitelistStopConditionSwitch2;
        durationInput = binding.collectDuration2;
        rssLimitInput = binding.minRssiLimit2;
        modeSpinner = binding.wmbusSpinner2;
        retrySwitch = binding.ddlSwitch2;
        nb1UploadSwitch = binding.upAfterSwitch2;
        autoAppendSwitch = binding.appendSwitch2;
        keepDataSwitch = binding.keepDataSwitch2;
        paramContainer = binding.mainLayout;
        durationView = binding.collectDuration2Parameter;
        telegramCountView = binding.maxNumTelegram2Parameter;
        rssLimitView = binding.minRssiLimit2Parameter;

        // Lists every OperatingMode in declaration order. applyConfig and getConfig map between
        // modes and spinner positions through this adapter.
        modeAdapter = new ResourceSpinnerAdapter<>(requireContext(), new ArrayList<>(Arrays.asList(OperatingMode.values())));
        modeSpinner.setAdapter(modeAdapter);
    }

    @Override
    public int getTitleRes() {
        return R.string.event_2;
    }

    @Override
    public boolean isConfigValid() {
        if (!enableSwitch.isChecked()) {
            return true;
        }

        boolean hasError = false;

        // A bad count is an error only if the row's firmware version supports the field. The upper
        // bound comes from the current session.
        if (!ScanConfig.isValidRecordCount(telegramCountInput.getText().toString(), NfcActivity.currentSession.getMaxTelegramCount()) && telegramCountView.isVersionSupported()) {
            telegramCountInput.setError(String.format(Locale.US, getString(R.string.maxNumTelegramsHint), NfcActivity.currentSession.getMaxTelegramCount()));
            hasError = true;
        } else telegramCountInput.setError(null);

        // RSSI is checked only in expert mode, the only mode in which its row shows.
        if (getExpertMode() && !ScanConfig.isValidRssi(rssLimitInput.getText().toString()) && rssLimitView.isVersionSupported()) {
            rssLimitInput.setError(getString(R.string.rss_limit_hint));
            hasError = true;
        } else rssLimitInput.setError(null);

        // Example from the hint arguments: a BasicDevice session in normal mode is told 1 to 1800,
        // and any other session in expert mode is told 15 to 65535.
        if (!ScanConfig.isValidRxDuration(durationInput.getText().toString(), getExpertMode(), NfcActivity.currentSession instanceof BasicDevice) && durationView.isVersionSupported()) {
            durationInput.setError(getString(R.string.collectDurationHintExpert, NfcActivity.currentSession instanceof BasicDevice ? 1 : 15, getExpertMode() ? 65535 : 1800));
            hasError = true;
        } else durationInput.setError(null);

        if (!CalendarSchedule.isValidMinuteOfDay(eventView.jitterEdit.getText().toString()) && eventView.jitterParam.isVersionSupported()) {
            eventView.jitterEdit.setError(getString(R.string.jitter_hint));
            hasError = true;
        } else eventView.jitterEdit.setError(null);

        // Errors in the schedule selection also raise a long warning toast besides the inline
        // error.
        if (!eventView.isWeekSelectionValid()) {
            eventView.setDayError(getString(R.string.day_hint));
            ToastHelper.warning(getContext(), getString(R.string.day_hint), Toast.LENGTH_LONG).show();
            hasError = true;
        } else eventView.setDayError(null);

        if (!eventView.isDaySelectionValid()) {
            eventView.setWeekError(getString(R.string.week_hint));
            ToastHelper.warning(getContext(), getString(R.string.week_hint), Toast.LENGTH_LONG).show();
            hasError = true;
        } else eventView.setWeekError(null);

        return !hasError;
    }

    @Override
    public DeviceConfig2 getConfig() {
        DeviceConfig2 result = (DeviceConfig2) viewModel.getDeviceConfig().getValue();
        CalendarSchedule givenEvent = eventView.getEventfromGUI();
        // When disabled, the event from the schedule view is stored as EVENT_INVALID with action
        // 0, and the collect action is left as it was.
        if (!enableSwitch.isChecked()) {
            givenEvent.setEventType(EventType.EVENT_INVALID);
            result.getEvents()[2] = givenEvent;
            givenEvent.setEventAction(0);
            return result;
        }

        // When enabled, the event gets action 1 and type EVENT_COLLECT, and each collect-action
        // field is taken from the widgets.
        givenEvent.setEventAction(1);
        givenEvent.setEventType(EventType.EVENT_COLLECT);
        result.getCollActs()[1].setMode((OperatingMode) modeSpinner.getSelectedItem());
        result.getCollActs()[1].setMaxNumRecords(Integer.parseInt(telegramCountInput.getText().toString()));
        result.getCollActs()[1].setRxDuration(Integer.parseInt(durationInput.getText().toString()));
        result.getCollActs()[1].setMinRssi(Integer.parseInt(rssLimitInput.getText().toString()));
        result.getCollActs()[1].setAppend(autoAppendSwitch.isChecked());
        result.getCollActs()[1].setKeepData(keepDataSwitch.isChecked());
        result.getCollActs()[1].setUseDLL(retrySwitch.isChecked());
        result.getCollActs()[1].setNextEventType(nb1UploadSwitch.isChecked() ? EventType.EVENT_NB1_UPLOAD : EventType.EVENT_INVALID);

        // Adds or removes only this one flag, so any other collect flags in the set are kept.
        if(stopAfterWhitelistSwitch.isChecked())
            result.getCollActs()[1].getCollectFlags().add(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);
        else result.getCollActs()[1].getCollectFlags().remove(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED);

        // The next-event action is written only when upload is on. With upload off, the earlier
        // action value stays.
        if (nb1UploadSwitch.isChecked())
            result.getCollActs()[1].setNextEventAction(0);

        result.getEvents()[2] = givenEvent;
        return result;
    }

    public boolean getExpertMode() {
        return expertMode;
    }

    /**
     * The RSSI and retry rows show only when expert mode and enable are both on. EventView's
     * repeat control follows expert mode alone.
     */
    public void setExpertMode(boolean expert) {
        this.expertMode = expert;
        eventView.setRepeatEnabled(expert);
        ((ParameterView) rssLimitInput.getParent()).setVisibility(expert && enableSwitch.isChecked() ? View.VISIBLE : View.GONE);
        ((ParameterView) retrySwitch.getParent()).setVisibility((!expert || !enableSwitch.isChecked()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ConfigListener) {
            configListener = (ConfigListener) getParentFragment();
        } else ToastHelper.error(requireContext(), "must implement ConfigListener").show();
        if (getParentFragment() instanceof SettingsHost) {
            appendListener = (SettingsHost) getParentFragment();
        } else ToastHelper.error(requireContext(), "must implement AppendListener").show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LiveData delivers only after this fragment is started, which comes after onViewCreated
        // has filled the view fields that setExpertMode uses.
        viewModel.getExpertMode().observe(this, this::setExpertMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CollectSetting2Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Child 0 of paramContainer is never changed. Retry and RSSI need expert mode plus enable.
     * Keep data needs enable, auto-append and firmware at least 3.8.3. Telegram count needs
     * enable plus continuousCollect. Every other row needs enable plus firmware at least 3.8.3,
     * with versions compared through packToInt.
     */
    private void updateFieldVisibility(boolean enable) {
        collectEnabled = enable;
        // Rows are matched by comparing each child with a widget's parent. So each of these
        // widgets must sit directly in a row that is a child of paramContainer.
        for (int i = 1; i < paramContainer.getChildCount(); i++) {
            if (paramContainer.getChildAt(i).equals(retrySwitch.getParent()))
                ((ParameterView) retrySwitch.getParent()).setVisibility(getExpertMode() && enable ? View.VISIBLE : View.GONE);
            else if (paramContainer.getChildAt(i).equals(rssLimitInput.getParent())) {
                ((ParameterView) rssLimitInput.getParent()).setVisibility(getExpertMode() && enable ? View.VISIBLE : View.GONE);
            } else if (paramContainer.getChildAt(i).equals(keepDataSwitch.getParent())) {
                // Example: if the device firmware packs to less than the threshold, the keep-data
                // row stays hidden even with enable and append on.
                if (enable && autoAppendSwitch.isChecked() && NfcDevice.firmwareVersion.packToInt() >= firmwareThreshold.packToInt()) {
                    ((ParameterView) keepDataSwitch.getParent()).setVisibility(View.VISIBLE);
                } else ((ParameterView) keepDataSwitch.getParent()).setVisibility(View.GONE);
            } else if(paramContainer.getChildAt(i).equals(telegramCountInput.getParent())){
                ((ParameterView) telegramCountInput.getParent()).setVisibility(enable && continuousCollect ? View.VISIBLE : View.GONE);
            }else
                paramContainer.getChildAt(i).setVisibility(enable && NfcDevice.firmwareVersion.packToInt() >= firmwareThreshold.packToInt() ? View.VISIBLE : View.GONE);
        }
    }

}
