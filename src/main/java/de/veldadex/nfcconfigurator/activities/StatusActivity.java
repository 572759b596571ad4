/*
 * Reads a status record from the device over NFC and shows it field by field. onCreate pushes
 * READ, and runSession reconnects the session and calls readStatus, which reports progress to the
 * busy dialog through a TagListener. The result is posted to onDeviceInfoRead on the UI thread,
 * stored, and drawn by updateDeviceInfo. A DeviceStatus fills the modem, self-test and upload
 * fields, and an app.oms.StatusRecord fills the rx, RSL and run-time fields. The read-again and
 * details menu is offered only when supportsNewStatus holds.
 */
package de.veldadex.nfcconfigurator.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.veldadex.nfcconfigurator.R;

import app.ui.binding.StatusBinding;
import app.ui.ClockUpdater;
import app.ui.MoreInfoDialog;
import app.ui.UiUtils;
import model.StatusRecord;
import app.input.TokenCodec;
import toast.ToastHelper;
import device.NfcDevice;
import device.config.DeviceStatus;
import device.config.ModemInfo;
import device.config.StatusCode;
import nfc.NfcTagReader;
import nfc.Operation;
import nfc.TagListener;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import java.io.IOException;
import java.util.Locale;

public class StatusActivity extends NfcActivity {

    private TextView articleNumberView;
    private TextView firmwareVersionView;
    private TextView batteryVoltageView;
    private TextView temperatureView;
    private TextView minTemperatureView;
    private TextView maxTemperatureView;
    private TextView deviceTimeView;
    private TextView imeiView;
    private TextView imsiView;
    private TextView iccidView;
    private TextView operatorView;
    private TextView cellIdView;
    private TextView signalBandView;
    private TextView eclView;
    private TextView ipAddressView;
    private TextView modemRevisionView;
    private TextView strengthView;
    private TextView rssiView;
    private TextView rsrpView;
    private TextView rsrqView;
    private TextView statusCodeView;
    private TextView uploadSessionIdView;
    private TextView uploadDurationView;
    private TextView uploadSizeView;
    private TextView uploadPacketsView;
    private TextView uploadTimeView;
    private TextView rxModeView;
    private TextView rslLevelView;
    private TextView runTimeView;
    private TextView selfTestView;
    private TextView timeView;

    MoreInfoDialog detailsDialog;
    ClockUpdater clockUpdater;

    /**
     * Holds the last record read; it stays null until the first successful read, and onClick
     * checks it to decide whether to leave the screen.
     */
    private StatusRecord deviceInfo;

    /**
     * Set once when the activity object is created, from the static firmware version of the last
     * connected device; a later change to that version does not update it.
     */
    private final boolean supportsNewStatus = NfcDevice.firmwareVersion.packToInt() >= new TokenCodec("3.10.0").packToInt();

    /**
     * Every view that can be marked in red is reset in its else branch, so a second read with good
     * values removes the marks left by the first one.
     */
    private void updateDeviceInfo() {
        if (getDeviceInfo() instanceof DeviceStatus) {
            DeviceStatus info = (DeviceStatus) getDeviceInfo();
            selfTestView.setText(info.getSelfTestReport().getMessageId());
            if (info.getSelfTestReport().getCode() != 0) {
                selfTestView.setTextColor(Color.RED);
            } else {
                // A later good result takes the colours of an unmarked value again.
                selfTestView.setTextColor(articleNumberView.getTextColors());
            }

            articleNumberView.setText(info.getArticleNumber());
            // For example, major 3, minor 10 and patch 0 are shown as "3.10.0".
            firmwareVersionView.setText(String.format(Locale.US, "%d.%d.%d", info.getFwVersionMajor(), info.getFwVersionMinor(), info.getFwVersionPatch()));
            batteryVoltageView.setText(String.format(Locale.US, "%d (%s)", info.getBattVoltage(), info.getBatteryState()));
            // Only the exact string "good" counts as good. It turns the text green instead of the
            // default colour, and any other state is bold red.
            if (!info.getBatteryState().equals("good")) {
                batteryVoltageView.setTypeface(Typeface.DEFAULT_BOLD);
                batteryVoltageView.setTextColor(Color.RED);
            } else {
                batteryVoltageView.setTypeface(Typeface.DEFAULT);
                batteryVoltageView.setTextColor(Color.GREEN);
            }

            temperatureView.setText(String.valueOf(info.getTemp()));
            minTemperatureView.setText(String.valueOf(info.getMinTemp()));
            maxTemperatureView.setText(String.valueOf(info.getMaxTemp()));
            // timestamps up to 2000-01-01 mean the device clock was never set
            if (info.getNb1Info().getTimestamp() > 946684800L) {
                deviceTimeView.setText(UiUtils.formatTimestamp(info.getNb1Info().getTimestamp()));
            } else {
                deviceTimeView.setText(R.string.dev_time_not_set);
            }

            imeiView.setText(info.getNb1Info().getImei());
            imsiView.setText(info.getNb1Info().getImsi());
            iccidView.setText(info.getNb1Info().getIccid());
            signalBandView.setText(String.valueOf(info.getNb1Info().getBand()));
            operatorView.setText(String.valueOf(info.getNb1Info().getOperator()));
            cellIdView.setText(String.valueOf(info.getNb1Info().getCellId()));
            eclView.setText(String.valueOf(info.getNb1Info().getEcl()));
            ipAddressView.setText(info.getNb1Info().getIpAddr().toString());
            modemRevisionView.setText(info.getNb1Info().getModeRevision());
            ModemInfo.SignalLevel signalLevel = info.getNb1Info().getSignalStrength();
            strengthView.setText(signalLevel != null ? getString(signalLevel.getLabelResId()) : "");
            // A null signal level, or any level other than strong, medium or weak, is marked as an
            // error in bold red; a later good level clears the mark.
            if (signalLevel != ModemInfo.SignalLevel.STRONG && signalLevel != ModemInfo.SignalLevel.MEDIUM && signalLevel != ModemInfo.SignalLevel.WEAK) {
                strengthView.setError("");
                strengthView.setTypeface(Typeface.DEFAULT_BOLD);
                strengthView.setTextColor(Color.RED);
            } else {
                strengthView.setError(null);
                strengthView.setTypeface(Typeface.DEFAULT);
                strengthView.setTextColor(articleNumberView.getTextColors());
            }

            strengthView.setText(info.getNb1Info().getSignalStrength() != null ? getString(info.getNb1Info().getSignalStrength().getLabelResId()) : "");
            rsrpView.setText(info.getNb1Info().getRsrp());
            rsrqView.setText(info.getNb1Info().getRsrq());
            rssiView.setText(info.getNb1Info().getRssi());

            StatusCode statusCode = info.getLastUploadStatus().getUlStatus();
            statusCodeView.setText(statusCode.getMessageId());
            // Non-success codes get the received value appended in lowercase hex without padding,
            // e.g. a value of 255 adds " (0xff)".
            if (statusCode != StatusCode.SWAN2_STATUSCODE_SUCCESS) {
                statusCodeView.setError("");
                statusCodeView.append(" (0x" + Integer.toHexString(info.getLastUploadStatus().getUlStatusCode()) + ")");
                statusCodeView.setTypeface(Typeface.DEFAULT_BOLD);
                statusCodeView.setTextColor(Color.RED);
            } else {
                statusCodeView.setError(null);
                statusCodeView.setTypeface(Typeface.DEFAULT);
                statusCodeView.setTextColor(articleNumberView.getTextColors());
            }

            uploadSessionIdView.setText(String.valueOf(info.getLastUploadStatus().getSessionId()));
            uploadDurationView.setText(String.valueOf(info.getLastUploadStatus().getDuration()));
            uploadSizeView.setText(String.valueOf(info.getLastUploadStatus().getByteCount()));
            uploadPacketsView.setText(String.format(Locale.US, "%d/%d", info.getLastUploadStatus().getNumPktsSend(), info.getLastUploadStatus().getNumPktsToSend()));
            // The same threshold in seconds as for the device time.
            if (info.getLastUploadStatus().getTimestamp() > 946684800L) {
                uploadTimeView.setText(UiUtils.formatTimestamp(info.getLastUploadStatus().getTimestamp()));
            } else {
                uploadTimeView.setText(R.string.dev_time_not_set);
            }

            // The device clock is taken as the phone time minus the offset the record reports. The
            // threshold is the seconds value above multiplied by 1000. The text is cleared when
            // the time is valid, and the time is always handed to clockUpdater.
            long deviceTimeMillis = System.currentTimeMillis() - info.getOffsetMillis();
            timeView.setTextColor(deviceTimeMillis > 946684800000L ? Color.BLACK : Color.RED);
            timeView.setTypeface(deviceTimeMillis > 946684800000L ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            timeView.setError(deviceTimeMillis > 946684800000L ? null : getString(R.string.time_not_set));
            timeView.setText(deviceTimeMillis > 946684800000L ? null : getString(R.string.not_set));
            clockUpdater.setTime(deviceTimeMillis);
        } else if (getDeviceInfo() instanceof app.oms.StatusRecord) {
            app.oms.StatusRecord info = (app.oms.StatusRecord) getDeviceInfo();
            // The rx value's text is parsed as an integer and used as a string resource id. Text
            // that is not an integer throws NumberFormatException.
            rxModeView.setText(info.getRx() != null ? getString(Integer.parseInt(info.getRx().toString())) : "");
            rslLevelView.setText(String.valueOf(info.getRsl()));
            runTimeView.setText(String.valueOf(info.getTime()));
        }
    }

    private void showDisconnected() {
        busyDialog.dismiss();
    }

    /**
     * A null record gives an error toast and leaves the earlier record and views unchanged.
     */
    private void onDeviceInfoRead(StatusRecord info) {
        if (info != null) {
            setDeviceInfo(info);
            updateDeviceInfo();
        } else {
            ToastHelper.error(this, R.string.error_happened).show();
        }
    }

    @Override
    protected void runSession() {
        super.runSession();

        NfcTagReader session = this.session;
        if (session == null) {
            runOnUiThread(this::showDisconnected);
            return;
        }

        try {
            session.close();
            this.session.connect();
        } catch (IOException e) {
            handleException(e);
            return;
        }

        try {
            if (actionStack.peek() == Operation.READ) {
                StatusRecord info = this.session.readStatus(supportsNewStatus, new TagListener() {

                    private void showRange(int min, int max) {
                            busyDialog.setRange(min, max);
                    }

                    private void showMode(int resId) {
                            busyDialog.setMode(resId);
                    }

                    // Status text from the read is ignored; only range and mode updates reach the
                    // busy dialog.
                    @Override
                    public void onStatus(final String status) {}

                    @Override
                    public void onRange(final int min, final int max) {
                        runOnUiThread(() -> showRange(min, max));
                    }

                    @Override
                    public void onMode(final int resId) {
                        runOnUiThread(() -> showMode(resId));
                    }
                });

                runOnUiThread(() -> onDeviceInfoRead(info));
                actionStack.clear();
            }
        } catch (IOException | NfcTimeoutException e) {
            handleException(e);
            return;
        } catch (TagCommException e) {
            handleException(e);
        }

        dismissBusyDialogOnUi();
    }

    public StatusRecord getDeviceInfo()  {
        return deviceInfo;
    }

    public void setDeviceInfo(StatusRecord deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear();
            if (getDeviceInfo() == null) {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBinding binding = StatusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        detailsDialog = new MoreInfoDialog(this);

        selfTestView = binding.selfTest;

        articleNumberView = binding.articleNumberTextView;
        firmwareVersionView = binding.fwVersionMajorTextView;
        batteryVoltageView = binding.batteryVoltageTextView;
        temperatureView = binding.temperatureTextView;
        minTemperatureView = binding.minTemperatureTextView;
        maxTemperatureView = binding.maxTemperatureTextView;
        deviceTimeView = binding.nb1UnixTimeStamp;

        imeiView = binding.nb1Imei;
        imsiView = binding.nb1Imsi;
        iccidView = binding.nb1Iccid;
        operatorView = binding.nb1Operator;
        cellIdView = binding.nb1CellId;
        signalBandView = binding.nb1SignalBand;
        eclView = binding.nb1Ecl;
        ipAddressView = binding.nb1IpAddress;
        modemRevisionView = binding.nb1ModemRevision;
        strengthView = binding.nb1SignalQuality;
        rsrpView = binding.nb1Rsrp;
        rsrqView = binding.nb1Rsrq;
        rssiView = binding.nb1Rssi;

        statusCodeView = binding.lastUploadState;
        uploadSessionIdView = binding.lastUploadSessionId;
        uploadDurationView = binding.lastUploadDuration;
        uploadSizeView = binding.lastUploadSize;
        uploadPacketsView = binding.lastUploadPackets;
        uploadTimeView = binding.lastUploadTimeStamp;

        rxModeView = binding.rxModeStatus;
        rslLevelView = binding.rslLevelStatus;
        runTimeView = binding.runTimeStatus;

        timeView = binding.deviceTimeStatus;
        clockUpdater = new ClockUpdater(timeView);
        // The clock updater is started on the time view's message queue before any record arrives.
        // READ is pushed last so that the first session reads the status.
        timeView.post(clockUpdater);
        actionStack.push(Operation.READ);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (supportsNewStatus) {
            getMenuInflater().inflate(R.menu.status_menu, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.more_info) {
            detailsDialog.showDetails(getDeviceInfo());
        } else if (item.getItemId() == R.id.readAgain) {
            actionStack.push(Operation.READ);
            nfcThread.handler.post(restartTask);
        }

        return super.onOptionsItemSelected(item);
    }
}
