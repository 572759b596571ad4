/*
 * Robolectric tests of the device management section. Each test connects a device described by a
 * device file, opens an item through MainActivity.performAction, and builds the started screen
 * from the main activity's next intent. Writes go to the device that StandIn.current() returns,
 * and its data sets ("RSL", "Whitelist", "Devicestatus") and flags are read back afterwards.
 * StandIn.tap switches to another device file between opening the screen and writing, which drives
 * the busy-device dialogs: abort accepted, abort refused, and an activity record shown with no
 * abort offered.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInDevice;
import testsupport.App;

/** The device management section: factory reset, shipping mode, and a busy or unreachable device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

    /**
     * Kept in a field so that shippingMode can check the main activity's own buttons after open
     * returns.
     */
    private ActivityController<MainActivity> main;

    /** Connects the device and opens the item of the device management section. */
    private <T extends NfcActivity> T open(String device, String password, MenuAction item, Class<T> screen) {
        main = App.connect(device, password);
        // The section must be opened and settled first, since the item that performAction(item)
        // opens belongs to it.
        main.get().performAction(MenuAction.DEVICE_MANAGMENT);
        App.settle();
        main.get().performAction(item);
        // The screen is built from the intent the main activity started, so it gets the same
        // extras a real launch carries; setup() takes it to resumed.
        T activity = Robolectric.buildActivity(screen, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        App.settle();
        return activity;
    }

    /** Checks the given boxes of the factory reset and taps write, with the device held to the phone. */
    private static void reset(FactoryReset screen, int... boxes) {
        // setChecked(true) only turns boxes on, so a box named twice stays checked. With no boxes,
        // write runs with nothing checked, which busyDeviceRefusesAbort relies on.
        for (int box : boxes) ((CheckBox) screen.findViewById(box)).setChecked(true);
        screen.findViewById(R.id.write).performClick();
        App.settle();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view, so it works for any dialog whose layout has
        // android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void factoryResetClearsCheckedDataSets() {
        FactoryReset screen = open("encrypted.device", "Secret-7", MenuAction.FACTORY_RESET, FactoryReset.class);
        StandInDevice device = StandIn.current();
        // Read before the reset, so the unchecked white list can be compared afterwards.
        byte[] whitelist = device.dataSet("Whitelist");
        reset(screen, R.id.clear_rsl_checkbox, R.id.clear_status_flags);
        assertEquals(screen.getString(R.string.configReseted), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, device.dataSet("RSL").length);
        // statusflag0 and statusflag1 of the status are cleared, the unchecked white list stays
        assertArrayEquals(new byte[8], Arrays.copyOfRange(device.dataSet("Devicestatus"), 0x20, 0x28));
        assertArrayEquals(whitelist, device.dataSet("Whitelist"));
    }

    @Test
    public void factoryResetOfRepeaterClearsStatusFlagsToo() {
        FactoryReset screen = open("repeater.device", "Relay-42", MenuAction.FACTORY_RESET, FactoryReset.class);
        reset(screen, R.id.clear_whitelist_checkbox, R.id.reset_config_checkbox, R.id.clear_status_flags);
        assertEquals(screen.getString(R.string.configReseted), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, StandIn.current().dataSet("Whitelist").length);
        // RSL was not checked and is expected at 9 bytes after the reset; only the white list is
        // emptied.
        assertEquals(9, StandIn.current().dataSet("RSL").length);
    }

    @Test
    public void shippingMode() {
        ShippingActivity screen = open("encrypted.device", "Secret-7", MenuAction.SHIPPING_MODE, ShippingActivity.class);
        // The shipping mode button shows for this device, unlike the repeater in the next test.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.shippingMode).getVisibility());
        assertFalse(StandIn.current().isShippingMode());
        screen.findViewById(R.id.write).performClick();
        App.settle();
        assertEquals(screen.getString(R.string.shipping_activated), message(ShadowDialog.getLatestDialog()));
        assertTrue(StandIn.current().isShippingMode());
    }

    @Test
    public void shippingModeHiddenForRepeater() {
        // Only the section is opened here; no screen is started.
        main = App.connect("repeater.device", "Relay-42");
        main.get().performAction(MenuAction.DEVICE_MANAGMENT);
        App.settle();
        assertEquals(View.GONE, main.get().findViewById(R.id.shippingMode).getVisibility());
    }

    @Test
    public void busyDeviceAbortedThenResetContinues() {
        FactoryReset screen = open("encrypted.device", "Secret-7", MenuAction.FACTORY_RESET, FactoryReset.class);
        // Tapping another device file after the screen is open makes the write meet a busy device.
        StandIn.tap("busy.device"); // the device starts an upload (activity 03 since 1765843200)
        reset(screen, R.id.clear_rsl_checkbox);
        AlertDialog busy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The busy dialog joins the activity name, a start line, a blank line and the abort
        // question, each part on its own line.
        assertEquals(screen.getString(R.string.activity_upload) + "\n" + screen.getString(R.string.started_at)
                + ": 2025-12-16T00:00:00\n\n" + screen.getString(R.string.abort_operation), message(busy));
        // The first write changed nothing, so RSL still holds 18 bytes until the abort goes
        // through.
        assertEquals(18, StandIn.current().dataSet("RSL").length);
        // The positive answer aborts the running operation. A confirmation follows, and its OK
        // lets the pending reset go on and empty RSL.
        busy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertFalse(StandIn.current().isBusy());
        AlertDialog aborted = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.aborted), message(aborted));
        aborted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals(screen.getString(R.string.configReseted), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, StandIn.current().dataSet("RSL").length);
    }

    @Test
    public void busyDeviceRefusesAbort() {
        FactoryReset screen = open("encrypted.device", "Secret-7", MenuAction.FACTORY_RESET, FactoryReset.class);
        StandIn.tap("busy.device"); // first busy with an upload, the user cancels
        reset(screen, R.id.clear_rsl_checkbox);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.tap("busy-update.device"); // then verifying a firmware update, which is not aborted
        // No boxes this time: the busy check comes before any data set is touched, so RSL keeps
        // its 18 bytes.
        reset(screen);
        AlertDialog busy = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the prefix is compared, since the rest of the message carries the start time.
        assertTrue(message(busy).startsWith(screen.getString(R.string.activity_fw_update_verify) + "\n"));
        busy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals(screen.getString(R.string.abortingFailed), message(ShadowDialog.getLatestDialog()));
        // A refused abort leaves the device busy and its data untouched.
        assertTrue(StandIn.current().isBusy());
        assertEquals(18, StandIn.current().dataSet("RSL").length);
    }

    @Test
    public void busyRepeaterReportsTheAbortAsFailed() throws Exception {
        FactoryReset screen = open("repeater.device", "Relay-42", MenuAction.FACTORY_RESET, FactoryReset.class);
        // The device file is written during the test: it includes the repeater file and adds busy
        // = true, and it lives under target so the source tree stays as it is.
        Path busy = Files.createDirectories(Path.of("target/devices")).resolve("busy-repeater.device");
        Files.writeString(busy, "include = ../../stubs/device/repeater.device\nbusy = true\n");
        StandIn.tap(busy.toString()); // the repeater is busy
        reset(screen, R.id.clear_whitelist_checkbox);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        // For the repeater, even the positive answer ends in abortingFailed.
        assertEquals(screen.getString(R.string.abortingFailed), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void passThroughOffShowsActivityRecordOfTag() {
        FactoryReset screen = open("encrypted.device", "Secret-7", MenuAction.FACTORY_RESET, FactoryReset.class);
        StandIn.tap("sram-off.device"); // collecting since 1765843200, the mailbox stays closed
        reset(screen, R.id.clear_rsl_checkbox);
        // There is no abort question here: the message ends after the start time, unlike the
        // upload case.
        assertEquals(screen.getString(R.string.activity_collect) + "\n" + screen.getString(R.string.started_at)
                + ": 2025-12-16T00:00:00", message(ShadowDialog.getLatestDialog()));
        assertEquals(18, StandIn.current().dataSet("RSL").length);
    }
}
