/*
 * Checks that the status screen opened from the main menu shows what the StandIn device reports,
 * run under Robolectric. Each test calls open, which connects through App.connect and can tap a
 * second device. It then fires the DEVICE_STATUS menu action and builds StatusActivity from the
 * intent MainActivity started. Fields are compared as TextView text looked up by id. App.advance
 * moves time on for fields that update after the read, such as the running device clock, and the
 * options-menu items drive the details dialog and a repeated read.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import testsupport.App;

/** The status screen as the main menu opens it; every value comes from the stand-in's status bytes. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    /** Connects the device, opens "device status" from the main menu (which reads it at once). */
    private static StatusActivity open(String device, String password, String thenHeld) {
        // Tests pass a null password for the device without one ("open.device"); the controller
        // keeps MainActivity alive so its menu action can be fired.
        ActivityController<MainActivity> main = App.connect(device, password);
        // A tap after connecting changes which device answers the reads that follow, so the status
        // read already meets that device; null keeps the connected one.
        if (thenHeld != null) StandIn.tap(thenHeld);
        main.get().performAction(MenuAction.DEVICE_STATUS);
        // Under Robolectric, startActivity only records the intent, so it is taken from the shadow
        // and the screen is built by hand; setup() runs create, start and resume.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        // Settling after setup lets the status read the screen starts run to its end before any
        // field is checked.
        App.settle();
        return screen;
    }

    /**
     * The cast to TextView fails with ClassCastException if the id names another kind of view; the
     * Dialog overload at the end does the same for dialogs.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsStatusOfEncryptedDevice() {
        StatusActivity screen = open("encrypted.device", "Secret-7", null);
        // Time is moved on before checking so fields filled after the read, such as the device
        // clock below, have been updated.
        App.advance(1000);
        assertEquals(screen.getString(R.string.noError), text(screen, R.id.self_test));
        assertEquals("A001-0117-001", text(screen, R.id.article_number_text_view));
        assertEquals("3.10.2", text(screen, R.id.fw_version_major_text_view));
        // A low battery gives both the "(low)" suffix and red text, checked on the same view.
        assertEquals("3600 (low)", text(screen, R.id.battery_voltage_text_view));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.battery_voltage_text_view)).getCurrentTextColor());
        // Current, minimum and maximum temperature are joined with "/" so one assertion covers all
        // three, including the negative minimum.
        assertEquals("21/-5/35", text(screen, R.id.temperatur_text_view) + "/" + text(screen, R.id.min_temperature_text_view)
                + "/" + text(screen, R.id.max_temperature_Text_view));
        assertEquals("2025-12-15T12:00:00", text(screen, R.id.nb1_unix_time_stamp));
        assertEquals("351756051523999/262011234567890/8949226012345678901", text(screen, R.id.nb1_imei) + "/"
                + text(screen, R.id.nb1_imsi) + "/" + text(screen, R.id.nb1_iccid));
        assertEquals("8/26201/1715004/0", text(screen, R.id.nb1_signal_band) + "/" + text(screen, R.id.nb1_operator)
                + "/" + text(screen, R.id.nb1_cell_id) + "/" + text(screen, R.id.nb1_ecl));
        assertEquals("10.64.12.7 NB1-MODEM-R01", text(screen, R.id.nb1_ip_address) + " " + text(screen, R.id.nb1_modem_revision));
        assertEquals(screen.getString(R.string.signalStrong) + " -95/-10/-70", text(screen, R.id.nb1_signal_quality) + " "
                + text(screen, R.id.nb1_rsrp) + "/" + text(screen, R.id.nb1_rsrq) + "/" + text(screen, R.id.nb1_rssi));
        // A successful upload shows only the status string, while a failed one (next test) adds
        // the packed code in brackets.
        assertEquals(screen.getString(R.string.statuscode_success), text(screen, R.id.last_upload_state));
        assertEquals("42/12/512/3/3", text(screen, R.id.last_upload_session_id) + "/" + text(screen, R.id.last_upload_duration)
                + "/" + text(screen, R.id.last_upload_size) + "/" + text(screen, R.id.last_upload_packets));
        assertEquals("2025-12-15T23:00:00", text(screen, R.id.last_upload_time_stamp));
        // the device clock (1765843200 = 2025-12-16T00:00:00 at the tap) runs on in the screen
        assertTrue(text(screen, R.id.device_time_status), text(screen, R.id.device_time_status).startsWith("2025-12-16T00:0"));
    }

    @Test
    public void readsStatusOfOlderFirmwareWithFailedUpload() {
        // No password and no second tap; this device reports an older firmware.
        StatusActivity screen = open("open.device", null, null);
        assertEquals("A001-0072-001", text(screen, R.id.article_number_text_view));
        assertEquals("3.9.1", text(screen, R.id.fw_version_major_text_view));
        // the failed upload (CM: no IP address, packed 0x204) and the lost modem link are marked
        assertEquals(screen.getString(R.string.statuscode_cm_no_ip) + " (0x204)", text(screen, R.id.last_upload_state));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.last_upload_state)).getCurrentTextColor());
        assertEquals(screen.getString(R.string.signalNoConnection), text(screen, R.id.nb1_signal_quality));
        // no status details menu below firmware 3.10.0
        assertFalse(screen.onCreateOptionsMenu(shadowOf(screen).getOptionsMenu()));
    }

    @Test
    public void fallsBackToEepromWhenStatusReadFails() {
        // the device's pass-through goes off after connecting: the status read fails and the
        // EEPROM copy of the status (tag sector 1) is read instead
        StatusActivity screen = open("encrypted.device", "Secret-7", "sram-off.device");
        // Even from the EEPROM copy the self test, article number, firmware and IMEI are filled.
        assertEquals(screen.getString(R.string.noError), text(screen, R.id.self_test));
        assertEquals("A001-0117-001 3.10.2", text(screen, R.id.article_number_text_view) + " " + text(screen, R.id.fw_version_major_text_view));
        assertEquals("351756051523999", text(screen, R.id.nb1_imei));
        // the EEPROM holds no device time
        App.advance(1000);
        // Without a device time the field shows not_set in red, even after time has moved on.
        assertEquals(screen.getString(R.string.not_set), text(screen, R.id.device_time_status));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.device_time_status)).getCurrentTextColor());
    }

    @Test
    public void marksADeviceClockThatWasNeverSet() {
        // Here not_set shows straight after opening, without advancing time.
        StatusActivity screen = open("clock-unset.device", "Secret-7", null);
        assertEquals(screen.getString(R.string.not_set), text(screen, R.id.device_time_status));
    }

    @Test
    public void readsStatusOfRepeater() {
        StatusActivity screen = open("repeater.device", "Relay-42", null);
        // A repeater fills its own rows (receive mode, RSL level, run time) rather than the modem
        // ones.
        assertEquals(screen.getString(R.string.modeT), text(screen, R.id.rx_mode_status));
        assertEquals("176", text(screen, R.id.rsl_level_status));
        assertEquals("3600", text(screen, R.id.run_time_status));
    }

    @Test
    public void showsStatusDetails() {
        StatusActivity screen = open("encrypted.device", "Secret-7", null);
        // The item is passed directly to onOptionsItemSelected without inflating the menu; the
        // dialog it opens is the latest one ShadowDialog saw.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.more_info));
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("12/11/1", text(details, R.id.seconds_of_operation) + "/" + text(details, R.id.collect_count)
                + "/" + text(details, R.id.collect_seconds));
        assertEquals("9", text(details, R.id.upload_count_ecl0));
        assertEquals("5/3", text(details, R.id.nfc_wakeup_count) + "/" + text(details, R.id.nfc_auth_count));
        assertEquals("3650/3400/3550/10/20", text(details, R.id.no_load_vol) + "/" + text(details, R.id.start_vol) + "/"
                + text(details, R.id.end_vol) + "/" + text(details, R.id.duration_sec) + "/" + text(details, R.id.temperature));
        // Status flags are listed one per line, so two lines means two flags are set.
        assertEquals(2, text(details, R.id.status_flag).split("\n").length);
    }

    @Test
    public void readsAgain() {
        // The first read falls back to EEPROM and so has no device time.
        StatusActivity screen = open("encrypted.device", "Secret-7", "sram-off.device");
        assertEquals(screen.getString(R.string.not_set), text(screen, R.id.device_time_status));
        // pass-through on again, the user reads once more: now with the device clock
        StandIn.tap("encrypted.device");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.readAgain));
        // Settle and advance in the same order as open and the first test: first finish the read,
        // then let the clock run.
        App.settle();
        App.advance(1000);
        assertEquals("A001-0117-001", text(screen, R.id.article_number_text_view));
        assertTrue(text(screen, R.id.device_time_status), text(screen, R.id.device_time_status).startsWith("2025-12-16T00:0"));
    }

    /**
     * Same as the Activity overload, but the lookup runs in the dialog's own view tree.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
