/*
 * Clears selected parts of a connected device's stored state over NFC. Each checkbox picks one
 * store (RSL, whitelist, settings, status flags), and the reset button is enabled while at least
 * one is checked. Pressing it queues WRITE and posts restartTask. runSession then runs the checked
 * clear calls in order and reports one combined result.
 */
package de.veldadex.nfcconfigurator.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import de.veldadex.nfcconfigurator.R;

import app.ui.binding.FactoryResetActivityBinding;
import toast.ToastHelper;

import device.EncryptedDevice;

import nfc.Operation;

import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import java.io.IOException;

public class FactoryReset extends NfcActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    CheckBox clearRslOption, clearWhitelistOption, resetConfigOption, clearStatusFlagsOption;
    Button resetButton, backButton;

    private void showDisconnected () {
        busyDialog.close ();
    }

    /**
     * The range starts at 50 so the bar shows the reset as already half done once the session is
     * connected.
     */
    private void showResetStarted () {
        busyDialog.setRange (50, 100);
        busyDialog.setMessage ("Factory reset started");
    }

    @Override
    protected void runSession () {
        super.runSession ();

        // With no connected session the busy dialog is closed and the queued WRITE stays on
        // actionStack.
        if (session == null || !session.isConnected ()) {
            runOnUiThread (this::showDisconnected);
            return;
        }

        runOnUiThread (this::showResetStarted);

        try {
            if (actionStack.peek () == Operation.WRITE) {

                // Starts true so that with no failures the combined result stays true.
                boolean result = true;

                if (clearRslOption.isChecked ()) {
                    // The compound &= always evaluates its right side, so every checked clear runs
                    // even after an earlier one failed. For example, a failed RSL clear and a
                    // successful whitelist clear give false, but the whitelist is still cleared.
                    result &= session.clearRsl ();
                }

                if (clearWhitelistOption.isChecked ()) {
                    result &= session.clearWhitelist ();
                }

                if (resetConfigOption.isChecked ()) {
                    result &= session.clearSettings ();
                }

                if (clearStatusFlagsOption.isChecked ()) {
                    result &= session.clearStatusFlags ();
                }

                if (result) {
                    // Success is reported through showMessageOnUi; false asks for no restart of
                    // the start screen.
                    showMessageOnUi (R.string.configReseted, false);
                } else {
                    ToastHelper.error (this, R.string.configresetFailed, Toast.LENGTH_LONG).show ();
                }

                // The queued action is dropped whether the reset succeeded or not, so a failed
                // reset is not retried on the next tap.
                actionStack.clear ();
            }
        } catch (IOException | NfcTimeoutException ioex) {
            handleException (ioex);
            return;
        } catch (TagCommException ex) {
            handleException (ex);
        }

        dismissBusyDialogOnUi ();
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        // Recomputed from all four boxes on every change, so the button is enabled exactly while
        // at least one box is checked.
        resetButton.setEnabled (clearRslOption.isChecked () ||
                clearWhitelistOption.isChecked () || clearStatusFlagsOption.isChecked () || resetConfigOption.isChecked ());
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        // Only the negative button does anything: it drops every queued action and dismisses the
        // dialog.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            actionStack.clear ();
            dialog.dismiss ();
        }
    }

    @Override
    public void onClick (View v) {

        if (v.getId () == resetButton.getId ()) {
            actionStack.push (Operation.WRITE);
            nfcThread.handler.post (restartTask);
        } else if (v.getId () == backButton.getId ()) {
            onBackPressed ();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        FactoryResetActivityBinding factoryResetActivityBinding = FactoryResetActivityBinding.inflate (getLayoutInflater ());
        setContentView(factoryResetActivityBinding.getRoot ());
        clearRslOption = factoryResetActivityBinding.clearRslCheckBox;
        clearWhitelistOption = factoryResetActivityBinding.clearWhitelistCheckBox;
        resetConfigOption = factoryResetActivityBinding.resetConfigCheckBox;
        clearStatusFlagsOption = factoryResetActivityBinding.clearStatusFlagsCheckBox;
        resetButton = factoryResetActivityBinding.writeButton;
        backButton = factoryResetActivityBinding.cancelButton;

        clearRslOption.setOnCheckedChangeListener (this);
        clearWhitelistOption.setOnCheckedChangeListener (this);
        resetConfigOption.setOnCheckedChangeListener (this);
        clearStatusFlagsOption.setOnCheckedChangeListener (this);
        resetButton.setOnClickListener (this);
        backButton.setOnClickListener (this);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        }

        // Every item counts as handled, so the superclass never sees it.
        return true;
    }
}
