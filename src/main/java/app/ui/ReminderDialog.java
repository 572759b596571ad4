/*
 * Offers a firmware update in a dialog that the user can suppress permanently. The preference key
 * is shown in the available-version field and also names a boolean flag in the activity's private
 * preferences. show displays the dialog only while that flag is unset. The flag is set only when
 * the user cancels with the checkbox ticked.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.binding.FirmwareDialogBinding;

import de.veldadex.nfcconfigurator.R;

import device.NfcDevice;

public class ReminderDialog extends AlertDialog {
    private final Activity activity;
    private final SharedPreferences preferences;
    private final String preferenceKey;
    DialogInterface.OnClickListener okListener;

    public ReminderDialog(Activity activity, String preferenceKey, DialogInterface.OnClickListener okListener) {
        super(activity, R.style.AppTheme_DialogStyle);
        this.activity = activity;
        this.preferenceKey = preferenceKey;
        this.okListener = okListener;
        // Activity.getPreferences uses a file named after the activity class, so the remembered
        // choice is kept per activity.
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    private void dismissAndRemember(CheckBox remember, DialogInterface dialog, int pos) {
        if (remember.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(preferenceKey, true);
            editor.apply();
        }
        dismiss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        FirmwareDialogBinding bindings = FirmwareDialogBinding.inflate(getLayoutInflater());

        LinearLayout root = bindings.getRoot();
        CheckBox remember = bindings.dialogCheckbox;
        TextView availableUp = bindings.availableUp;
        TextView currentUp = bindings.currentUp;

        availableUp.setText(this.preferenceKey);
        // The current version is NfcDevice.firmwareVersion joined with dots, e.g. parts 1, 4, 2
        // give "1.4.2".
        currentUp.setText(NfcDevice.firmwareVersion.join("."));

        setView(root);

        // The update button only runs okListener and never saves the preference, so the reminder
        // can appear again on the next show.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.update_fw), okListener);
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.mCancel),
                (dialog, pos) -> dismissAndRemember(remember, dialog, pos));
        super.onCreate(savedInstanceState);

    }

    @Override
    public void show() {
        // A missing key defaults to false, so the dialog is shown until the flag has been stored.
        if (!preferences.getBoolean(preferenceKey, false)) {
            super.show();
        }
    }
}
