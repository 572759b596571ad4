/*
 * Puts a connected device into shipping mode over NFC. The write button pushes WRITE and posts
 * restartTask to the NFC thread's handler. runSession then calls enterShippingMode on the session
 * and posts a success message or a warning toast to the UI thread. After that the stack is
 * cleared, so a repeat needs another press.
 */
package de.veldadex.nfcconfigurator.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import de.veldadex.nfcconfigurator.R;

import app.ui.binding.ShippingBinding;
import device.EncryptedDevice;
import nfc.NfcCommandTag;
import nfc.Operation;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;
import toast.ToastHelper;

import java.io.IOException;

@SuppressLint("NonConstantResourceId")
public class ShippingActivity extends NfcActivity {

    Button writeButton;
    Button cancelButton;

    /**
     * Posted when enterShippingMode returns false.
     */
    private void showActivationFailed() {
        ToastHelper.warning(this, R.string.shipping_activated_failed, Toast.LENGTH_LONG).show();
    }

    private void showDisconnected() {
        busyDialog.dismiss();
    }

    private void showActivated() {
        showMessageOnUi(R.string.shipping_activated, false);
    }

    /**
     * A missing or unconnected session only closes the busy dialog. Without WRITE on top of the
     * stack no command is sent and the busy dialog is simply closed.
     */
    @Override
    protected void runSession() {
        super.runSession();

        NfcCommandTag session = this.session;
        if (session == null || !session.isConnected()) {
            runOnUiThread(this::showDisconnected);
            return;
        }

        Runnable method;
        try {
            if (actionStack.peek() == Operation.WRITE) {
                // The cast throws ClassCastException if the session is not an EncryptedDevice.
                EncryptedDevice encryptedDevice = (EncryptedDevice) this.session;

                if (encryptedDevice.enterShippingMode()) {
                    method = this::showActivated;
                } else {
                    method = this::showActivationFailed;
                }

                runOnUiThread(method);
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

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear();
            dialog.dismiss();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.write) {
            actionStack.push(Operation.WRITE);
            nfcThread.handler.post(restartTask);
        } else if (view.getId() == R.id.cancel) {
            onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShippingBinding binding = ShippingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        writeButton = binding.writeButton;
        cancelButton = binding.cancelButton;

        writeButton.setOnClickListener(this::onClick);
        cancelButton.setOnClickListener(this::onClick);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

}
