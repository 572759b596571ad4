/*
 * Lets the user set, change or remove a device password over NFC. onCreate picks set or change
 * mode from whether NfcCommandTag.rawData holds a stored password, and hides the old-password
 * field when it holds none. The menu switch moves into remove mode only after a confirmation
 * dialog. onWriteClicked validates the input, pushes WRITE and posts restartTask to the NFC
 * thread. runSession then sends the new and current passwords, and showWriteResult keeps
 * NfcCommandTag.rawData in step with the result.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.input.TokenCodec;
import toast.ToastHelper;
import app.ui.UiUtils;
import app.ui.binding.ChangePassBinding;
import device.NfcDevice;
import device.RepeaterDevice;
import device.protocol.FrameType;
import nfc.NfcCommandTag;
import nfc.Operation;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import com.google.android.material.textfield.TextInputEditText;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChangePassActivity extends NfcActivity {

    private final TokenCodec requiredVersion = new TokenCodec("3.7.0");
    Pair<ParameterView, TextInputEditText> currentPassword, newPassword, confirmPassword;
    private PasswordMode passwordMode;
    MenuItem setDeviceOpenItem;
    private ChangePassBinding binding;


    /**
     * On an ack, NfcCommandTag.rawData gets the new password's bytes in the default charset, or
     * null after a removal, and onCreate and the menu read it later to choose the mode. A
     * command_error reply is reported as a wrong password.
     */
    private void showWriteResult(FrameType frameResult) {
        switch (frameResult) {
            case ack:
                switch (passwordMode) {
                    case set:
                        showMessageOnUi(R.string.password_set, false);
                        NfcCommandTag.rawData = binding.newPassword.getText().toString().getBytes();
                        break;
                    case change:
                        showMessageOnUi(R.string.password_changed, false);
                        NfcCommandTag.rawData = binding.newPassword.getText().toString().getBytes();
                        break;
                    case remove:
                        showMessageOnUi(R.string.password_removed, false);
                        NfcCommandTag.rawData = null;
                        break;
                }
                break;
            case command_error:
                ToastHelper.error(this, R.string.wrong_pass, Toast.LENGTH_LONG).show();
                break;
            default:
                ToastHelper.error(this, R.string.error_happened, Toast.LENGTH_LONG).show();
                break;
        }
    }


    @Override
    protected void runSession() {
        super.runSession();
        // With no connected session nothing is sent, and the waiting state is shown on the UI
        // thread instead.
        if (session != null && session.isConnected()) {
            try {
                // Only a WRITE on top of actionStack triggers a send. The stack is cleared after a
                // reply, so the next tag does not repeat the change.
                if (actionStack.peek() == Operation.WRITE) {
                    // In remove mode onWriteClicked has emptied both new-password fields, so an
                    // empty new password is sent here.
                    FrameType frameResult = session.changePassword(newPassword.second.getText().toString(), currentPassword.second.getText().toString());
                    runOnUiThread(() -> showWriteResult(frameResult));
                    actionStack.clear();
                }
            } catch (IOException | NfcTimeoutException e) {
                handleException(e);
                // The return skips dismissBusyDialogOnUi for I/O and timeout failures, while a
                // TagCommException falls through to the dismissal.
                return;
            } catch (TagCommException e) {
                handleException(e);
            }
            dismissBusyDialogOnUi();
        } else {
            runOnUiThread(this::showWaiting);
        }
    }

    private void showWaiting() {
        busyDialog.showWaiting();
    }

    public void onCancelClicked(View v) {
        super.onBackPressed();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling the busy dialog drops the pending WRITE so a later tag does not receive it.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear();
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChangePassBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        currentPassword = Pair.create(binding.oldPasswordLayout, binding.oldPassword);
        newPassword = Pair.create(binding.newPasswordLayout, binding.newPassword);
        confirmPassword = Pair.create(binding.reNewPasswordLayout, binding.retypeNewPassword);

        binding.oldPasswordLayout.setVisibility(NfcCommandTag.rawData == null ? View.GONE : View.VISIBLE);
        passwordMode = NfcCommandTag.rawData == null ? PasswordMode.set : PasswordMode.change;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_pass_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.set_device_open) {
            if (!item.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
                builder.setTitle(R.string.remove_pass_dialog_title);
                builder.setMessage(R.string.remove_pass_dialog_msg);
                builder.setPositiveButton(R.string.proceed, (dialog, which) -> confirmRemovePassword(item, dialog, which));

                builder.setNegativeButton(R.string.mCancel, ChangePassActivity::dismissDialog);
                AlertDialog dialog = builder.create();
                dialog.show();


            } else {
                item.setChecked(!item.isChecked());
                newPassword.first.setVisibility(View.VISIBLE);
                confirmPassword.first.setVisibility(View.VISIBLE);
                passwordMode = NfcCommandTag.rawData == null ? PasswordMode.set : PasswordMode.change;
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmRemovePassword(MenuItem item, DialogInterface dialog, int which) {
        item.setChecked(!item.isChecked());
        newPassword.first.setVisibility(View.GONE);
        confirmPassword.first.setVisibility(View.GONE);
        passwordMode = PasswordMode.remove;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setDeviceOpenItem = menu.findItem(R.id.set_device_open);
        // Removal is offered only for non-repeater sessions that already have a stored password,
        // and only when the packed firmware version is at least the packed value of
        // requiredVersion.
        setDeviceOpenItem.setEnabled(!(currentSession instanceof RepeaterDevice) && NfcCommandTag.rawData != null && NfcDevice.firmwareVersion.packToInt() >= requiredVersion.packToInt());
        return true;

    }


    public void onWriteClicked(View view) {

        List<Pair<ParameterView, TextInputEditText>> inputs = new ArrayList<>();
        inputs.add(newPassword);
        inputs.add(confirmPassword);
        // Hidden fields (remove mode) are emptied rather than validated. Two empty strings then
        // pass the equality check below.
        for (Pair<ParameterView, TextInputEditText> pair : inputs)
            if (pair.first.getVisibility() == View.VISIBLE) {
                if (!UiUtils.isLengthValid(pair.second.getText())) {
                    pair.second.setError(getString(R.string.passwordHint));
                    pair.second.requestFocus();
                    return;
                }
            } else
                pair.second.setText("");
        // For example, "abcd1234" against "abcd1243" fails here: the confirm field is cleared and
        // focused, and nothing is queued.
        if (!Objects.equals(newPassword.second.getText().toString(), confirmPassword.second.getText().toString())) {
            ToastHelper.warning(this, R.string.passwords_not_equal, Toast.LENGTH_LONG).show();
            confirmPassword.second.getText().clear();
            confirmPassword.second.requestFocus();
            return;
        }
        actionStack.push(Operation.WRITE);
        // The write itself runs on the NFC thread through restartTask, which ends in runSession.
        nfcThread.handler.post(restartTask);

    }

    enum PasswordMode {
        set,
        change,
        remove
    }


}
