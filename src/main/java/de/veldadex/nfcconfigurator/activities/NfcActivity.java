/*
 * Runs NFC sessions for the activities that extend it. Foreground dispatch sends each tag intent
 * back to the running activity. Work runs on one background thread, shared by name, through its
 * handler. `runSession` connects to the tapped device, checks that it matches the first device
 * seen (`currentSession`), and authenticates with the password bytes kept in
 * `NfcCommandTag.rawData`. It then carries out an abort if one is queued. `actionStack` holds the
 * pending operations, and `onResume` and the dialog callbacks post `restartTask` again while it is
 * not empty. Errors from the background thread go through `handleException`, which uses
 * `runOnUiThread` to show toasts or dialogs.
 */
package de.veldadex.nfcconfigurator.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import de.veldadex.nfcconfigurator.R;

import app.input.InputDialog;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import device.EncryptedDevice;
import device.NfcDevice;
import device.RepeaterDevice;

import app.ui.BusyStatusDialog;
import app.ui.NfcThread;
import app.ui.OperationBusyDialog;
import app.ui.OperationStack;
import app.ui.PairingProgressDialog;

import toast.ToastHelper;

import device.config.ActivityRecord;

import nfc.NfcCommandTag;
import nfc.Operation;

import exceptions.DeviceCapabilityException;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

/**
 * Base class for all Activities which use NFC.<br>
 * It sets up the NFC foreground dispatch and the {@link NfcThread} that
 * runs {@link NfcActivity#runSession()}, and handles errors and abort actions.<br>
 * When the activity resumes, it runs the pending operations again if
 * {@link NfcActivity#actionStack} is not empty, and pings encrypted devices
 * with {@link NfcActivity#pingTask}.
 */
public abstract class NfcActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * Static, so every activity sees it. The first `runSession` sets it, and `isSameTag` later
     * compares each new tap against it.
     */
    public static NfcDevice currentSession;
    /**
     * Pending operations. `START` is pushed after a password is entered and `ABORT` after the user
     * confirms an abort. `runSession` only looks at the top entry.
     */
    public final OperationStack actionStack = new OperationStack();
    protected NfcThread nfcThread;
    protected InputDialog passwordDialog;
    protected PairingProgressDialog busyDialog;
    protected OperationBusyDialog abortDialog;
    protected BusyStatusDialog tagInfoDialog;
    protected NfcDevice session;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private NfcAdapter nfcAdapter;
    private AlertDialog enableNfcDialog;
    /**
     * Posted to the NFC thread's handler to run the session again with the current intent.
     */
    protected final Runnable restartTask = this::runSession;
    // Pings the device periodically while it is in the NFC field
    protected final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            try {
                (session == null ? NfcDevice.fromIntent(getIntent()) : session).sendEmpty();
                Log.i("ping", "pinged " + getComponentName().getShortClassName());
            } catch (IOException | DeviceCapabilityException e) {
                Log.i("ping", "No Nfc field to bing " + getComponentName().getShortClassName());
                // Returning here skips the re-post below, so pinging stops once the device has
                // left the field.
                return;

            } catch (Exception e) {
                Log.i("ping", "pingFailed " + getComponentName().getShortClassName());
            }
            // Re-posts itself every 18000 ms (18 s) after a successful ping or any other
            // exception. `onPause` stops the loop by clearing the handler.
            nfcThread.handler.postDelayed(this, 18000);
        }
    };

    private void dismissBusyDialog() {
        if (busyDialog != null && busyDialog.isShowing()) busyDialog.dismiss();
    }

    private void showTimeoutError(Exception e) {
        ToastHelper.error(this, getString(R.string.timoutException) + e.getMessage(), Toast.LENGTH_LONG).show();
        dismissBusyDialogOnUi();
    }

    private void showUseVeldadexMessage() {
        ToastHelper.makeHint(this, R.string.use_veldadex, Toast.LENGTH_LONG).show();
    }

    private void showNotSupportedMessage() {
        ToastHelper.makeHint(this, R.string.notSupported, Toast.LENGTH_LONG).show();
    }

    /**
     * If the busy dialog is already up, a second I/O failure shows the disconnect hint instead of
     * showing the dialog again.
     */
    private void toggleBusyDialog() {
        if (busyDialog.isShowing())
            busyDialog.showDisconnectHint();
        else showBusyDialog();
    }

    private void showTagInfo(ActivityRecord current) {
        tagInfoDialog.updateStatus(current);
        tagInfoDialog.show();
    }

    private void showNotResponding() {
        // Needs `currentSession` to be set, which `runSession` does before any error can reach
        // here.
        ToastHelper.error(this, getString(currentSession.getNameResId()) + " is not responding", Toast.LENGTH_LONG).show();
    }

    /**
     * Puts `ABORT` on top of the stack and reruns the session, so the next `runSession` reaches
     * the abort branch.
     */
    private void onAbortConfirmed(DialogInterface dialogInterface, int i) {
        actionStack.push(Operation.ABORT);
        nfcThread.handler.post(restartTask);
    }

    private void setBusyProgress() {
        busyDialog.updateProgress(50, 100);
    }

    private void showSameDeviceMessage() {
        ToastHelper.makeNotice(getApplicationContext(), getString(R.string.same_device), Toast.LENGTH_LONG).show();
    }

    private void resetAndAskPassword() {
        dismissBusyDialogOnUi();
        if (!passwordDialog.isShowing()) passwordDialog.show();
        actionStack.clear();
    }

    private void showWrongPasswordMessage() {
        ToastHelper.makeNotice(getApplicationContext(), getString(R.string.wrong_pass), Toast.LENGTH_LONG).show();
    }

    private void showPasswordDialog() {
        if (!passwordDialog.isShowing()) passwordDialog.show();
        dismissBusyDialogOnUi();
    }

    /**
     * "Continue" pops the top operation and runs the session again with what remains.
     */
    private void onAbortDismissed(DialogInterface dialogInterface, int i) {
        actionStack.pop();
        dialogInterface.dismiss();
        nfcThread.handler.post(restartTask);
    }

    private void buildAbortDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
        dialogBuilder.setMessage(R.string.aborted);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string._continue, this::onAbortDismissed);
        dialogBuilder.setNegativeButton(getString(R.string.mCancel), this);
        dialogBuilder.create().show();
    }

    /**
     * Hands the `finish` flag back to the calling activity as the "restart" extra on a `RESULT_OK`
     * result.
     */
    private void finishWithRestart(boolean finish, DialogInterface dialog, int which) {
        Intent intent = getIntent();
        intent.putExtra("restart", finish);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showMessageDialog(int msgId, boolean finish) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
        dialogBuilder.setMessage(msgId);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> finishWithRestart(finish, dialog, which));
        dialogBuilder.create().show();
    }

    @SuppressLint("WrongConstant")
    private void setupNfcIntents() {
        // Null on devices without NFC. `checkNfcState` and the pause/resume code check for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (API 31) a PendingIntent must declare its mutability, and it has to
            // be mutable so the system can add the tag extras.
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // With `SINGLE_TOP`, a tag seen while this activity is in front arrives through
        // `onNewIntent` instead of starting a new instance.
        Intent nfc = new Intent(this, this.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, nfc, flags);
        IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilters = new IntentFilter[]{intentFilter};
    }

    private void checkNfcState() {
        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                // The dialog is built once and reused, so repeated resumes never stack several
                // copies.
                if (enableNfcDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.nfcDisabled));
                    builder.setMessage(getString(R.string.nfcDisabledMessage));
                    builder.setPositiveButton(getString(R.string.turnOn), this::openNfcSettings);
                    builder.setNegativeButton(getString(R.string.closeApp), this::closeApp);
                    builder.setCancelable(false); // This blocks the 'BACK' button
                    enableNfcDialog = builder.create();
                }
                if (!enableNfcDialog.isShowing()) enableNfcDialog.show();
            }
        } else {
            // No adapter means the hardware has no NFC. Pressing OK ends the process.
            new AlertDialog.Builder(this).setTitle(R.string.nfc_supported)
                    .setNeutralButton(R.string.ok, NfcActivity::exitProcess).show();
        }
    }

    private NfcThread findNfcThread() {
        // Looks among all live threads for one named "nfcThread", so activities reuse one NFC
        // worker. The cast assumes any thread with that name is an `NfcThread`.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("nfcThread"))
                return (NfcThread) t;
        return new NfcThread();
    }

    private void showErrorDialog(Exception e) {
        // Only one abort dialog at a time. The cast below requires e to be a TagCommException; its
        // payload is the busy frame, whose bytes 2-17 hold the record of the running operation.
        if (abortDialog == null || abortDialog.isShowing()) return;
        abortDialog.setOperation(ActivityRecord.fromBytes(java.util.Arrays.copyOfRange(((TagCommException) e).getPayload(), 2, 2 + ActivityRecord.RECORD_SIZE)));
        abortDialog.show();
    }

    private void openNfcSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    private void closeApp(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private static void exitProcess(DialogInterface dialogInterface, int i) {
        System.exit(0);
    }


    /**
     * Runs on the NFC thread. It returns early on a different device, a missing password or a
     * wrong password.
     */
    protected void runSession() {
        try {
            NfcDevice tag = NfcDevice.fromIntent(getIntent());
            runOnUiThread(this::setBusyProgress);
            // Remember the first device, used later for comparing devices.
            if (currentSession == null) {
                currentSession = tag;
                NfcDevice.loadDeviceInfo();
            }

            // A tap from a device other than the first one is refused, and no session is kept.
            if (!isSameTag(tag)) {
                runOnUiThread(this::showSameDeviceMessage);
                session = null;
                return;
            }
            this.session =tag;

            // Stays inactive until the password check below has passed.
            session.setActive(false);
            session.connect();
            session.readState();

            // Without password protection the session can be used right away
            if (!session.isPasswordProtected()) {
                session.setActive(true);
            } else if (NfcCommandTag.rawData == null) {
                runOnUiThread(this::resetAndAskPassword);
                return;
            } else if (!session.authenticate(NfcCommandTag.rawData)) {
                runOnUiThread(this::showWrongPasswordMessage);
                session = null;
                NfcCommandTag.rawData = null;
                runOnUiThread(this::showPasswordDialog);
                return;
            } else {
                // Device is authenticated
                session.setActive(true);

                // Drop the START marker when further operations are queued on top of it
                if (actionStack.size() > 1 && actionStack.peek() == Operation.START)
                    actionStack.pop();

            }

            // Checked for every device. Only an EncryptedDevice can abort; any other device reports
            // the abort as failed.
            if (actionStack.peek() == Operation.ABORT) {
                if (session instanceof EncryptedDevice && ((EncryptedDevice) session).abort()) showAbortDialog();
                else showMessageOnUi(R.string.abortingFailed, false);
            }
        } catch (Exception e) {
            // The session is marked inactive after any failure, so it is not treated as usable.
            handleException(e);
            if (session != null) session.setActive(false);
        }
    }

    protected void showAbortDialog() {
        runOnUiThread(this::buildAbortDialog);
    }

    protected void showMessageOnUi(int msgId, boolean finish) {
        runOnUiThread(() -> showMessageDialog(msgId, finish));
    }

    /**
     * Does nothing before `onCreate` has built the dialog, or while it is already visible.
     */
    public void showBusyDialog() {
        if (busyDialog != null && !busyDialog.isShowing()) busyDialog.show();
    }

    /**
     * The user tapped the "tap a device" hint: shows the waiting dialog.
     */
    public void onTapDeviceRequested() {
        showBusyDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        busyDialog = new PairingProgressDialog(this, true);
        // Confirming the abort dialog pushes `ABORT`. Its other button goes to this activity's
        // `onClick`.
        abortDialog = new OperationBusyDialog(this, null, this::onAbortConfirmed, this);
        tagInfoDialog = new BusyStatusDialog(this, null, this);
        passwordDialog = new InputDialog(this, R.style.AppTheme_DialogStyle, new InputDialog.Callback() {
            @Override
            public void onResult(byte[] data) {
                // The password is held in a static field, so later sessions and other activities
                // can reuse it. Pushing `START` and posting `restartTask` run the session again at
                // once.
                NfcCommandTag.rawData = data;
                actionStack.push(Operation.START);
                passwordDialog.dismiss();
                nfcThread.handler.post(restartTask);
            }

            @Override
            public void onCancel() {
                // Cancelling forgets the password, so the next protected tap asks again.
                NfcCommandTag.rawData = null;
            }
        });

        if (!(this instanceof MainActivity) && getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The thread is started only if it is not already running, so an existing thread is never
        // started twice.
        nfcThread = findNfcThread();
        if (!nfcThread.isAlive()) nfcThread.start();
        setupNfcIntents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launcher intent does not replace the stored one, so `getIntent()` keeps the last tag
        // intent that `NfcDevice.fromIntent` reads.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears every pending ping and restart on the shared handler, so nothing keeps talking to
        // the tag while the activity is paused.
        nfcThread.handler.removeCallbacksAndMessages(null);
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNfcState();
        // Will resume NFC dispatch
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        // Only encrypted devices are pinged.
        if (currentSession instanceof EncryptedDevice)
            nfcThread.handler.post(pingTask);
        // Resumes the operations that were still queued when the activity paused.
        if (!actionStack.isEmpty())
            nfcThread.handler.post(restartTask);
    }

    /**
     * To show the abort dialog from non-UI thread
     *
     * @param e the communication error of the operation
     */
    protected void showErrorOnUi(Exception e) {
        runOnUiThread(() -> showErrorDialog(e));
    }

    /**
     * To dismiss the busy dialog from non-UI thread
     */
    public void dismissBusyDialogOnUi() {
        runOnUiThread(this::dismissBusyDialog);
    }

    /**
     * Handles an error of an NFC session; called on the NFC thread.
     *
     * @param e the error that occurred
     */
    protected void handleException(Exception e) {
        e.printStackTrace();
        Runnable task;
        if (e instanceof IOException) {
            // An I/O error with no busy dialog or no pending operation is ignored.
            if (busyDialog == null || actionStack.empty()) return;
            runOnUiThread(this::toggleBusyDialog);
        } else if (e instanceof TagCommException) {
            // The device is busy with another operation, so the abort dialog is offered for it.
            if (((TagCommException) e).getType() == TagCommException.CommErrorType.I2C_BUSY) {
                showErrorOnUi(e);
            } else if (((TagCommException) e).getType() == TagCommException.CommErrorType.DEACTIVATED_SRAM) {
                if (currentSession instanceof EncryptedDevice) {
                    // The status screen handles this case itself. Returning here also leaves the
                    // busy dialog open.
                    if (this instanceof StatusActivity) return;
                    try {
                        ActivityRecord statusRecord = ((EncryptedDevice) session).readStatusRecord();
                        runOnUiThread(() -> showTagInfo(statusRecord));
                    } catch (IOException ioException) {
                        // A failed status read is handled like any other I/O error.
                        handleException(ioException);
                        return;
                    }
                } else if (currentSession instanceof RepeaterDevice) {
                    runOnUiThread(this::showNotResponding);
                }
            }
            // Reached for every `TagCommException` type except the two early returns above.
            dismissBusyDialogOnUi();
        } else if (e instanceof NfcTimeoutException) {
            runOnUiThread(() -> showTimeoutError(e));
        } else if (e instanceof DeviceCapabilityException) {
            switch (((DeviceCapabilityException) e).getReason()) {
                case NOT_WEP_DEVICE:
                    task = this::showUseVeldadexMessage;
                    break;
                case NOT_SUPPORTED:
                    task = this::showNotSupportedMessage;
                    break;
                // Other reasons show nothing.
                default:
                    return;
            }
            runOnUiThread(task);
        }
    }


    protected boolean isSameTag(NfcDevice tag) {
        // Relies on `NfcDevice.equals`. `currentSession` is non-null because `runSession` sets it
        // before calling this.
        return currentSession.equals(tag);
    }
}
