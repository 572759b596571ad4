/*
 * Tests the screen that lists, adds, deletes and writes the device's indexed credentials (index,
 * user, password). Each test opens it from the main screen of the unlocked encrypted device, then
 * acts through the list rows, the add dialog and the menu. The write button is expected to be
 * enabled only while the edited list differs from the one read. The results are checked against
 * the "Credentials" data set parsed as a TagList.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.textfield.TextInputLayout;

import java.nio.ByteBuffer;

import app.ui.AddCredentialDialog;
import de.veldadex.nfcconfigurator.R;
import device.config.IndexedName;
import device.config.TagList;
import standin.StandIn;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class CredentialsActivityTest {

    /** Connects the encrypted device, opens "credentials" and holds the device to the phone. */
    private static ActivityController<CredentialsActivity> open() {
        ActivityController<MainActivity> main = App.connect("encrypted.device", "Secret-7");
        main.get().findViewById(R.id.credentials).performClick();
        App.settle();
        // The credentials button on the main screen must be clicked and settled before the screen
        // is opened from it.
        return App.open(main, CredentialsActivity.class);
    }

    /** The rows as the list shows them: "index name". */
    private static String shown(CredentialsActivity screen) {
        // Each row view is built from the adapter and its index and user texts are joined as
        // "index user;", so "1 apn-user;2 server;" means two rows.
        ListView list = screen.findViewById(R.id.credListView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.cred_index)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.cred_user)).getText()).append(';');
        }
        return rows.toString();
    }

    private static TagList stored() {
        return TagList.parse(ByteBuffer.wrap(StandIn.current().dataSet("Credentials")));
    }

    /** Presses a row's delete button and answers its confirmation. */
    private static void delete(CredentialsActivity screen, int row, int button) {
        ListView list = screen.findViewById(R.id.credListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.cred_delete).performClick();
        // The button argument is an AlertDialog button constant; the negative button cancels and
        // the positive one confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        App.settle();
    }

    /** The user and password fields of the add dialog. */
    private static EditText field(AddCredentialDialog dialog, int i) {
        // The dialog's custom view holds one ViewGroup whose children 0 and 1 are the
        // TextInputLayouts for user and password.
        ViewGroup custom = dialog.getWindow().getDecorView().findViewById(android.R.id.custom);
        return ((TextInputLayout) ((ViewGroup) custom.getChildAt(0)).getChildAt(i)).getEditText();
    }

    /** Opens the add dialog, types user and password and presses "add"; returns the dialog. */
    private static AddCredentialDialog add(CredentialsActivity screen, String user, String password) {
        screen.findViewById(R.id.add_button).performClick();
        App.settle();
        // The dialog is returned so tests can see whether it stayed open, which happens when a
        // field is rejected.
        AddCredentialDialog dialog = (AddCredentialDialog) ShadowAlertDialog.getLatestAlertDialog();
        field(dialog, 0).setText(user);
        field(dialog, 1).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        return dialog;
    }

    @Test
    public void readShowsTheDeviceCredentials() {
        CredentialsActivity screen = open().get();
        assertEquals("1 apn-user;2 server;", shown(screen));
        assertFalse(screen.writeButton.isEnabled());
        assertEquals(stored(), screen.getCurrentCredentials());
    }

    @Test
    public void addChecksFieldsAndAllowsAtMostFour() {
        CredentialsActivity screen = open().get();
        AddCredentialDialog dialog = add(screen, "", "pw");
        assertTrue(dialog.isShowing());
        // An empty user keeps the dialog open with an error on the user field, and the list stays
        // unchanged after cancelling.
        assertEquals(screen.getString(R.string.empty_cred_user_hint), field(dialog, 0).getError().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertEquals("1 apn-user;2 server;", shown(screen));

        // New entries take the next index (3, then 4); with four entries present, another add
        // shows the max_cred_count toast instead of a dialog.
        add(screen, "cert", "c1");
        assertTrue(screen.writeButton.isEnabled());
        add(screen, "lwm2m", "k2");
        assertEquals("1 apn-user;2 server;3 cert;4 lwm2m;", shown(screen));
        screen.findViewById(R.id.add_button).performClick();
        assertEquals(screen.getString(R.string.max_cred_count), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstAndWriteFollowsTheDifference() {
        CredentialsActivity screen = open().get();
        delete(screen, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1 apn-user;2 server;", shown(screen));
        assertFalse(screen.writeButton.isEnabled());

        delete(screen, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2 server;", shown(screen));
        assertTrue(screen.writeButton.isEnabled());

        // Adding back the same user gives it index 1 again, so the list equals the one read and
        // writing turns off.
        add(screen, "apn-user", "secret1");
        assertEquals("1 apn-user;2 server;", shown(screen));
        assertFalse(screen.writeButton.isEnabled());
    }

    @Test
    public void writeStoresTheListEncrypted() {
        ActivityController<CredentialsActivity> controller = open();
        CredentialsActivity screen = controller.get();
        // Row 1 is "server"; the new non-ASCII entry takes its index 2, and the read entry keeps
        // its password "secret1".
        delete(screen, 1, AlertDialog.BUTTON_POSITIVE);
        add(screen, "müller", "Grüße:1");
        assertEquals("1 apn-user;2 müller;", shown(screen));

        screen.writeButton.performClick();
        App.settle();
        // The write button only starts the write; tapping the device performs it.
        App.tap(controller, StandIn.tap(StandIn.current()));
        assertEquals(screen.getString(R.string.credentials_written),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TagList written = new TagList(new IndexedName[]{
                new IndexedName(1, "apn-user", "secret1"), new IndexedName(2, "müller", "Grüße:1")});
        assertEquals(written, stored());
    }

    @Test
    public void descriptionAndReadAgain() {
        ActivityController<CredentialsActivity> controller = open();
        CredentialsActivity screen = controller.get();
        // A PopupMenu supplies a plain Menu to fill with the options, so items can be found by id
        // and selected.
        Menu menu = new PopupMenu(screen, screen.writeButton).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.paraDesc));
        assertEquals(screen.getString(R.string.description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        add(screen, "cert", "c1");
        // Reading again drops the unwritten "cert" entry once the device is tapped, and writing
        // turns off.
        screen.onOptionsItemSelected(menu.findItem(R.id.readAgain));
        App.settle();
        App.tap(controller, StandIn.tap(StandIn.current()));
        assertEquals("1 apn-user;2 server;", shown(screen));
        assertFalse(screen.writeButton.isEnabled());
    }
}
