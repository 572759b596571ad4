/*
 * Shows a device configuration split over tabbed fragments, reads it from the tag, and writes
 * edits back, loads it from files or saves it to one. onCreate builds one fragment per page for
 * currentSession, wires the pager, tabs and document launchers, and pushes READ, so the first
 * runSession reads the device. runSession acts on the top of actionStack: CLEAR, READ or WRITE. A
 * read result becomes the view model's selected operation, and a copy becomes its operation data.
 * That operation data is observed by updateWriteEnabled, which enables writing only when it
 * differs from the selected operation and every fragment is valid. With the clone item checked the
 * write button stays enabled for any valid data, and a finished write leaves WRITE on the stack.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import model.ConfigData;
import toast.ToastHelper;
import app.oms.DeviceRecord;
import app.ui.ConfigChooserDialog;
import app.ui.OperationViewModel;
import app.ui.UiUtils;
import app.ui.VibrationHelper;
import app.ui.binding.ConfigurationsBinding;
import config.BaseConfigFragment;
import contract.CreateDocumentContract;
import contract.OpenDocumentContract;
import device.EncryptedDevice;
import device.NfcDevice;
import device.RepeaterDevice;
import device.config.DeviceConfig2;
import nfc.Operation;
import nfc.TagListener;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.veldadex.nfcconfigurator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ConfigurationsActivity extends NfcActivity implements View.OnClickListener, BaseConfigFragment.ConfigListener {

    List<BaseConfigFragment> fragments;
    TabLayout tabLayout;
    private OperationViewModel viewModel;
    VibrationHelper vibrationHelper;
    MenuItem expertSettingItem, cloneItem;
    private ActivityResultLauncher<String[]> openDocumentLauncher;
    private ActivityResultLauncher<String> createDocumentLauncher;
    private ConfigurationsBinding binding;
    public Button writeButton;


    private void vibrateBriefly() {
        vibrationHelper.vibrate(400);
    }

    private void showWriteFailed() {
        ToastHelper.error(getApplicationContext(), R.string.write_failed, Toast.LENGTH_SHORT).show();
        busyDialog.showWaiting();
    }

    /**
     * For encrypted devices the device clock is estimated as the phone time minus the configured
     * offset. For example, an offset equal to the current phone time gives 1970, so the year is
     * below 2000 and the warning is shown.
     */
    private void showWriteSuccess() {
        showMessageOnUi(R.string.tag_written, false);
        if (currentSession instanceof EncryptedDevice) {
            DeviceConfig2 config = (DeviceConfig2) viewModel.getSelectedOperation();
            long deviceTime = System.currentTimeMillis() - config.getTimeSettings().getOffsetMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(deviceTime);
            if (calendar.get(Calendar.YEAR) < 2000) showFalseTimeWarning();

        }
    }


    /**
     * The DeviceInstall screen is started as a tag-discovered intent that carries this activity's
     * extras.
     */
    private void openDeviceInstall(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, DeviceInstall.class);
        intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtras(getIntent());
        startActivity(intent);

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    private void writeConfigFile(Uri fileUri) {


        // A null uri comes back when the user leaves the document picker without choosing a file,
        // and then nothing is written.
        if (fileUri == null) return;

        // Stream and descriptor are closed on every path, a failed write included.
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(fileUri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            // The whole backing array of the current operation data's buffer is written as the
            // file content.
            fileOutputStream.write(viewModel.getOperationData().getValue().toBuffer().array());
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.error(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
        }


    }


    private void readConfigFile(Uri uri) {


        if (uri == null) return;
        // Stream and descriptor are closed on every path, the early returns included.
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor())) {
            ConfigData config;
            // The file type is chosen by its size alone: DeviceConfig2.SIZE also needs the name
            // check below, DeviceRecord.totalLength is parsed as a record, and any other size is
            // rejected.
            int codeLength = fileInputStream.available();
            if (codeLength == DeviceConfig2.SIZE) {
                byte[] code = new byte[codeLength];
                fileInputStream.read(code);
                // the device name is stored at a fixed offset of the configuration image
                if (new String(Arrays.copyOfRange(code, 0x7e8, 0x7fa)).equals("SWAN 2 NB1-Gateway"))
                    config = DeviceConfig2.parse(ByteBuffer.wrap(code));
                else {
                    ToastHelper.error(this, getString(R.string.not_config_file), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (codeLength == DeviceRecord.totalLength) {
                byte[] code = new byte[codeLength];
                fileInputStream.read(code);

                config = DeviceRecord.fromBuffer(ByteBuffer.wrap(code));
            } else {
                ToastHelper.error(this, getString(R.string.not_config_file), Toast.LENGTH_LONG).show();
                return;
            }
            if (config != null) applyConfig(config);
            else
                ToastHelper.error(this, getString(R.string.not_config_file), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.error(this, getString(R.string.read_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Used for configurations chosen by the user, from a file or the chooser dialog. The object is
     * posted as it is, and the expert switch and view model follow its expert flag.
     */
    private void applyConfig(ConfigData config) {
        applyConfigToFragments(config);
        viewModel.postOperation(config);
        boolean isExpert = config.isExpertMode();
        expertSettingItem.setChecked(isExpert);
        viewModel.setExpertMode(isExpert);
    }


    private void showWaiting() {
        busyDialog.showWaiting();
    }


    /**
     * Each fragment has its config state switched off while the new values go in and switched on
     * again afterwards.
     */
    private void applyConfigToFragments(ConfigData deviceConfig) {
        for (BaseConfigFragment personalization : fragments) {
            personalization.applyConfigState(false);
            personalization.applyConfig(deviceConfig);
            personalization.applyConfigState(true);
        }
    }

    private void showConfigResetMessage() {
        ToastHelper.info(this, R.string.configReseted).show();
    }


    private void showFalseTimeWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.false_time_message);
        builder.setPositiveButton(R.string.correct_it, (dialog, which) -> openDeviceInstall(dialog, which));
        builder.setNegativeButton(R.string.mCancel, ConfigurationsActivity::dismissDialog);
        AlertDialog dialog = builder.create();
        dialog.show();


    }


    private void showReadFailed() {
        ToastHelper.error(getApplicationContext(), R.string.read_failed, Toast.LENGTH_SHORT).show();
        busyDialog.showWaiting();
    }

    private TabLayout createTabs(List<BaseConfigFragment> personalizationFragments) {

        TabLayout tabLayout = binding.tabs;
        for (BaseConfigFragment personalization : personalizationFragments) {

            tabLayout.addTab(tabLayout.newTab().setText(personalization.getTitleRes()));
        }
        return tabLayout;
    }

    /**
     * Points the document picker at the Documents folder of primary storage. It is called only on
     * Android Q and later, where these storage APIs are available.
     */
    private Uri getInitialUri() {
        StorageVolume volume = ((StorageManager) getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume();
        Intent intent = volume.createOpenDocumentTreeIntent();
        String startDir = "Documents";
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // turn the tree uri of the primary volume into a document uri of its Documents folder
        uri = Uri.parse(uri.toString().replace("/root/", "/document/") + "%3A" + startDir);
        return uri;
    }

    /**
     * Returns true if any file in the app's private files directory has the current device id in
     * its name. The load menu uses this to decide whether to offer the internal/external choice.
     */
    private boolean hasConfigFiles() {

        File[] configFileList = getFilesDir().listFiles();
        if (configFileList != null) {
            File[] configFiles = getFilesDir().listFiles();

            for (File file : configFiles) {
                if (file.getName().contains(NfcDevice.deviceId)) return true;
            }
        }
        return false;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void exitActivity(DialogInterface dialog, int which) {
        super.onBackPressed();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(fragments.get(position).getTitleRes());
    }

    /**
     * Item 0 is the internal list shown by ConfigChooserDialog, and any other item opens the
     * system document picker.
     */
    private void onLoadSourceChosen(DialogInterface dialog, int which) {
        if (which == 0)
            new ConfigChooserDialog(this, config -> applyConfig(config)).show();

        else {
            openDocumentLauncher.launch(new String[]{"application/octet-stream"});
        }
    }


    /**
     * In clone mode the success toast appears between two busy dialogs, so the screen goes
     * straight back to waiting for the next tag.
     */
    private void onWriteFinished() {
        dismissBusyDialogOnUi();
        ToastHelper.success(getApplicationContext(), R.string.written, Toast.LENGTH_SHORT).show();
        showBusyDialog();
    }

    /**
     * The copy is posted so the edited operation data is a separate object from the selected
     * operation that updateWriteEnabled compares against.
     */
    private void onConfigRead(ConfigData config) {
        applyConfigToFragments(config);
        viewModel.postOperation(config.copy());
    }

    private void updateCloneState(ConfigData config) {
        expertSettingItem.setChecked(config.isExpertMode());
        viewModel.setExpertMode(config.isExpertMode());
    }

    /**
     * Validity is the AND of all fragments' isConfigEnabled, so a single invalid tab disables
     * writing. Outside clone mode the data must also differ from what was read: just after a read
     * the two are equal, so the button stays off until an edit.
     */
    public void updateWriteEnabled(ConfigData config) {
        boolean isConfigValid = true;

        for (BaseConfigFragment fragment : fragments) isConfigValid &= fragment.isConfigEnabled();
        if (cloneItem.isChecked()) writeButton.setEnabled(isConfigValid);

        else {
            boolean configChanged = !Objects.equals(viewModel.getSelectedOperation(), config);
            writeButton.setEnabled(configChanged && isConfigValid);
        }
    }


    @Override
    protected void runSession() {
        super.runSession();
        // Without a connected session the activity only shows its waiting state, and the queued
        // action stays on the stack.
        if (session != null && session.isConnected()) {
                try {
                    ConfigData configData;
                    switch (actionStack.peek()) {
                        case CLEAR:
                            if (session.clearSettings()) {
                                if (!cloneItem.isChecked()) {
                                    showMessageOnUi(R.string.configReseted, false);
                                } else
                                    runOnUiThread(this::showConfigResetMessage);
                            } else
                                showMessageOnUi(R.string.configresetFailed, false);
                            // The stack is cleared whether the reset succeeded or not, so a failed
                            // reset is not retried on the next tag.
                            actionStack.clear();
                            break;
                        case READ:
                            // The listener moves progress and mode updates from the NFC thread to
                            // the busy dialog on the UI thread.
                            configData = session.readConfig(new TagListener() {
                                @Override
                                public void onStatus(String status) {
                                }

                                @Override
                                public void onRange(int start, int end) {
                                    runOnUiThread(() -> showRange(start, end));

                                    Log.i("config", "bytesTransferred: " + start + "of" + end);
                                }

                                @Override
                                public void onMode(int mode) {
                                    runOnUiThread(() -> showMode(mode));
                                }

                                private void showRange(int start, int end) {
                                    busyDialog.setProgress(start, end);
                                }

                                private void showMode(int mode) {
                                    busyDialog.setMode(mode);
                                }
                            });
                            // A successful read sets the selected operation before the UI copy is
                            // posted, so updateWriteEnabled compares against the new baseline.
                            if (configData != null) {
                                viewModel.setSelectedOperation(configData);
                                runOnUiThread(() -> onConfigRead(configData));
                                runOnUiThread(() -> updateCloneState(configData));

                                actionStack.clear();
                                break;
                            }
                            // A failed read returns with READ still on the stack and the busy
                            // dialog open, so the next tag tries the read again.
                            runOnUiThread(this::showReadFailed);
                            return;

                        case WRITE:
                            boolean isOk = session.writeConfig(viewModel.getOperationData().getValue(), new TagListener() {
                                @Override
                                public void onStatus(String status) {
                                }

                                @Override
                                public void onRange(int start, int end) {
                                    runOnUiThread(() -> showRange(start, end));
                                    Log.i("config", "bytesTransferred: " + start + "of" + end);

                                }

                                @Override
                                public void onMode(int mode) {
                                    runOnUiThread(() -> showMode(mode));
                                }

                                private void showRange(int start, int end) {
                                    busyDialog.setProgress(start, end);
                                }

                                private void showMode(int mode) {
                                    busyDialog.setMode(mode);
                                }
                            });
                            runOnUiThread(this::vibrateBriefly);
                            // A failed write likewise keeps WRITE queued for the next tag.
                            if (!isOk) {
                                runOnUiThread(this::showWriteFailed);
                                return;
                            }
                            // Outside clone mode one successful write ends the job. In clone mode
                            // WRITE stays queued, so each further tag is written the same data.
                            if (!cloneItem.isChecked()) {
                                runOnUiThread(this::showWriteSuccess);
                                actionStack.clear();
                                break;
                            }
                            runOnUiThread(this::onWriteFinished);
                            return;
                    }

                } catch (IOException | NfcTimeoutException e) {
                    handleException(e);
                    return;
                } catch (TagCommException e) {
                    handleException(e);
                }
                // Reached after a finished CLEAR, a successful read, a non-clone write or a
                // TagCommException. I/O and timeout errors return before it.
                dismissBusyDialogOnUi();
        } else runOnUiThread(this::showWaiting);
    }


            @Override
            public void onFragmentChanged (BaseConfigFragment fragment){
                // A fragment missing from the list gives index -1, for which getTabAt returns
                // null, so no icon is set.
                TabLayout.Tab tab = tabLayout.getTabAt(fragments.indexOf(fragment));
                if (tab != null) {
                    tab.setIcon(fragment.isConfigEnabled() ? null : ContextCompat.getDrawable(this, R.drawable.ic_baseline_error_24));
                }
            }

            @Override
            public void setConfigVisible ( boolean isValid){
                writeButton.setEnabled(isValid);
            }

            @Override
            public void onBackPressed () {
                // Unsaved changes are assumed while writing is enabled outside clone mode, and
                // leaving then needs confirmation.
                if (writeButton.isEnabled() && !cloneItem.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
                    builder.setTitle(getString(R.string.confirm_title));
                    builder.setMessage(getString(R.string.confirm_message));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.no), (dialog, which) -> cancelDialog(dialog, which));
                    builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> exitActivity(dialog, id));
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else super.onBackPressed();

            }


            @Override
            public void onClick (DialogInterface dialog,int which){
                // Cancelling the busy dialog drops queued actions. If nothing has been read yet
                // the screen closes, otherwise only the session is disconnected.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    actionStack.clear();
                    if (viewModel.getSelectedOperation() == null) super.onBackPressed();
                    else if (session != null) session.disconnect();
                    dialog.dismiss();
                }

            }

            @Override
            public void onClick (View v){
                int id = v.getId();
                if (id == writeButton.getId()) {
                    actionStack.push(Operation.WRITE);
                    nfcThread.handler.post(restartTask);
                }

                 else if (id == binding.cancel.getId()) onBackPressed();
                 }

            @Override
            protected void onCreate (Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                binding = ConfigurationsBinding.inflate(getLayoutInflater());
                setContentView(binding.getRoot());
                viewModel = new ViewModelProvider(this).get(OperationViewModel.class);
                viewModel.getOperationData().observe(this, this::updateWriteEnabled);
                writeButton = binding.write;


                ViewPager2 viewPager = binding.container;
                vibrationHelper = new VibrationHelper(this);
                binding.cancel.setOnClickListener(this);
                writeButton.setOnClickListener(this);
                // The fragment list depends on the device type of currentSession. Pager, tabs and
                // menus all index into this one list.
                fragments = BaseConfigFragment.createFragmentsFor(currentSession);
                viewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {

                    @Override
                    public Fragment createFragment(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getItemCount() {
                        return fragments.size();
                    }
                });
                tabLayout = createTabs(fragments);
                // Five or more pages make the tab strip scrollable, and up to four share the
                // width.
                tabLayout.setTabMode(fragments.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

                TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));

                tabLayoutMediator.attach();
                // The limit equals the page count, so no page is destroyed when the user swipes
                // away from it.
                viewPager.setOffscreenPageLimit(fragments.size());
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        UiUtils.hideKeyboard(getCurrentFocus(), getSystemService(Context.INPUT_METHOD_SERVICE));
                    }
                });

                if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                createDocumentLauncher = registerForActivityResult(new CreateDocumentContract() {
                    @Override
                    public Intent createIntent(Context context, String input) {
                        Intent intent = super.createIntent(context, input);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri());
                        return intent;
                    }
                }, this::writeConfigFile);

                openDocumentLauncher = registerForActivityResult(new OpenDocumentContract() {
                    @Override
                    public Intent createIntent(Context context, String[] input) {
                        Intent intent = super.createIntent(context, input);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri());
                        return intent;
                    }
                }, this::readConfigFile);


                // The initial read is only queued here, not posted. It runs once the first session
                // reaches runSession.
                actionStack.push(Operation.READ);
            }

            @Override
            public boolean onCreateOptionsMenu (Menu menu){
                getMenuInflater().inflate(R.menu.config_menu, menu);
                return true;
            }

            @Override
            protected void onDestroy () {
                super.onDestroy();
            }

            @Override
            public boolean onOptionsItemSelected (MenuItem item){
                int id = item.getItemId();

                if (id == R.id.save) {

                    // The suggested file name is the current device id with a .config suffix.
                    createDocumentLauncher.launch(NfcDevice.deviceId + ".config");
                } else if (id == R.id.load) {
                    if (!hasConfigFiles()) {
                        openDocumentLauncher.launch(new String[]{"application/octet-stream"});
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setItems(new CharSequence[]
                                {"Internal Configurations", " External Configurations"}, (dialog, which) -> onLoadSourceChosen(dialog, which));
                        builder.create().show();
                    }
                } else if (id == R.id.readAgain) {
                    actionStack.push(Operation.READ);
                    nfcThread.handler.post(restartTask);
                } else if (id == android.R.id.home) {
                    onBackPressed();
                } else if (id == R.id.reset_config_checkbox) {
                    actionStack.push(Operation.CLEAR);
                    nfcThread.handler.post(restartTask);

                } else if (id == R.id.clone) {
                    // Toggling clone mode changes the rule for the write button, so that rule is
                    // evaluated again at once.
                    item.setChecked(!item.isChecked());
                    updateWriteEnabled(viewModel.getOperationData().getValue());
                    return false;
                } else if (id == R.id.expert_setting) {
                    // The view model gets the new state, the opposite of the item's current check,
                    // before the item itself is toggled.
                    viewModel.setExpertMode(!item.isChecked());

                    item.setChecked(!item.isChecked());
                    return false;
                }
                return super.onOptionsItemSelected(item);


            }

            @Override
            public boolean onPrepareOptionsMenu (Menu menu){

                expertSettingItem = menu.findItem(R.id.expert_setting);
                // Expert settings stay unavailable for repeater sessions.
                if (currentSession instanceof RepeaterDevice) expertSettingItem.setEnabled(false);

                cloneItem = menu.findItem(R.id.clone);
                cloneItem.setChecked(cloneItem.isChecked());

                return true;
            }

            @Override
            protected boolean isSameTag (NfcDevice device){
                // In clone mode, queued actions other than READ accept a tag by comparing it with
                // currentSession via isSameDevice instead of the inherited check.
                if (cloneItem != null && cloneItem.isChecked()) {
                    if (actionStack.peek() == Operation.READ) return super.isSameTag(device);
                    return currentSession.isSameDevice(device);
                } else return super.isSameTag(device);
            }


}
