/*
 * Builds an installation setup for an encrypted device from checkboxes, a mode spinner and a
 * listen-period picker, and sends it over NFC. Every UI change updates the shared OperationConfig
 * installer, which is serialized with toBytes only when WRITE runs. A menu item sets the device
 * clock: the chosen time is stored in deviceTime in seconds and a CONFIGURE action is queued.
 * runSession, started by posting restartTask, peeks at actionStack and runs the matching device
 * call. Results come back as FrameType values and are shown on the UI thread.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;

import app.ui.DateTimePickerFragment;
import app.ui.ResourceSpinnerAdapter;
import app.ui.binding.DeviceInstallActivityBinding;
import toast.ToastHelper;

import device.EncryptedDevice;
import device.config.OperatingMode;
import device.config.OperationConfig;
import device.protocol.FrameType;

import nfc.Operation;

import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class DeviceInstall extends NfcActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Collects features, flags, operating mode and interval from the UI. It starts from
     * OperationConfig's defaults, which onCreate copies into the spinner and picker.
     */
    private final OperationConfig installer = new OperationConfig ();

    CheckBox setTimeCheckBox, collectDataCheckBox,
            uploadDataCheckBox, buildRslCheckBox, appendCheckBox, whitelistCheckBox;
    Button writeButton, backButton;
    Spinner spinner;
    NumberPicker listenPeriod;
    LinearLayout rslLayout;

    /**
     * Time to send to the device, in whole seconds since the Unix epoch; 0 after the picker is
     * cancelled.
     */
    long deviceTime;

    private void updateWriteButton () {
        // Only the four feature boxes count; the append and whitelist flags alone never enable
        // writing.
        writeButton.setEnabled (setTimeCheckBox.isChecked () ||
                collectDataCheckBox.isChecked () ||
                uploadDataCheckBox.isChecked () ||
                buildRslCheckBox.isChecked ());
    }

    /**
     * newValue is the picker's new value. It becomes the configured interval.
     */
    private void onPickerValueChanged (NumberPicker picker, int oldValue, int newValue) {
        installer.setInterval (newValue);
    }

    private void showDisconnected () {
        busyDialog.close ();
    }

    private void handleWriteResult (FrameType result) {

        // Only an ack counts as success. It opens a dialog whose OK button closes the activity;
        // any other FrameType leaves the user on the screen with an error toast.
        if (result == FrameType.ack) {
            showCheckLedsDialog ();
        } else {
            ToastHelper.error (this, R.string.error_happened).show ();
        }
    }

    private void handleConfigureResult (FrameType result) {

       if (result == FrameType.ack) {
           ToastHelper.success (this, R.string.time_set).show ();
       } else {
           ToastHelper.error (this, R.string.time_set_failed).show ();
       }
    }

    /**
     * Calls super.onBackPressed, bypassing any override of onBackPressed in this class's
     * superclass chain below NfcActivity.
     */
    private void finishFromDialog (DialogInterface dialog, int which) {
        super.onBackPressed ();
    }

    private void showCheckLedsDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder (this, R.style.AppTheme_DialogStyle);
        builder.setMessage (getString (R.string.checkLeds));
        // Not cancelable, so the activity closes only through the OK button.
        builder.setCancelable (false);
        builder.setPositiveButton (getString (R.string.ok), (dialog, which) -> finishFromDialog (dialog, which));
        AlertDialog dialog = builder.create ();
        dialog.show ();
    }

    @Override
    protected void runSession () {
        super.runSession ();

        if (session == null || !session.isConnected ()) {
            runOnUiThread (this::showDisconnected);
            return;
        }

        // Only an EncryptedDevice can be set up: the queued action is dropped and the user told so.
        if (!(session instanceof EncryptedDevice)) {
            actionStack.clear ();
            dismissBusyDialogOnUi ();
            showMessageOnUi (R.string.notSupported, false);
            return;
        }
        EncryptedDevice encryptedDevice = (EncryptedDevice) session;

        try {
            switch (actionStack.peek ()) {
                case WRITE:
                    // The setup is serialized at the moment the session runs, so it reflects the
                    // UI state when the tag is tapped, not when the button was pressed.
                    FrameType setupResult = encryptedDevice.setupMode (installer.toBytes ());
                    // The result is held in a local variable so the lambda can capture it and pass
                    // it to the UI thread.
                    runOnUiThread (() -> handleWriteResult (setupResult));
                    actionStack.clear ();
                    break;
                case CONFIGURE:
                    // Sends the seconds value set by the date-time picker.
                    FrameType timeResult = encryptedDevice.setUnixTime (getDeviceTime ());
                    runOnUiThread (() -> handleConfigureResult (timeResult));
                    actionStack.clear ();
                default:
                    // do nothing
            }
        } catch (IOException | NfcTimeoutException ioex) {
            handleException (ioex);
            return;
        } catch (TagCommException ex) {
            handleException (ex);
        }

        dismissBusyDialogOnUi ();
    }

    public long getDeviceTime () {
        return deviceTime;
    }

    public void setDeviceTime (long deviceTime) {
        this.deviceTime = deviceTime;
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

        // Runs for every checkbox, including the two flag boxes, before the box-specific update
        // below.
        updateWriteButton ();
        int buttonId = buttonView.getId ();

        if (buttonId == setTimeCheckBox.getId ()) {
            if (isChecked) {
                installer.addFeature (OperationConfig.Feature.SET_DEVICE_TIME_VIA_NTP);
            } else {
                installer.removeFeature (OperationConfig.Feature.SET_DEVICE_TIME_VIA_NTP);
            }
        } else if (buttonId == collectDataCheckBox.getId ()) {
            if (isChecked) {
                installer.addFeature (OperationConfig.Feature.COLLECT_DATA);
            } else {
                installer.removeFeature (OperationConfig.Feature.COLLECT_DATA);
            }
        } else if (buttonId == uploadDataCheckBox.getId ()) {

            if (isChecked) {
                installer.addFeature (OperationConfig.Feature.UPLOAD_DATA);
            } else {
                installer.removeFeature (OperationConfig.Feature.UPLOAD_DATA);
            }

        } else if (buttonId == buildRslCheckBox.getId ()) {

            // Showing or hiding the RSL layout follows this box, so the options in that layout are
            // only visible while BUILD_RSL is selected.
            if (isChecked) {
                rslLayout.setVisibility (View.VISIBLE);
                installer.addFeature (OperationConfig.Feature.BUILD_RSL);
            } else {
                rslLayout.setVisibility (View.GONE);
                installer.removeFeature (OperationConfig.Feature.BUILD_RSL);
            }
        } else if (buttonId == appendCheckBox.getId ()) {
            if (isChecked) {
                // Flags are separate from features; checking a flag box does not enable the write
                // button.
                installer.addFlag (OperationConfig.Flag.APPEND);
            } else {
                installer.removeFlag (OperationConfig.Flag.APPEND);
            }
        } else if (buttonId == whitelistCheckBox.getId ()) {

            if (isChecked) {
                // WHITLIST is the flag's name as OperationConfig spells it.
                installer.addFlag (OperationConfig.Flag.WHITLIST);
            } else {
                installer.removeFlag (OperationConfig.Flag.WHITLIST);
            }
        }
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear ();
            dialog.dismiss ();
        }
    }

    @Override
    public void onClick (View view) {

        // WRITE is queued and restartTask posted to the NFC thread; the actual setup happens in
        // runSession.
        if (view.getId () == writeButton.getId ()) {
            actionStack.push (Operation.WRITE);
            nfcThread.handler.post (restartTask);
        } else if (view.getId () == backButton.getId ()) {
            onBackPressed ();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        DeviceInstallActivityBinding deviceInstallBinding = DeviceInstallActivityBinding.inflate (getLayoutInflater ());
        setContentView(deviceInstallBinding.getRoot ());

        setTimeCheckBox = deviceInstallBinding.timeViaNtpCheckBox;
        collectDataCheckBox = deviceInstallBinding.collectDataCheckBox;
        uploadDataCheckBox = deviceInstallBinding.uploadDataCheckBox;
        buildRslCheckBox = deviceInstallBinding.buildRslCheckBox;
        writeButton = deviceInstallBinding.writeButton;
        backButton = deviceInstallBinding.cancelButton;
        listenPeriod = deviceInstallBinding.listenPeriod;
        rslLayout = deviceInstallBinding.buildRslLayout;
        whitelistCheckBox = deviceInstallBinding.applyWlCheckBox;
        appendCheckBox = deviceInstallBinding.appendCheckBox;
        spinner = deviceInstallBinding.installWmbusSpinner;

        // Offers every OperatingMode value and preselects the installer's current mode, so the
        // spinner and config agree from the start.
        ArrayList<OperatingMode> arrayList = new ArrayList<> (Arrays.asList (OperatingMode.values ()));
        ArrayAdapter<OperatingMode> spinnerArrayAdapter = new ResourceSpinnerAdapter (getBaseContext (), arrayList);

        spinner.setAdapter (spinnerArrayAdapter);
        spinner.setSelection (spinnerArrayAdapter.getPosition(installer.getMode ()));
        // The picker starts at the installer's default interval; the listener below keeps them in
        // sync afterwards.
        listenPeriod.setValue (installer.getInterval ());

        listenPeriod.setOnValueChangedListener ((picker, oldVal, newVal) -> onPickerValueChanged (picker, oldVal, newVal));

        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int pos, long id) {
                // The selected mode goes straight into installer; nothing is sent until WRITE
                // runs.
                OperatingMode mode = (OperatingMode) parent.getSelectedItem ();
                installer.setMode (mode);
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {

            }
        });

        whitelistCheckBox.setOnCheckedChangeListener (this);
        appendCheckBox.setOnCheckedChangeListener (this);
        buildRslCheckBox.setOnCheckedChangeListener (this);
        setTimeCheckBox.setOnCheckedChangeListener (this);
        collectDataCheckBox.setOnCheckedChangeListener (this);
        uploadDataCheckBox.setOnCheckedChangeListener (this);

        writeButton.setOnClickListener (this);
        backButton.setOnClickListener (this);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();

        if (id == android.R.id.home) {
            onBackPressed ();
        } else if (id == R.id.set_time) {

            // The picker is not cancelable by touching outside; cancelling through it resets
            // deviceTime to 0 and queues nothing.
            DialogFragment dlg = new DateTimePickerFragment (this, 0,
                    new DateTimePickerFragment.DateTimeSelectionListener () {
                @Override
                public void onCancelled () {
                    setDeviceTime (0);
                }

                @Override
                public void onDateTimeSelected (Calendar dateTime) {

                    dateTime.setTimeZone (TimeZone.getTimeZone ("UTC"));
                    // Milliseconds become whole seconds by integer division, e.g. 1700000123456 ms
                    // gives 1700000123. The value is stored before CONFIGURE is queued, so
                    // runSession sends this time.
                    setDeviceTime (dateTime.getTimeInMillis () / 1000);
                    actionStack.push (Operation.CONFIGURE);
                    nfcThread.handler.post (restartTask);
                }
            });
            dlg.setCancelable (false);
            dlg.show (getSupportFragmentManager (), null);
        }

        // Every item counts as handled; the superclass is never asked.
        return true;
    }
}
