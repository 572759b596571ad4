/*
 * Lets the user read the login credentials stored on an encrypted NFC device, edit them in a list
 * and write them back. Button clicks and menu items push a READ or WRITE Operation onto
 * actionStack and post restartTask to the NFC thread; runSession then peeks at the top action and
 * talks to the device. A successful read stores a copy of the list in currentCredentials and fills
 * the adapter. A data-set observer compares the adapter's list with that stored list, which both
 * enables the write button and decides whether leaving asks for confirmation.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.veldadex.nfcconfigurator.R;

import app.input.TokenCodec;
import app.ui.AccountListAdapter;
import app.ui.AddCredentialDialog;
import app.ui.binding.CredentialsActivityBinding;
import toast.ToastHelper;

import device.EncryptedDevice;
import device.NfcDevice;
import device.config.TagList;

import nfc.Operation;
import nfc.TagListener;

import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import java.io.IOException;
import java.util.ArrayList;

public class CredentialsActivity extends NfcActivity implements View.OnClickListener {

    /**
     * Minimum firmware for credential support; runSession compares its packToInt value with the
     * connected device's, so devices below it are rejected before any read or write.
     */
    private final TokenCodec requiredVersion = new TokenCodec ("3.10.0");

    ListView listView;
    Button writeButton, backButton;
    FloatingActionButton addButton;
    AccountListAdapter adapter;
    /**
     * Credentials last read from the device; null until the first successful read. It is the
     * baseline that edits are compared against.
     */
    TagList currentCredentials;

    private static void cancelDialog (DialogInterface dialog, int which) {
        dialog.cancel ();
    }

    /**
     * Calls super.onBackPressed so the confirmation check in this class's onBackPressed is skipped
     * and the dialog does not open again.
     */
    private void finishFromDialog (DialogInterface dialog, int which) {
        super.onBackPressed ();
    }

    private void addCredential (String username, String password) {
        adapter.addAccount (username, password);
    }

    private void showDisconnected () {
        busyDialog.close ();
    }

    private void showReadFailed () {
        busyDialog.close ();
    }

    /**
     * notifyDataSetChanged also fires the observer set up in onCreate, which recomputes whether
     * the write button is enabled.
     */
    private void updateAdapter (TagList currentCredentials) {
        adapter.setAccounts (currentCredentials.getEntries ());
        adapter.notifyDataSetChanged ();
    }

    private void handleReadResult (TagList currentCredentials) {
        // The copy is stored before the adapter is filled on the UI thread, so when the observer
        // runs it already has a baseline to compare the new list with.
        setCurrentCredentials (currentCredentials.copy ());
        runOnUiThread (() -> updateAdapter (currentCredentials));
    }

    @Override
    protected void runSession () {
        super.runSession ();

        // With no connected session the busy dialog is closed and nothing is read or written; the
        // queued action stays on actionStack.
        if (session == null || !session.isConnected ()) {
            runOnUiThread (this::showDisconnected);
            return;
        }

        // Plain devices and firmware older than the minimum version end the session here without
        // reading or writing, and the user is told so.
        if (!(session instanceof EncryptedDevice)) {
            dismissBusyDialogOnUi ();
            showMessageOnUi (R.string.notSupported, false);
            return;
        }

        // credentials are only supported from a minimum firmware version on
        if (NfcDevice.firmwareVersion.packToInt () < requiredVersion.packToInt ()) {
            dismissBusyDialogOnUi ();
            showMessageOnUi (R.string.notSupported, false);
            return;
        }

        EncryptedDevice encryptedDevice = (EncryptedDevice) session;

        try {
            if (actionStack.peek () == Operation.READ) {
                TagList currentCredentials = encryptedDevice.readCredentials (new TagListener () {
                    // onStatus is ignored; range and mode updates go to busyDialog through
                    // runOnUiThread so the dialog is only touched from the UI thread.
                    private void showRange (int min, int max) {
                        busyDialog.setRange (min, max);
                    }

                    private void showMode (int i) {
                        busyDialog.setMode (i);
                    }

                    @Override
                    public void onStatus (String status) {
                    }

                    @Override
                    public void onRange (int min, int max) {
                        runOnUiThread (() -> showRange (min, max));
                    }

                    @Override
                    public void onMode (int mode) {
                        runOnUiThread (() -> showMode (mode));
                    }
                });

                // A null result means the read failed: an error toast is shown and the busy dialog
                // closed, and READ stays on actionStack.
                if (currentCredentials == null) {
                    ToastHelper.error (getApplicationContext (), getString (R.string.err_read_cred), Toast.LENGTH_LONG)
                            .show ();
                    runOnUiThread (this::showReadFailed);
                    return;
                }

                handleReadResult (currentCredentials);
                // Only a successful read clears the queued actions.
                actionStack.clear ();
            } else if (actionStack.peek () == Operation.WRITE) {
                // The adapter's current list is sent. On failure only an error toast appears and
                // WRITE stays on actionStack; on success a message is shown and the stack is
                // cleared.
                if (!encryptedDevice.writeCredentials (adapter.toAccountList (), new TagListener () {
                    private void showRange (int min, int max) {
                        busyDialog.setRange (min, max);
                    }

                    private void showMode (int i) {
                        busyDialog.setMode (i);
                    }

                    @Override
                    public void onStatus (String status) {
                    }

                    @Override
                    public void onRange (int min, int max) {
                        runOnUiThread (() -> showRange (min, max));
                    }

                    @Override
                    public void onMode (int mode) {
                        runOnUiThread (() -> showMode (mode));
                    }
                })) {
                    ToastHelper.error (getApplicationContext (), getString (R.string.err_write_cred), Toast.LENGTH_LONG)
                            .show ();
                } else {
                    showMessageOnUi (R.string.credentials_written, false);
                    actionStack.clear ();
                }
            }
        } catch (IOException | NfcTimeoutException ioex) {
            handleException (ioex);
            return;
        } catch (TagCommException ex) {
            handleException (ex);
        }
        dismissBusyDialogOnUi ();
    }

    public TagList getCurrentCredentials () {
        return currentCredentials;
    }

    public void setCurrentCredentials (TagList currentCredentials) {
        this.currentCredentials = currentCredentials;
    }

    @Override
    public void onBackPressed () {

        // The write button is enabled only while the list differs from what was read, so the
        // dialog appears only when there are unwritten edits. Before any read, or with no edits,
        // the activity closes at once.
        if (writeButton.isEnabled () && (getCurrentCredentials () != null)) {

            AlertDialog.Builder builder = new AlertDialog.Builder (this, R.style.AppTheme_DialogStyle);

            builder.setTitle (getString (R.string.confirm_title));
            builder.setMessage (getString (R.string.confirm_message));
            // Not cancelable, so the user has to pick yes or no.
            builder.setCancelable (false);

            builder.setNegativeButton (getString (R.string.no), (dialog, which) -> cancelDialog (dialog, which));

            builder.setPositiveButton (getString (R.string.yes), (dialog, which) -> finishFromDialog (dialog, which));

            AlertDialog alert = builder.create ();
            alert.show ();

        } else super.onBackPressed ();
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
    public void onClick (View view) {

        // WRITE is pushed and restartTask posted to the NFC thread's handler; runSession then
        // writes the adapter's list.
        if (view.getId () == writeButton.getId ()) {
            actionStack.push (Operation.WRITE);
            nfcThread.handler.post (restartTask);
        } else if (view.getId () == backButton.getId ()) {
            onBackPressed ();
        } else if (view.getId () == addButton.getId ()) {

            // The list holds at most four entries: with four already present, a fifth add shows a
            // warning and the dialog never opens.
            if (adapter.getCount () >= 4) {
                ToastHelper.warning (getApplicationContext (), getString(R.string.max_cred_count), Toast.LENGTH_LONG).show ();
                return;
            }

            new AddCredentialDialog (this, (username, password) -> addCredential (username, password)).show ();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        CredentialsActivityBinding credentialsActivityBinding = CredentialsActivityBinding.inflate (getLayoutInflater ());
        setContentView (credentialsActivityBinding.getRoot ());

        listView = credentialsActivityBinding.credentialsList;
        writeButton = credentialsActivityBinding.writeButton;
        backButton = credentialsActivityBinding.cancelButton;
        addButton = credentialsActivityBinding.addButton;

        writeButton.setOnClickListener (this);
        backButton.setOnClickListener (this);
        addButton.setOnClickListener (this);

        // The adapter starts empty, so the empty view is shown until a read fills it.
        adapter = new AccountListAdapter (this, new ArrayList<> ());

        adapter.registerDataSetObserver (new DataSetObserver () {
            @Override
            public void onChanged () {
                super.onChanged ();

                // Both values must exist: before the first read the stored credentials are null
                // and the button's state stays unchanged.
                if (adapter.toAccountList () != null && getCurrentCredentials () != null) {
                    writeButton.setEnabled (!adapter.toAccountList ().equals (getCurrentCredentials ()));
                }
            }
        });

        listView.setAdapter (adapter);
        listView.setEmptyView (credentialsActivityBinding.emptyView);

        // READ is queued so the first session after opening the screen loads the current
        // credentials.
        actionStack.push (Operation.READ);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.cred_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        } else if (item.getItemId () == R.id.paraDesc) {

            AlertDialog.Builder builder = new AlertDialog.Builder (CredentialsActivity.this, R.style.AppTheme_DialogStyle);
            builder.setTitle (getString (R.string.description));

            // The description text goes in a vertical layout inside a ScrollView with a scrollbar
            // that never fades, so long text can be scrolled inside the dialog.
            ScrollView scrollView = new ScrollView (this);

            LinearLayout linearLayout = new LinearLayout (this);
            linearLayout.setPadding (40, 10, 20, 10);
            linearLayout.setOrientation (LinearLayout.VERTICAL);

            TextView tv = new TextView (this);
            tv.setText (R.string.swan2_desc_credentials);
            linearLayout.addView (tv);

            linearLayout.setVerticalScrollBarEnabled (true);

            scrollView.setScrollBarSize (10);
            scrollView.setScrollbarFadingEnabled (false);
            scrollView.addView (linearLayout);

            builder.setView (scrollView);

            builder.setPositiveButton (R.string.ok, null);
            AlertDialog alertDialog = builder.create ();
            alertDialog.show ();
        } else if (item.getItemId () == R.id.readAgain) {

            // Queues another READ on top of the stack; a successful read replaces the stored
            // baseline and the list.
            actionStack.push (Operation.READ);
            nfcThread.handler.post (restartTask);
        }

        return super.onOptionsItemSelected (item);
    }
}
