/*
 * Tests the configuration screen's file handling under Robolectric. Configurations are saved to
 * and loaded from files chosen in the document picker, and loaded from or deleted in the app's
 * internal list. The screen must also guard unsaved edits and cancelled reads. Each test reaches
 * ConfigurationsActivity from a connected MainActivity and reads what the tabs show through the
 * activity's shared OperationViewModel. Saved files are compared with the data sets
 * StandIn.current() holds.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.veldadex.nfcconfigurator.R;
import app.ui.OperationViewModel;
import de.veldadex.nfcconfigurator.tools.MenuAction;
import device.NfcDevice;
import device.config.DeviceConfig2;
import model.ConfigData;
import standin.StandIn;
import testsupport.App;

/** Configuration screen's menu: save to a file, load from a file or the internal list, unsaved-changes guard. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationFilesTest {

    private static ActivityController<ConfigurationsActivity> open(String file, String password) {
        ActivityController<MainActivity> main = App.connect(file, password);
        main.get().performAction(MenuAction.CONFIGURATION);
        return App.openLaidOut(main, ConfigurationsActivity.class);
    }

    /** Picks the menu item and hands back the file the user chose in the document picker. */
    private static void pick(ConfigurationsActivity activity, int menuId, File file) {
        shadowOf(activity).clickMenuItem(menuId);
        // The menu click must have started the picker. Its intent is answered with RESULT_OK and a
        // file Uri, and settling lets the screen read or write the file.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        App.settle();
    }

    private static ConfigData shown(ConfigurationsActivity activity) {
        // A new provider on the same activity returns the instance the tabs use, so this is the
        // configuration currently shown.
        return new ViewModelProvider(activity).get(OperationViewModel.class).getOperationData().getValue();
    }

    private static File file(byte[] content) throws Exception {
        // Each call gets a fresh file name, so tests never share a file.
        File file = File.createTempFile("config", ".config");
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void savesTheImageAndLoadsItBackOntoTheTabs() throws Exception {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        EditText tag = activity.findViewById(R.id.tag_edit_text);
        assertEquals("Pump station 7 north", tag.getText().toString());
        File file = file(new byte[0]);
        pick(activity, R.id.save, file);
        byte[] saved = Files.readAllBytes(file.toPath());
        // The save writes the full 2048-byte image, which parses back to the configuration shown.
        assertEquals(2048, saved.length);
        assertEquals(shown(activity), DeviceConfig2.parse(ByteBuffer.wrap(saved)));
        byte[] device = StandIn.current().dataSet("Settings");
        // The last 24 bytes, 0x7e8 to 0x800, match the device's own data set byte for byte.
        assertArrayEquals(Arrays.copyOfRange(device, 0x7e8, 0x800), Arrays.copyOfRange(saved, 0x7e8, 0x800));

        tag.setText("Pump station 9 east");
        App.settle();
        // The edit alone enables writing. Loading the saved file then puts the old tag and the
        // whole saved configuration back.
        assertTrue(activity.writeButton.isEnabled());
        pick(activity, R.id.load, file);
        assertEquals("Pump station 7 north", tag.getText().toString());
        assertEquals(DeviceConfig2.parse(ByteBuffer.wrap(saved)), shown(activity));
    }

    @Test
    public void refusesAFileThatIsNoConfiguration() throws Exception {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        byte[] unsigned = StandIn.current().dataSet("Settings");
        // Zeroing the 24 bytes that the save takes from the device and changing byte 8 gets the
        // file refused. A 100-byte file is refused as well, and neither load touches the shown
        // tag.
        Arrays.fill(unsigned, 0x7e8, 0x800, (byte) 0);
        unsigned[8] = 'X';
        pick(activity, R.id.load, file(unsigned));
        assertEquals(activity.getString(R.string.not_config_file), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the second assert prove that a new toast appeared, not that
        // the first one remained.
        ShadowToast.reset();
        pick(activity, R.id.load, file(Arrays.copyOf(unsigned, 100)));
        assertEquals(activity.getString(R.string.not_config_file), ShadowToast.getTextOfLatestToast());
        assertEquals("Pump station 7 north", ((EditText) activity.findViewById(R.id.tag_edit_text)).getText().toString());
    }

    @Test
    public void savesTheRepeatersFifteenBytes() throws Exception {
        ConfigurationsActivity activity = open("repeater.device", "Relay-42").get();
        File file = file(new byte[0]);
        pick(activity, R.id.save, file);
        byte[] saved = Files.readAllBytes(file.toPath());
        // A repeater's configuration is 15 bytes, saved exactly as toBuffer gives them.
        assertEquals(15, saved.length);
        assertArrayEquals(shown(activity).toBuffer().array(), saved);
        // the repeater's identity (id, manufacturer, version, type) as the device holds it
        assertArrayEquals(Arrays.copyOfRange(StandIn.current().dataSet("Settings"), 0x13, 0x1B), Arrays.copyOf(saved, 8));
    }

    @Test
    public void loadsAndDeletesFromTheInternalList() throws Exception {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        DeviceConfig2 other = DeviceConfig2.parse(ByteBuffer.wrap(StandIn.current().dataSet("Settings")));
        other.setDeviceTag("Pump station 3 west");
        // Saved entries are Java-serialized DeviceConfig2 objects in the app's files directory,
        // named by device id plus a suffix.
        for (String name : new String[]{NfcDevice.deviceId + "_a", NfcDevice.deviceId + "_b"})
            try (ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput(name, 0))) {
                out.writeObject(other);
            }
        shadowOf(activity).clickMenuItem(R.id.load);
        // Here load opens a choice whose first item is the internal list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        App.settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        // The neutral button deletes an entry from both the list and its file. Both entries hold
        // the same configuration, so which one remains does not change the loaded tag.
        chooser.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, activity.getFilesDir().listFiles((dir, name) -> name.contains(NfcDevice.deviceId)).length);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals("Pump station 3 west", ((EditText) activity.findViewById(R.id.tag_edit_text)).getText().toString());
    }

    @Test
    public void asksBeforeLeavingWithUnsavedChangesAndCancelDisconnects() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        ((EditText) activity.findViewById(R.id.tag_edit_text)).setText("Pump station 9 east");
        App.settle();
        // Going back with a changed tag asks first, and the negative answer keeps the screen open.
        activity.onBackPressed();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.showBusyDialog();
        assertTrue(activity.session.isConnected());
        // Cancelling the busy dialog after the read ends the connection but, unlike a cancel
        // before the read, keeps the screen open.
        activity.busyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertFalse(activity.session.isConnected());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelBeforeTheReadLeavesTheScreen() {
        ActivityController<MainActivity> main = App.connect("open.device", null);
        main.get().performAction(MenuAction.CONFIGURATION);
        ShadowLooper nfc = App.nfcLooper();
        // Pausing the NFC looper holds the device read back, so the cancel comes before any data
        // arrives.
        nfc.pause();
        // The activity is built directly from the intent MainActivity started, without App.open,
        // while the looper is paused.
        ConfigurationsActivity activity = Robolectric.buildActivity(ConfigurationsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        activity.onTapDeviceRequested();
        activity.busyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Cancelling before the read finishes the screen and leaves no pending actions.
        assertTrue(activity.actionStack.isEmpty());
        // The looper is resumed so the paused work is not left held after the test.
        nfc.unPause();
    }
}
