/*
 * Shows a non-cancelable dialog that first asks the user to tap a device, with an indeterminate
 * bar, orange title and cancel button. The first updateProgress call switches it to a progress
 * display: green title, determinate bar, percentage, hidden cancel and screen kept on. The paired
 * flag records which state the views are in; resetUi returns them to waiting, and dismiss also
 * restores the initial hint and 0 %. The views exist only after onCreate, so several methods check
 * for null first.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.veldadex.nfcconfigurator.R;

import app.ui.binding.WaitingDialogBinding;

import java.util.Locale;

public class PairingProgressDialog extends AlertDialog {
    /**
     * Whether this dialog has switched to its progress display; each instance keeps its own, as
     * only its own views are set up by updateProgress.
     */
    private boolean paired;
    private final Context context;
    private final boolean deviceHint;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView titleView;
    private TextView hintView;
    private Button cancelButton;

    public PairingProgressDialog(Context context, boolean deviceHint) {
        super(context, R.style.AppTheme_DialogStyle);
        this.context = context;
        this.deviceHint = deviceHint;
    }

    @Override
    public void dismiss() {
        // Restores the initial hint and 0 % so the next show starts fresh. Before the first show
        // (onCreate not run yet) there is nothing to restore.
        super.dismiss();
        if (hintView == null) return;
        hintView.setText(context.getString(deviceHint ? R.string.tapTheDevice : R.string.tapAdevice));
        percentView.setText(String.format(Locale.US, "%d %%", 0));
        resetUi();
    }

    /**
     * hintView and percentView are used without null checks, so onCreate must have run. The
     * percentage stays hidden until updateProgress shows it again.
     */
    public void showDisconnectHint() {
        hintView.setText(R.string.disconnectHint);
        percentView.setVisibility(View.INVISIBLE);
        resetUi();

    }

    /**
     * Undoes the progress display only when paired is set, including the keep-screen-on flag added
     * by updateProgress; in the waiting state it just leaves paired false.
     */
    public void resetUi() {
        if (paired) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.setProgress(0);
            percentView.setText(String.format(Locale.US, "%d %%", 0));
            cancelButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.tap_device_title_pairing);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.veldadexOrange));
            cancelButton.setText(R.string.mCancel);
        }

        paired = false;
    }

    public void setHintResource(int resource) {
        if (hintView != null) {
            hintView.setText(resource);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WaitingDialogBinding root = WaitingDialogBinding.inflate(getLayoutInflater());
        setView(root.getRoot());
        progressBar = root.progressBar;
        percentView = root.progressText;
        hintView = root.textMessage;
        titleView = root.waitTitle;
        hintView.setText(context.getString(deviceHint ? R.string.tapTheDevice : R.string.tapAdevice));
        progressBar.setIndeterminate(true);
        setCancelable(false);
        // The Context passed to the constructor must implement DialogInterface.OnClickListener; it
        // receives the cancel click.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.mCancel), (DialogInterface.OnClickListener) context);
        super.onCreate(savedInstanceState);
        // Read only after super.onCreate, because the button exists only from then on.
        cancelButton = getButton(BUTTON_NEGATIVE);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return super.onCreatePanelView(featureId);
    }

    /**
     * Shows the dialog in its waiting ("tap a device") state.
     */
    public void showWaiting() {
        // Resetting first returns a dialog still showing progress to the waiting state before it
        // is shown.
        resetUi();
        if (!isShowing()) show();
    }

    /**
     * Hides the percentage and lets the bar run indeterminate again.
     */
    public void hideProgress() {
        if (percentView == null) return;
        percentView.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
    }

    public void showDisconnected() {
        showDisconnectHint();
    }

    /**
     * Dismissing only a visible dialog also triggers the reset in dismiss.
     */
    public void close() {
        if (isShowing()) dismiss();
    }

    /**
     * Shows the step of the running operation; mode is a string resource id.
     */
    public void setMode(int mode) {
        setHintResource(mode);
    }

    public void updatePhase(int phase) {
        setMode(phase);
    }

    /**
     * setProgress and setRange both forward to updateProgress.
     */
    public void setProgress(int done, int total) {
        updateProgress(done, total);
    }

    public void setRange(int done, int total) {
        updateProgress(done, total);
    }

    public void setHintText(String text) {
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void updateProgress(int bytesSent, int totalBytes) {
        if (!paired) {
            // Showing first runs onCreate, so the views exist before they are changed.
            if (!isShowing()) show();
            titleView.setText(R.string.tap_device_title_paired);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.veldadexGreen));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            percentView.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            cancelButton.setVisibility(View.INVISIBLE);
            paired = true;
        }
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum.
        progressBar.setMax(totalBytes);
        progressBar.setProgress(bytesSent);

        // Integer division, so 150 of 600 bytes shows 25 %; totalBytes must be non-zero.
        int percent = bytesSent * 100 / totalBytes;
        percentView.setText(String.format(Locale.US, "%d %%", percent));
    }
}
