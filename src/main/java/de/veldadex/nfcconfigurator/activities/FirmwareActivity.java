/*
 * Lets the user pick a firmware image for the connected NFC device from one of three sources,
 * check it, and write it to the device, either to take effect at once or after a chosen delay. The
 * bundled asset, the newest file in the Firebase Storage folder for the device's article number,
 * or a JSON file picked by the user is read as a string and run through parseFirmwareJson. That
 * method checks size, format, article number and version against the static NfcDevice state, then
 * stores the image and shows its version and changelog. Pressing write pushes Operation.WRITE onto
 * the inherited action stack and posts the restart task; runSession then streams the image through
 * the session and reports progress to the busy dialog through runOnUiThread.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;

import app.ui.binding.FirmwareBinding;
import contract.OpenDocumentContract;
import de.veldadex.nfcconfigurator.R;
import device.NfcDevice;
import app.input.TokenCodec;
import nfc.Operation;
import nfc.TagListener;
import device.protocol.FirmwareInfo;
import toast.ToastHelper;
import app.ui.DateTimePickerFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareActivity extends NfcActivity {
    /**
     * Read and reset in onCreate, so setting it before starting this activity loads the bundled
     * image once.
     */
    public static boolean loadIntegratedOnStart = false;

    /**
     * The image that the write button sends; set only after parseFirmwareJson accepts a file, or
     * after the user confirms a same-version or older image.
     */
    private FirmwareInfo firmwareImage;
    /**
     * Points at firmware/<articleNumber> in Firebase Storage; listed by the online source and used
     * to fetch the chosen file by name.
     */
    private StorageReference firmwareRef;
    /**
     * Null until onPrepareOptionsMenu runs, which parseFirmwareJson treats as downgrade not
     * allowed.
     */
    private MenuItem allowDowngradeItem;
    private Spinner sourceSpinner;
    private Button checkButton, writeButton;
    private ProgressBar progressBar;
    private RadioButton nowRadio;
    private TextView scheduleTimeView, selectedSourceView, versionView;
    private LinearLayout changelogLayout;
    private ConstraintLayout infoLayout;
    /**
     * Seconds from now until the device should switch to the new image; 0 means right after the
     * transfer.
     */
    private int scheduleDelay;
    /**
     * Registered in onCreate; the chosen URI arrives in onFileChosen.
     */
    ActivityResultLauncher<String[]> filePicker;

    /**
     * Selecting the immediate option hides the scheduled time and resets the delay to zero.
     */
    private void onNowChecked(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            scheduleTimeView.setVisibility(View.GONE);
            setScheduleDelay(0);
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Positive button of the downgrade warning; the menu check mark is only flipped once the user
     * confirms.
     */
    private static void toggleDowngradeItem(MenuItem allowDowngradeItem, DialogInterface dialog, int i) {
        allowDowngradeItem.setChecked(!allowDowngradeItem.isChecked());
    }

    /**
     * The downloaded bytes are turned into text with the platform default charset and go through
     * the same checks as the other sources.
     */
    private void onFirmwareDownloaded(byte[] bytes) {
        parseFirmwareJson(new String(bytes));
    }

    /**
     * The newest name is picked from the listing. Its version comes from the second
     * underscore-separated segment with its first character dropped and dashes turned into dots,
     * so a segment "v1-2-3" gives "1.2.3". The file is downloaded only when that version packs to
     * a larger int than the device's.
     */
    private void onFirmwareListed(ListResult fileList) {
        String firmwareName = findLatestFirmwareName(fileList);
        final TokenCodec fwVersion = new TokenCodec(firmwareName.split("_")[1].substring(1)
                .replace("-", "."));
        // getBytes fails for files over 524288 bytes (512 KiB), the same limit parseFirmwareJson
        // and isValidFirmwareFile apply.
        if (NfcDevice.firmwareVersion.packToInt() < fwVersion.packToInt())
            firmwareRef.child(firmwareName).getBytes(524288L).addOnSuccessListener(this::onFirmwareDownloaded);
        else
            ToastHelper.info(this, R.string.up_2_date).show();
        // The check button and spinner are swapped back whether or not a download was started.
        checkButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A StorageException with ERROR_RETRY_LIMIT_EXCEEDED is reported as no internet and any other
     * failure as a download error; the retry time set in onCreate bounds how long that takes.
     */
    private void showDownloadError(Exception exception) {
        ToastHelper.error(this,
                exception instanceof StorageException && ((StorageException) exception).getErrorCode() == StorageException.ERROR_RETRY_LIMIT_EXCEEDED ?
                        R.string.no_internet : R.string.download_error)
                .show();
        checkButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void acceptFirmware(FirmwareInfo fwImage, DialogInterface dialog, int which) {
        setFirmwareImage(fwImage);
        showFirmwareInfo();
    }

    private static void cancelFirmwareDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onConnectionLost() {
        busyDialog.showDisconnected();
    }

    private void startWriteProgress() {
        busyDialog.setProgress(25, 100);
    }

    /**
     * The selection is the spinner position: 0 is the bundled asset, 1 the online listing, 2 the
     * document picker.
     */
    private void performSourceAction(int selection) {
        switch (selection) {
            case 0:
                String integratedImage = FirmwareInfo.findFirmware(getAssets(),
                        NfcDevice.articleNumber);
                // A null result means no bundled image exists for this article number.
                if (integratedImage == null) {
                    ToastHelper.normal(this,
                            getString(R.string.integrated_fw_not_available)).show();
                } else
                    parseFirmwareJson(integratedImage);
                break;
            case 1:
                // The button is hidden while the listing runs so it cannot start a second request;
                // onFirmwareListed or showDownloadError brings it back.
                checkButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                firmwareRef.listAll()
                        .addOnSuccessListener(this::onFirmwareListed)
                        .addOnFailureListener(this, this::showDownloadError);
                break;
            case 2:
                filePicker.launch(new String[]{"application/json", "application/octet-stream"});
                break;
        }
    }

    /**
     * Parses a firmware image from json encapsulated file
     *
     * @param jsonData image file as String
     */
    private void parseFirmwareJson(String jsonData) {
        // Rejects anything over 524288 characters before JSON parsing.
        if (jsonData.length() > 524288) {
            ToastHelper.error(this, R.string.not_image).show();
            return;
        }
        try {
            // isInvalid is checked before parse, and the name and version getters are read only
            // after parse.
            FirmwareInfo fwImage = new FirmwareInfo(new JSONObject(jsonData));
            if (fwImage.isInvalid()) {
                ToastHelper.error(this, R.string.not_image).show();
                return;
            }
            fwImage.parse();
            // The image's name must equal the device's article number; Objects.equals also covers
            // a null on either side.
            if (!Objects.equals(fwImage.getName(), NfcDevice.articleNumber)) {
                ToastHelper.warning(this, getString(R.string.incompatible_fw)).show();
                return;
            }
            // The device must already run at least the image's minimum firmware version, compared
            // as packed ints.
            if (NfcDevice.firmwareVersion.packToInt() < new TokenCodec(fwImage.getMinFirmware()).packToInt()) {
                ToastHelper.error(this, R.string.old_device).show();
                return;
            }
            final TokenCodec newVersion = new TokenCodec(fwImage.getModel());
            // An equal or older image is offered only when the downgrade menu item is checked
            // (while onCreate runs the menu is not prepared yet, so it counts as unchecked).
            // Equal versions get the reset wording, older ones the downgrade wording. Without the
            // option, the user is only told the device is up to date.
            if (NfcDevice.firmwareVersion.packToInt() >= newVersion.packToInt()) {
                if (allowDowngradeItem != null && allowDowngradeItem.isChecked()) {
                    AlertDialog.Builder firmwareDialog = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
                    if (NfcDevice.firmwareVersion.packToInt() == newVersion.packToInt()) {
                        firmwareDialog.setTitle(R.string.reset);
                        firmwareDialog.setMessage(R.string.warning_same_fw);
                    } else {
                        firmwareDialog.setTitle(R.string.downgrade);
                        firmwareDialog.setMessage(R.string.warning_old_fw);
                    }
                    // Accepting stores the image and shows its details exactly as for a newer
                    // image; cancelling leaves any earlier image in place.
                    firmwareDialog.setPositiveButton(R.string.accept, (dialog, which) -> acceptFirmware(fwImage, dialog, which));
                    firmwareDialog.setNegativeButton(R.string.mCancel, (dialog, which) -> cancelFirmwareDialog(dialog, which));
                    firmwareDialog.create().show();
                } else
                    ToastHelper.success(this, getString(R.string.up_2_date)).show();
            } else {
                // Newer versions are taken without asking.
                ToastHelper.success(this, getString(R.string.fw_found)).show();
                setFirmwareImage(fwImage);
                showFirmwareInfo();
            }
        } catch (JSONException e) {
            // A malformed JSON text or a missing field ends here with an error toast, and the
            // image held before stays selected.
            e.printStackTrace();
            ToastHelper.error(this, R.string.error_in_Image).show();
        }
    }

    /**
     * Add changelog section. features and bugfixes
     *
     * @param section JSONArray of features or bugfixes
     */
    private void addChangelogSection(String title, JSONArray section) throws JSONException {
        // Adds a coloured heading, then one horizontal row per array entry holding a "-" label and
        // the entry text, all appended to the changelog layout.
        TextView sectionView = new TextView(this);
        sectionView.setText(title);
        sectionView.setTextColor(ContextCompat.getColor(this, R.color.veldadexBlue));
        changelogLayout.addView(sectionView);
        for (int i = 0; i < section.length(); i++) {
            //add line by line with bullet points
            LinearLayout lineLayout = new LinearLayout(this);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView bulletPoint = new TextView(this);
            bulletPoint.setText("-");
            TextView messageText = new TextView(this);
            messageText.setText(section.getString(i));
            lineLayout.addView(bulletPoint);
            lineLayout.addView(messageText);
            changelogLayout.addView(lineLayout);
        }
    }

    /**
     * Fills the info panel from the current image and enables writing. The source label is the
     * spinner's current text, so it reflects the spinner position at the moment of the call.
     */
    private void showFirmwareInfo() {
        selectedSourceView.setText(sourceSpinner.getSelectedItem().toString());
        writeButton.setEnabled(true);
        infoLayout.setVisibility(View.VISIBLE);
        versionView.setText(getFirmwareImage().getModel());
        // Old rows are removed first so that checking again does not stack a second changelog.
        changelogLayout.removeAllViews();
        try {
            // Either section may be absent and is then skipped; a JSONException part way through
            // keeps the rows already added.
            if (getFirmwareImage().getFeatures() != null)
                addChangelogSection(getString(R.string.features), getFirmwareImage().getFeatures());
            if (getFirmwareImage().getBugfixes() != null)
                addChangelogSection(getString(R.string.bug_fix), getFirmwareImage().getBugfixes());
        } catch (JSONException ignored)
        {
        }
    }

    /**
     * Shows a non-cancelable date and time picker, so the dialog closes only through a selection
     * or its own cancel path.
     */
    private void showScheduleDialog() {
        DateTimePickerFragment scheduler = new DateTimePickerFragment(this, 1,
                new DateTimePickerFragment.DateTimeSelectionListener() {
                    @Override
                    public void onDateTimeSelected(Calendar dateTime) {
                        // Whole seconds between the chosen time and now, truncated; a time 90
                        // minutes ahead gives 5400, and a time in the past gives zero or a
                        // negative value.
                        int relativeDelay = (int) ((dateTime.getTimeInMillis() - System.currentTimeMillis()) / 1000);
                        setScheduleDelay(relativeDelay);
                        scheduleTimeView.setVisibility(View.VISIBLE);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        scheduleTimeView.setText(formatter.format(dateTime.getTime()));
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling falls back to immediate activation; checking the now radio
                        // also fires onNowChecked, which hides the time text.
                        setScheduleDelay(0);
                        nowRadio.setChecked(true);
                    }
                });
        scheduler.setCancelable(false);
        scheduler.show(getSupportFragmentManager(), null);
    }

    /**
     * Sorts the listed items ascending by packed version and returns the name of the last, the
     * highest one.
     */
    private String findLatestFirmwareName(ListResult fileList) {
        Collections.sort(fileList.getItems(), FirmwareActivity::compareFirmwareVersions);
        StorageReference latest = fileList.getItems().get(fileList.getItems().size() - 1);
        return latest.getName();
    }

    /**
     * Accepts a picked document only if its display name's second dot-separated part is "json" and
     * its size is between 1 and 524288 bytes. "fw.json" passes, "fw.v2.json" fails because the
     * second part is "v2", and a name with no dot throws, which is caught and gives false.
     */
    private boolean isValidFirmwareFile(Uri uri) {
        long fileSize = -1;
        String fileName;
        boolean isJson;
        final ContentResolver resolver = getContentResolver();
        if (resolver == null)
            return false;
        Cursor cursor = getContentResolver().query(uri, null,
                null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row is read; a failure reading size or name is caught below.
            cursor.moveToFirst();
            try {
                fileSize = cursor.getLong(sizeIndex);
                fileName = cursor.getString(nameIndex);
                isJson = fileName.split("\\.")[1].equals("json");
            } catch (Exception e)
            {
                // Every exit path closes the cursor before returning.
                e.printStackTrace();
                cursor.close();
                return false;
            }
            if (!isJson) {
                cursor.close();
                return false;
            }
            cursor.close();
            return fileSize != 0 && fileSize <= 524288L;
        }
        return false;
    }

    /**
     * Orders two storage items by the version parsed from their names with the same rule as
     * onFirmwareListed, comparing the packed ints.
     */
    private static int compareFirmwareVersions(StorageReference firmwareA, StorageReference firmwareB) {
        final TokenCodec aVersion = new TokenCodec(firmwareA.getName()
                .split("_")[1].substring(1).replace("-", "."));
        final TokenCodec bVersion = new TokenCodec(firmwareB.getName()
                .split("_")[1].substring(1).replace("-", "."));
        return Integer.compare(aVersion.packToInt(), bVersion.packToInt());
    }

    /**
     * Writing needs a stored image with image bytes. The operation goes on the action stack first,
     * because runSession reads its top when the posted restart task leads to a session.
     */
    private void onWriteClicked(View view) {
        if (getFirmwareImage() == null || getFirmwareImage().getImage() == null)
            ToastHelper.error(this, R.string.pick_image).show();
        else {
            actionStack.push(Operation.WRITE);
            nfcThread.handler.post(restartTask);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCheckClicked(View view) {
        performSourceAction(sourceSpinner.getSelectedItemPosition());
    }

    private void onScheduleChecked(CompoundButton compoundButton, boolean checked) {
        if (checked)
            showScheduleDialog();
    }

    public void setScheduleDelay(int delay) {
        this.scheduleDelay = delay;
    }

    public void setFirmwareImage(FirmwareInfo firmwareImage) {
        this.firmwareImage = firmwareImage;
    }

    /**
     * Runs the pending operation once the base class has set up the session; with no connected
     * session the busy dialog shows the disconnected state and nothing is written.
     */
    @Override
    protected void runSession() {
        super.runSession();
        if (session == null || !session.isConnected()) {
            runOnUiThread(this::onConnectionLost);
            return;
        }

        try {
            if (actionStack.peek() == Operation.WRITE) {
                // The full image length is captured so that the listener can place the transfer's
                // own byte counts on a fixed scale.
                final int length = getFirmwareImage().getImage().length;
                // The busy dialog is set to 25 of 100 before any bytes are sent.
                runOnUiThread(this::startWriteProgress);
                // Write/send image to device
                if (session.updateFirmware(getFirmwareImage(),
                        getScheduleDelay(),
                        new TagListener() {
                            @Override
                            public void onStatus(String text) {
                                runOnUiThread(() -> showMessage(text));
                            }

                            @Override
                            public void onRange(int position, int total) {
                                // Updates are posted to the UI thread because the busy dialog is a
                                // view.
                                runOnUiThread(() -> updateProgress(position, length, total));
                                Log.i("config", "bytesTransferred: " + position + "of" + total);
                            }

                            @Override
                            public void onMode(int mode) {
                                runOnUiThread(() -> updateMode(mode));
                            }

                            // Shifts the position by the image length minus the transfer total and
                            // uses length + 1 as the maximum. With a 1000-byte image and a total
                            // of 1000, position 500 shows 500 of 1001. With a total of 400,
                            // position 0 already shows 600 of 1001.
                            private void updateProgress(int bytesTransferred, int max, int firmwareSize) {
                                busyDialog.setProgress(bytesTransferred + max - firmwareSize,
                                        max + 1);
                            }

                            private void showMessage(String text) {
                                ToastHelper.normal(FirmwareActivity.this, text).show();
                            }

                            private void updateMode(int mode) {
                                busyDialog.setMode(mode);
                            }
                        }))
                    showMessageOnUi(R.string.transferred, getScheduleDelay() == 0);
                // The stack is cleared after any completed call, whether updateFirmware returned
                // true or false, so the write is not repeated on the next session.
                actionStack.clear();
            }
        } catch (Exception e) {
            // On an exception the method returns before dismissBusyDialogOnUi, leaving the dialog
            // state to handleException.
            handleException(e);
            e.printStackTrace();
            return;
        }
        dismissBusyDialogOnUi();
    }

    /**
     * The negative button of a dialog using this listener aborts: pending operations are dropped,
     * and a running transfer is stopped when there is a session.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear();
            if (session != null)
                session.stopTransfer();
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirmwareBinding binding = FirmwareBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        // The storage path depends on NfcDevice.articleNumber, which must already be set when this
        // activity is created.
        firmwareRef = FirebaseStorage.getInstance().getReference().child("firmware")
                .child(NfcDevice.articleNumber);
        // Caps Firebase Storage retries at five seconds, so an offline listing fails quickly into
        // showDownloadError.
        FirebaseStorage.getInstance().setMaxOperationRetryTimeMillis(java.util.concurrent.TimeUnit.SECONDS
                .toMillis(5));
        sourceSpinner = binding.sourceSpinner;
        checkButton = binding.checkoutButton;
        writeButton = binding.writeUpdate;
        Button abortButton = binding.cancelButton;
        progressBar = binding.progressBar;
        nowRadio = binding.activateNowRadioButton;
        RadioButton laterRadio = binding.activateLaterRadioButton;
        scheduleTimeView = binding.activateAfterText;
        infoLayout = binding.newVersionLayout;
        selectedSourceView = binding.sourceText;
        versionView = binding.newVersion;
        changelogLayout = binding.changeLogLayout;

        writeButton.setOnClickListener(view -> onWriteClicked(view));
        abortButton.setOnClickListener(view -> onBackClicked(view));
        checkButton.setOnClickListener(view -> onCheckClicked(view));

        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.fw_source));
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceAdapter);
        // Changing the source only resets the progress bar and the button label; the actual work
        // waits for a press of the check button.
        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selection, long id) {
                progressBar.setVisibility(View.INVISIBLE);
                // Position 2 is the file source, so its button opens the picker as "browse"; the
                // other sources "check".
                checkButton.setText(selection == 2 ? R.string.browse : R.string.check); // update button with file field
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        laterRadio.setOnCheckedChangeListener((compoundButton, checked) -> onScheduleChecked(compoundButton, checked));
        nowRadio.setOnCheckedChangeListener((compoundButton, checked) -> onNowChecked(compoundButton, checked));
        // The static flag is reset after one use, so the integrated image loads only on the first
        // start that requested it. It runs once the source spinner has its entries, which
        // showFirmwareInfo reads.
        if (loadIntegratedOnStart) {
            // Runs after the spinner adapter is set, because showFirmwareInfo reads the selected
            // item's text.
            performSourceAction(0);
            loadIntegratedOnStart = false;
        }
        // An intent carrying any "FW" extra also loads the bundled image, and the spinner is moved
        // to position 0 first so that the source label matches.
        if (getIntent().getStringExtra("FW") != null) // Start integrated firmware
        {
            sourceSpinner.setSelection(0);
            performSourceAction(0);
        }

        // Registered during onCreate, which AndroidX requires before the activity starts.
        filePicker = registerForActivityResult(new OpenDocumentContract() {
                    @Override
                    public Intent createIntent(Context context, String[] input) {
                        // The openable category restricts results to documents that can be
                        // streamed, and the extra asks the system picker to show device storage.
                        return super.createIntent(context, input)
                                .addCategory(Intent.CATEGORY_OPENABLE)
                                .setType("*/*")
                                .putExtra("android.content.extra.SHOW_ADVANCED", true);
                    }
                },
                this::onFileChosen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.firmware_menu, menu);
        return true;
    }

    /**
     * Turning the downgrade option on needs the user's confirmation in a dialog, while turning it
     * off happens at once. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            onBackPressed();
        else if (id == R.id.allow_downgrade) {
            if (!item.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
                builder.setTitle(R.string.downgrade);
                builder.setMessage(R.string.downgrade_message);
                builder.setPositiveButton(R.string.proceed, (dialog, i) ->
                        toggleDowngradeItem(item, dialog, i));
                builder.setNegativeButton(R.string.mCancel, (dialog, i) -> dismissDialog(dialog, i));
                builder.create().show();
            } else {
                item.setChecked(!item.isChecked());
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cached so that parseFirmwareJson can read the check state without a menu reference.
        allowDowngradeItem = menu.findItem(R.id.allow_downgrade);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads complete InputStream in String and appends a return after every line
     *
     * @param inputStream imageStream
     * @return Content of file
     */
    String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder(inputStream.available());
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append('\n');
        }
        return stringBuilder.toString();
    }

    /**
     * Seconds until activation that runSession passes to updateFirmware; 0 also selects the
     * immediate-activation variant of the completion message.
     */
    public int getScheduleDelay() {
        return scheduleDelay;
    }

    /**
     * Null until a firmware image has been accepted.
     */
    public FirmwareInfo getFirmwareImage() {
        return firmwareImage;
    }

    /**
     * A null URI ends here quietly, and so does a file that passes the checks but cannot be read,
     * since the IOException is only printed; a file that fails the name or size check gets the
     * not-an-image toast.
     */
    protected void onFileChosen(Uri data) {
        if (data == null)
            return;
        if (!isValidFirmwareFile(data)) {
            ToastHelper.error(this, R.string.not_image).show();
            return;
        }
        // try-with-resources closes the stream after reading, including when parsing fails.
        try (InputStream imageStream = getContentResolver()
                .openInputStream(data)) {
            parseFirmwareJson(readStream(imageStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
