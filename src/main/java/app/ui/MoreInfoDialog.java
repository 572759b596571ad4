/*
 * Shows a scrollable dialog of device statistics, battery depassivation readings and status flags
 * taken from a DeviceStatus record. onCreate inflates the layout and caches each TextView in a
 * field. showDetails opens the dialog and then writes the values into those fields. A layout
 * listener on the window's decor view caps the dialog height at 80% of the visible display frame,
 * and the single OK button just dismisses.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.binding.StatusDialogBinding;

import de.veldadex.nfcconfigurator.R;

import device.config.DeviceStats;
import device.config.DeviceStatus;
import device.config.VoltageReport;

import java.util.EnumSet;
import java.util.Iterator;

import model.StatusRecord;

public class MoreInfoDialog extends AlertDialog {

    /**
     * Used for resource lookups in onCreate; set once by the constructor.
     */
    Context context;

    private TextView secondsOfOperation;
    private TextView collectCount;
    private TextView collectSeconds;
    private TextView collectReceivedPkts;
    private TextView collectWrittenPkts;


    private TextView uploadCountEcl0;
    private TextView uploadSecondsEcl0;
    private TextView uploadPayloadBytesEcl0;
    private TextView uploadModemBytesEcl0;

    private TextView uploadCountEcl1;
    private TextView uploadSecondsEcl1;
    private TextView uploadPayloadBytesEcl1;
    private TextView uploadModemBytesEcl1;

    private TextView uploadCountEcl2;
    private TextView uploadSecondsEcl2View;
    private TextView uploadPayloadBytesEcl2View;
    private TextView uploadModemBytesEcl2;

    private TextView nfcWakeupCount;
    private TextView nfcAuthCount;
    private TextView nfcSeconds;

    private TextView rcExecutedCommands;
    private TextView rcSeconds;


    private TextView noLoadVolView;
    private TextView startVolView;
    private TextView endVolView;
    private TextView durationSecView;
    private TextView temperature;

    private TextView statusFlag;
    private TextView debugFlagView;


    public MoreInfoDialog(Context context) {
        super(context, R.style.AppTheme_DialogStyle);
        this.context = context;
    }

    /**
     * Has the OnClickListener shape so the button lambda can forward to it; both arguments are
     * ignored.
     */
    private void dismissDialog(DialogInterface dialogInterface, int pos) {
        dismiss();
    }

    // Limits the dialog to 80% of the visible display height
    private void resizeToDisplay(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect result = new Rect();
        Window window = getWindow();
        // The visible display frame is the screen area not covered by system windows; e.g. a 2000
        // px tall frame gives maxHeight 1600.
        v.getWindowVisibleDisplayFrame(result);

        int screenHeight = result.height();

        int maxHeight = (int) (screenHeight * 0.8);

        // Only shrinks: a dialog already under the cap keeps its height, and the width stays as
        // currently set in the window attributes.
        if (v.getHeight() > maxHeight) {
            window.setLayout(window.getAttributes().width, maxHeight);
        }
    }


    private void showFlags(EnumSet<DeviceStatus.StatusFlag> flags) {
        // A null set leaves the flag view unchanged, so it keeps whatever text it had.
        if (flags == null) {
            return;
        }

        Iterator<DeviceStatus.StatusFlag> iterator = flags.iterator();
        // An empty set shows "No Flags". Otherwise flags are joined by newlines with no trailing
        // newline, in EnumSet ordinal order; e.g. {A, B} gives "A\nB".
        String statusFlags = "No Flags";
        if (iterator.hasNext()) {
            StringBuilder builder = new StringBuilder();

            for (; ; ) {
                builder.append(iterator.next().toString());
                if (!iterator.hasNext()) {
                    break;
                }
                builder.append("\n");
            }
            statusFlags = builder.toString();
        }
        statusFlag.setText(statusFlags);
    }

    public void showDetails(StatusRecord status) {
        // Null records and any other StatusRecord type are ignored, and the dialog is not shown.
        if (!(status instanceof DeviceStatus)) {
            return;
        }
        DeviceStatus deviceStatus = (DeviceStatus) status;
        DeviceStats stats = deviceStatus.getStatistic();
        // Must stay ahead of the setText calls below. The first show runs onCreate, which assigns
        // the TextView fields; moving it later would leave them null on first use.
        show();

        // Without a window the dialog stays open with none of its values filled in.
        if (this.getWindow() == null) {
            return;
        }
        // Runs the height cap after each layout pass of the decor view, so it applies once the
        // values set below have been laid out.
        this.getWindow().getDecorView().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> MoreInfoDialog.this.resizeToDisplay(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        secondsOfOperation.setText(String.valueOf(stats.getSecondsOfOperation()));
        collectCount.setText(String.valueOf(stats.getCollectCount()));
        collectSeconds.setText(String.valueOf(stats.getCollectSeconds()));
        collectReceivedPkts.setText(String.valueOf(stats.getCollectReceivedPkts()));
        collectWrittenPkts.setText(String.valueOf(stats.getCollectWrittenPkts()));

        uploadCountEcl0.setText(String.valueOf(stats.getUploadCountEcl0()));
        uploadSecondsEcl0.setText(String.valueOf(stats.getUploadSecondsEcl0()));
        uploadPayloadBytesEcl0.setText(String.valueOf(stats.getUploadPayloadBytesEcl0()));
        uploadModemBytesEcl0.setText(String.valueOf(stats.getUploadModemBytesEcl0()));

        uploadCountEcl1.setText(String.valueOf(stats.getUploadCountEcl1()));
        uploadSecondsEcl1.setText(String.valueOf(stats.getUploadSecondsEcl1()));
        uploadPayloadBytesEcl1.setText(String.valueOf(stats.getUploadPayloadBytesEcl1()));
        uploadModemBytesEcl1.setText(String.valueOf(stats.getUploadModemBytesEcl1()));

        uploadCountEcl2.setText(String.valueOf(stats.getUploadCountEcl2()));
        uploadSecondsEcl2View.setText(String.valueOf(stats.getUploadSecondsEcl2()));
        uploadPayloadBytesEcl2View.setText(String.valueOf(stats.getUploadPayloadBytesEcl2()));
        uploadModemBytesEcl2.setText(String.valueOf(stats.getUploadModemBytesEcl2()));

        nfcWakeupCount.setText(String.valueOf(stats.getNfcWakeupCount()));
        nfcAuthCount.setText(String.valueOf(stats.getNfcAuthCount()));
        nfcSeconds.setText(String.valueOf(stats.getNfcSecond()));

        rcExecutedCommands.setText(String.valueOf(stats.getRemoteCommandsCount()));
        rcSeconds.setText(String.valueOf(stats.getRemoteCommandsSeconds()));

        // Shown as lowercase hex without a 0x prefix or padding, e.g. 255 shows "ff"; a negative
        // value shows the eight hex digits of its two's complement.
        debugFlagView.setText(Integer.toHexString(deviceStatus.getDebugFlags()));

        showFlags(deviceStatus.getStatusFlags());

        // Without a slot A report, the five voltage views keep their previous text, or the layout
        // default on first show.
        if (deviceStatus.getBattDepassSlotA() != null) {
            VoltageReport report = deviceStatus.getBattDepassSlotA();
            noLoadVolView.setText(String.valueOf(report.getNoLoadVoltage()));
            startVolView.setText(String.valueOf(report.getVoltageStart()));
            endVolView.setText(String.valueOf(report.getVoltageEnd()));
            durationSecView.setText(String.valueOf(report.getDuration()));
            temperature.setText(String.valueOf(report.getTemperature()));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout root is a ScrollView, so long content scrolls inside the capped height.
        StatusDialogBinding bindings = StatusDialogBinding.inflate(getLayoutInflater());

        ScrollView scrollView = bindings.getRoot();

        setTitle(R.string.more_info);

        secondsOfOperation = bindings.secondsOfOperation;
        collectCount = bindings.collectCount;
        collectSeconds = bindings.collectSeconds;
        collectReceivedPkts = bindings.collectReceivedPkts;
        collectWrittenPkts = bindings.collectWrittenPkts;

        uploadCountEcl0 = bindings.uploadCountEcl0;
        uploadSecondsEcl0 = bindings.uploadSecondsEcl0;
        uploadPayloadBytesEcl0 = bindings.uploadPayloadBytesEcl0;
        uploadModemBytesEcl0 = bindings.uploadModemBytesEcl0;

        uploadCountEcl1 = bindings.uploadCountEcl1;
        uploadSecondsEcl1 = bindings.uploadSecondsEcl1;
        uploadPayloadBytesEcl1 = bindings.uploadPayloadBytesEcl1;
        uploadModemBytesEcl1 = bindings.uploadModemBytesEcl1;

        uploadCountEcl2 = bindings.uploadCountEcl2;
        uploadSecondsEcl2View = bindings.uploadSecondsEcl2;
        uploadPayloadBytesEcl2View = bindings.uploadPayloadBytesEcl2;
        uploadModemBytesEcl2 = bindings.uploadModemBytesEcl2;

        nfcWakeupCount = bindings.nfcWakeupCount;
        nfcAuthCount = bindings.nfcAuthCount;
        nfcSeconds = bindings.nfcSeconds;

        rcExecutedCommands = bindings.rcExecutedCommands;
        rcSeconds = bindings.rcSeconds;

        noLoadVolView = bindings.noLoadVol;
        startVolView = bindings.startVol;
        endVolView = bindings.endVol;
        durationSecView = bindings.durationSec;
        temperature = bindings.temperature;

        statusFlag = bindings.statusFlag;
        debugFlagView = bindings.debugFlag;

        // Content and button are set before super.onCreate, where AlertDialog installs them into
        // its layout.
        setView(scrollView);

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialogInterface, pos) -> dismissDialog(dialogInterface, pos));

        super.onCreate(savedInstanceState);

    }
}
