/*
 * Runs the start screen of the app: it shows one of three section fragments, waits for an NFC
 * session with a device and then launches other activities for the chosen menu actions. An
 * operation stack coordinates the steps. START is pushed at creation and for a new device,
 * runSession only acts while START is on top, and most menu steps clear the stack. Activities
 * started by performAction return through activityLauncher, and a "restart" result sets
 * restartPending, which onResume uses to go back to fragment 0. At creation the activity also asks
 * for a flexible app update. It watches the install progress and can send feedback by mail with an
 * exported log file.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import app.input.TokenCodec;
import app.ui.DeviceInfoDialog;
import app.ui.ReminderDialog;
import app.ui.VibrationHelper;
import app.ui.fragments.SectionFragment;
import toast.ToastHelper;
import app.input.InputDialog;
import device.NfcDevice;
import device.protocol.FirmwareInfo;
import nfc.NfcCommandTag;
import nfc.Operation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class MainActivity extends NfcActivity {

    private Toolbar toolbar;
    FrameLayout fragmentContainer;
    private Window window;
    /**
     * Built by SectionFragment.createSections in onCreate and used by index: 0 is shown at start
     * and for NEW_DEVICE, 1 for MAIN_MENU and after a session, 2 for DEVICE_MANAGMENT.
     */
    private List<SectionFragment> fragments;
    AppUpdateManager appUpdateManager;
    /** Registered by onUpdateAvailable, unregistered in onDestroy. */
    InstallStateUpdatedListener installListener;
    /**
     * Created once in onCreate, given the loading layout by performAction before another activity
     * is launched, and dismissed again in every onResume.
     */
    PopupWindow loadingPopup;
    /**
     * Must be registered in onCreate, because AndroidX only accepts registration before the
     * activity is started; its results go to onUpdateResult.
     */
    ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Set by onUpdateResult and cleared by onResume after it has reset the screen to fragment 0.
     */
    public boolean restartPending = false;

    /**
     * Posted by runSession when there is no usable session or START is not the top operation.
     */
    private void closeBusyDialog() {
        busyDialog.dismiss();
    }

    /**
     * Runs on the UI thread after a connected session. Clearing the stack removes START, so later
     * runSession calls close the busy dialog instead of repeating this path.
     */
    private void onDeviceConnected() {
        checkFirmwareUpdate();
        actionStack.clear();
        dismissBusyDialogOnUi();
    }

    private void setFragmentsEnabled(boolean enabled) {
        for (SectionFragment fragment : fragments) {
            fragment.setSelectedState(enabled);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void exitApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * CANCELED and FAILED each show a long toast. DOWNLOADED opens the install dialog and then
     * reaches the default return, so it shows no toast; every other status also returns without
     * one.
     */
    private void onUpdateStateChanged(InstallState state) {
        Toast toast;
        switch (state.installStatus()) {
            case InstallStatus.CANCELED:
                toast = ToastHelper.warning(getApplicationContext(), R.string.up_canceled, Toast.LENGTH_LONG);
                break;
            case InstallStatus.FAILED:
                toast = ToastHelper.error(getApplicationContext(), R.string.up_failed, Toast.LENGTH_LONG);
                break;
            case InstallStatus.DOWNLOADED:
                // the downloaded update is installed once the user confirms
                showUpdateDoneDialog();
            default:
                return;
        }
        toast.show();
    }

    /**
     * The install listener is registered only when an update is available and the flexible type is
     * allowed. Request code 15 is the value onActivityResult checks. If the flow cannot start, the
     * exception is only printed and the listener stays registered until onDestroy.
     */
    private void onUpdateAvailable(InstallStateUpdatedListener listener, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            appUpdateManager.registerListener(listener);
            try {
                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 15);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoadingPopup() {
        loadingPopup.dismiss();
    }

    /**
     * Positive button of showUpdateDoneDialog; tells the update manager to install the update that
     * has already been downloaded.
     */
    private void completeUpdate(DialogInterface dialog, int which) {
        appUpdateManager.completeUpdate();
    }

    /**
     * Called through applyThemeAsync with true for a connected session and false otherwise. Both
     * cases recolour the bars, switch to fragment 1 and vibrate; only the state passed to every
     * fragment differs.
     */
    private void applyMainTheme(boolean enabled) {
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.veldadexOrange));
        toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.veldadexBlue)));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        showFragment(1);
        setFragmentsEnabled(enabled);
        new VibrationHelper(getApplicationContext()).vibrate(300);
    }

    /**
     * The static flag is set before the launch so that FirmwareActivity sees it when it starts.
     * UPDATE_FIRMWARE has no case of its own in performAction, so it takes the default branch and
     * starts the activity that the enum names.
     */
    private void onFirmwareUpdateConfirmed(DialogInterface dialog, int which) {
        FirmwareActivity.loadIntegratedOnStart = true;
        performAction(MenuAction.UPDATE_FIRMWARE);
    }

    /**
     * Handles every result from activityLauncher, that is from each activity launched by
     * performAction. A result without data changes nothing. Only RESULT_OK together with a true
     * "restart" extra sets restartPending.
     */
    private void onUpdateResult(ActivityResult result) {
        Intent intent = result.getData();
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("restart", false) && result.getResultCode() == RESULT_OK) {
            restartPending = true;
        }
    }

    /**
     * Returns the written file in the app's private files directory, or null when running logcat,
     * reading or writing throws an IOException. MODE_PRIVATE replaces the content of any earlier
     * log_file.txt.
     */
    private File exportLogFile() {
        File logFile;
        FileOutputStream outputStream = null;
        try {
            // -d dumps the current buffer and exits, so the read loop ends. The filter keeps every
            // level of the AcmeNfcTag tag, under which the NFC classes log, and silences all other tags.
            Process process = Runtime.getRuntime().exec("logcat -d AcmeNfcTag:V *:S");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            // The dump is read; the reader and the process with its streams are released.
            bufferedReader.close();
            process.destroy();
            String filename = "log_file.txt";
            outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            // Writes the bytes in the platform default charset; the second getBytes call gives the
            // same length as the first.
            outputStream.write(stringBuilder.toString().getBytes(), 0, stringBuilder.toString().getBytes().length);
            outputStream.flush();
            outputStream.close();
            logFile = new File(getFilesDir(), filename);
        } catch (IOException e) {
            logFile = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logFile;
    }

    private void showUpdateDoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.up_done);
        builder.setPositiveButton(R.string.install, (dialog1, which) -> completeUpdate(dialog1, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showAboutDialog() {
        // Locale.US keeps the version number in ASCII digits on every device locale.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppTheme_DialogStyle);
        builder.setTitle(R.string.about_app);
        builder.setMessage(String.format(Locale.US, "Version Code:   %d\nVersion Name:  %s", 70, "2.5.1"));
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void applyThemeAsync(boolean enabled) {
        runOnUiThread(() -> applyMainTheme(enabled));
    }

    /**
     * Looks up the bundled firmware description for the connected article number in the assets. It
     * returns without a dialog when none is found, when it is invalid or when it cannot be parsed.
     * The reminder appears only if the device's packed version is strictly below the packed
     * bundled version, so equal versions show nothing. Confirming the reminder leads to
     * onFirmwareUpdateConfirmed.
     */
    private void checkFirmwareUpdate() {
        String json = FirmwareInfo.findFirmware(getAssets(), NfcDevice.articleNumber);
        if (json == null) {
            return;
        }

        FirmwareInfo info = new FirmwareInfo(json);
        if (info.isInvalid()) {
            return;
        }

        try {
            info.parse();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        boolean update = NfcDevice.firmwareVersion.packToInt() < new TokenCodec(info.getModel()).packToInt();
        if (!update) {
            return;
        }

        DialogInterface.OnClickListener onClick = (dialog, which) -> onFirmwareUpdateConfirmed(dialog, which);
        new ReminderDialog(this, info.getModel(), onClick).show();
    }

    @Override
    protected void runSession() {
        super.runSession();
        NfcCommandTag session;

        // The conditions are checked in order, and this.session is copied into the local only when
        // a session exists and START is on top. If any of the three checks fails, the busy dialog
        // is closed and nothing else happens.
        if (NfcActivity.currentSession == null || actionStack.peek() != Operation.START || (session = this.session) == null) {
            runOnUiThread(this::closeBusyDialog);
            return;
        }

        if (session.isConnected()) {
            applyThemeAsync(true);
            runOnUiThread(this::onDeviceConnected);
        } else {
            applyThemeAsync(false);
        }
    }

    /**
     * Must be called on the UI thread, since it switches fragments and shows dialogs and the
     * popup. NONE throws. The other named cases change the screen directly, and every remaining
     * action launches the activity that its enum value returns; the action is skipped when that
     * value is null.
     */
    public void performAction(MenuAction menuAction) {
        switch (menuAction) {
            case NONE:
                throw new IllegalStateException("Unexpected value: ");
            // Resets the device state and pushes START, so that the next runSession starts again
            // from a new session.
            case NEW_DEVICE:
                showFragment(0);
                actionStack.push(Operation.START);
                session = null;
                NfcDevice.resetStatics();
                NfcActivity.currentSession = null;
                break;
            case MAIN_MENU:
                showFragment(1);
                actionStack.clear();
                break;
            case DEVICE_MANAGMENT:
                showFragment(2);
                actionStack.clear();
                break;
            case DEVICE_INFORMATION:
                new DeviceInfoDialog(this).show();
                break;
            case EXIT:
                onBackPressed();
                break;

            default:
                Class<?> activity = menuAction.getActivity();
                if (activity == null) {
                    break;
                }

                View content = getLayoutInflater().inflate(R.layout.loading_dialog, null);
                loadingPopup.setContentView(content);
                loadingPopup.setOutsideTouchable(false);
                // Covers the fragment area until onResume dismisses the popup after the launched
                // activity returns.
                loadingPopup.showAtLocation(fragmentContainer, Gravity.CENTER, 0, 0);

                Intent intent = new Intent(this, activity);
                intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
                // The enum ordinal is passed on, so reordering MenuAction changes the values the
                // launched activities receive.
                intent.putExtra("requestCode", menuAction.ordinal());
                // Copies the extras of the intent that started this activity into the new one.
                intent.putExtras(getIntent());
                activityLauncher.launch(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15) {
            if (resultCode != Activity.RESULT_OK) {
                ToastHelper.error(this, R.string.up_failed, Toast.LENGTH_LONG).show();
            } else {
                ToastHelper.success(this, R.string.up_started, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When fragments.get(2).isVisible() holds, back returns to the main menu. Otherwise the user is
        // asked to confirm leaving the app.
        if (fragments.get(2).isVisible()) {
            showFragment(1);
            actionStack.clear();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exit));
            builder.setMessage(getString(R.string.exit_message));
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.veldadex_colored));
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dismissDialog(dialog, which));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> exitApp(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog instanceof InputDialog) {
            NfcCommandTag.rawData = null;
        }

        if (!fragments.get(0).isVisible()) {
            actionStack.clear();
        }

        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.tool_bar);
        fragmentContainer = findViewById(R.id.fragment_place);
        window = getWindow();
        loadingPopup = new PopupWindow(this);

        setSupportActionBar(toolbar);
        fragments = SectionFragment.createSections();
        showFragment(0);
        actionStack.push(Operation.START);

        //noinspection ConstantConditions
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // The listener is kept in a field so that onDestroy can unregister the same instance that
        // onUpdateAvailable registered.
        installListener = state -> onUpdateStateChanged(state);

        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateAvailable(installListener, info));

        ToastHelper.Settings.getInstance()
                .setEnabled(false)
                .apply();

        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onUpdateResult(result));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Static device state and the session are cleared so that a new launch starts without a
     * connected device. The install listener no longer holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUpdateManager.unregisterListener(installListener);
        NfcDevice.resetStatics();
        currentSession = null;

        // The NFC thread is quit only when it is still running.
        if (nfcThread.isAlive()) {
            nfcThread.quit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feedBack:
                sendFeedback();
                return true;

            case R.id.about:
                showAboutDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(this::dismissLoadingPopup);

        if (restartPending) {
            showFragment(0);
            actionStack.push(Operation.START);
            NfcActivity.currentSession = null;
            NfcCommandTag.rawData = null;
            restartPending = false;
        }
    }

    /**
     * The mail text lists the Android build fields and the app version. Getting the log file URI
     * needs a FileProvider declared with the authority of the package name plus ".provider";
     * getUriForFile throws otherwise. If no app can handle the chooser, an error toast is shown.
     */
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "NFC configurator Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "" +
                "Android Version: " + Build.VERSION.RELEASE + "\n" +
                "Manufacurer: " + Build.MANUFACTURER + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "Brand: " + Build.BRAND + "\n" +
                "Display: " + Build.DISPLAY + "\n" +
                "Product: " + Build.PRODUCT + "\n" +
                "Incremental: " + Build.VERSION.INCREMENTAL + "\n" +
                "Version Name: 2.5.1\n" +
                "Version Code: 70");

        try {
            File logFile = exportLogFile();
            // A log that could not be exported is left out; the mail still carries the device text.
            if (logFile != null) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", logFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivity(Intent.createChooser(intent, "Send Feedback"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.error(MainActivity.this, R.string.feedback_failed).show();
        }
    }

    /**
     * Index 2 slides in and out, and the other indices fade. A position outside the list throws
     * from List.get. The toolbar title is taken from the chosen fragment. The transaction is only
     * scheduled by commit and is not run at once.
     */
    public void showFragment(int pos) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int enterAnim;
        int exitAnim;

        if (pos == 2) {
            enterAnim = android.R.anim.slide_in_left;
            exitAnim = android.R.anim.slide_out_right;
        } else {
            enterAnim = android.R.anim.fade_in;
            exitAnim = android.R.anim.fade_out;
        }

        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(R.id.fragment_place, fragments.get(pos))
                .commit();
        setTitle(fragments.get(pos).getTitleResId());
    }
}
