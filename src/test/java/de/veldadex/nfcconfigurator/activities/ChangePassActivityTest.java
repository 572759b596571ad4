/*
 * Exercises ChangePassActivity against the device files under Robolectric. Each test connects
 * through MainActivity, opens the screen from device management and submits the three password
 * fields. It then checks the dialog or toast shown and the password the device holds afterwards. A
 * later tap from a fresh MainActivity shows whether the device now asks for a password.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.input.InputDialog;
import de.veldadex.nfcconfigurator.R;
import standin.StandIn;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest {

    /** Connects the device, opens device management, "change password", and holds the device to the phone. */
    private static ChangePassActivity openChangePass(String deviceFile, String password) {
        ActivityController<MainActivity> main = App.connect(deviceFile, password);
        // Device management is opened and settled first, so the change password control is there
        // to be clicked.
        main.get().findViewById(R.id.device_management).performClick();
        App.settle();
        main.get().findViewById(R.id.changePass).performClick();
        return App.open(main, ChangePassActivity.class).get();
    }

    private static void write(ChangePassActivity screen, String old, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.retype_new_password)).setText(confirm);
        // Settling lets the submit finish before the caller checks messages or the device.
        screen.findViewById(R.id.write).performClick();
        App.settle();
    }

    private static String latestMessage() {
        // Success is reported in an alert dialog, while refusals arrive as toasts or as field
        // errors.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the device again from a fresh start. */
    private static ActivityController<MainActivity> tapAgain() {
        // Starting MainActivity afresh makes the next tap a new connection, and a protected device
        // raises the password prompt there.
        ActivityController<MainActivity> main = App.start();
        App.tap(main, StandIn.tap(StandIn.current()));
        return main;
    }

    private static boolean asksPassword() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt counts only when the newest dialog is an InputDialog still on screen.
        return dialog instanceof InputDialog && dialog.isShowing();
    }

    /** The options menu as the window builds it: created, then prepared before it opens. */
    private static MenuItem removeItem(ChangePassActivity screen) {
        // A PopupMenu is used only to supply an empty Menu. Calling create and then prepare
        // follows the window's order, and the item's enabled state is read after both.
        Menu menu = new PopupMenu(screen, screen.findViewById(R.id.write)).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.set_device_open);
    }

    @Test
    public void setPasswordOnOpenDevice() {
        ChangePassActivity screen = openChangePass("open.device", null);
        // An open device has no old password, so that field is hidden and removing a password is
        // unavailable.
        assertEquals(View.GONE, screen.findViewById(R.id.old_password_layout).getVisibility());
        assertFalse(removeItem(screen).isEnabled());

        write(screen, "", "abc", "abc");
        // The short password is refused on the field with the hint text, and nothing is written.
        assertEquals(screen.getString(R.string.passwordHint), ((EditText) screen.findViewById(R.id.new_password)).getError().toString());
        assertNull(StandIn.current().getPassword());

        write(screen, "", "Open-42", "Open-42");
        assertEquals(screen.getString(R.string.password_set), latestMessage());
        assertEquals("Open-42", StandIn.current().getPassword());
        tapAgain();
        assertTrue(asksPassword());
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        ChangePassActivity screen = openChangePass("encrypted.device", "Secret-7");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_password_layout).getVisibility());

        // Both the match between the new fields and the old password are checked, and each refusal
        // leaves the device's password unchanged.
        write(screen, "Secret-7", "Newer-99", "Newer-98");
        assertEquals(screen.getString(R.string.passwords_not_equal), ShadowToast.getTextOfLatestToast());
        write(screen, "Wrong-1", "Newer-99", "Newer-99");
        assertEquals(screen.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertEquals("Secret-7", StandIn.current().getPassword());

        write(screen, "Secret-7", "Newer-99", "Newer-99");
        assertEquals(screen.getString(R.string.password_changed), latestMessage());
        ActivityController<MainActivity> main = tapAgain();
        assertTrue(asksPassword());
        // Entering the new password in the prompt authenticates, which shows the change took
        // effect on the device.
        App.enterPassword(main.get(), "Newer-99");
        assertTrue(StandIn.current().isAuthenticated());
    }

    @Test
    public void removePasswordOpensTheDevice() {
        ChangePassActivity screen = openChangePass("encrypted.device", "Secret-7");
        MenuItem remove = removeItem(screen);
        assertTrue(remove.isEnabled());
        // Remove asks for confirmation first. Confirming hides the new password fields, leaving
        // only the old password to submit.
        screen.onOptionsItemSelected(remove);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.new_password_layout).getVisibility());

        write(screen, "Secret-7", "", "");
        assertEquals(screen.getString(R.string.password_removed), latestMessage());
        assertNull(StandIn.current().getPassword());
        ActivityController<MainActivity> main = tapAgain();
        // Without a password, the next tap connects directly and shows no prompt.
        assertFalse(asksPassword());
        assertTrue(main.get().session.isConnected());
    }
}
