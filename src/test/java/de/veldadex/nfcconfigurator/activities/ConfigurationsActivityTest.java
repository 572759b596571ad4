package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.veldadex.nfcconfigurator.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.oms.DeviceRecord;
import app.oms.FrameFormatRx;
import app.oms.FrameFormatTx;
import app.oms.RxMode;
import app.oms.TxMode;
import config.BaseConfigFragment;
import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;
import device.config.CalendarSchedule;
import device.config.CalendarSchedule.DayOfMonth;
import device.config.CalendarSchedule.DayOfWeek;
import device.config.CalendarSchedule.HourOfDay;
import device.config.CalendarSchedule.Month;
import device.config.CalendarSchedule.WeekOfMonth;
import device.config.DeviceConfig;
import device.config.DeviceConfig2;
import device.config.EventType;
import device.config.IndexedName;
import device.config.NbIotProfile;
import device.config.NotifyConfig;
import device.config.ScanConfig;
import device.config.UploadSettings;
import device.config.UploadSettings.HttpMethod;
import device.config.UploadSettings.Protocol;
import device.config.UploadSettings.SensorFlag;
import device.config.UploadSettings.UploadFormat;
import standin.StandIn;
import testsupport.App;

/** Configuration screen: read, edit each tab family, write, clone, expert mode, reset. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationsActivityTest {

    /** The configuration screen opened last. */
    private ConfigurationsActivity activity;

    /** Opens the configuration screen from the main menu of a tapped (and unlocked) device. */
    private ActivityController<ConfigurationsActivity> open(String file, String password) {
        // The password unlocks the device for the tests that pass one; open.device and
        // extended.device are opened with null.
        ActivityController<MainActivity> main = App.connect(file, password);
        main.get().performAction(MenuAction.CONFIGURATION);
        // The screen must be laid out before it is used, because the helpers look views up by id
        // in the live window.
        ActivityController<ConfigurationsActivity> screen = App.openLaidOut(main, ConfigurationsActivity.class);
        activity = screen.get();
        return screen;
    }

    /**
     * Gives the simple class names of the screen's fragments in order, so one string comparison
     * checks both which tabs exist and their order.
     */
    private static List<String> classes(ConfigurationsActivity activity) {
        List<String> names = new ArrayList<>();
        for (BaseConfigFragment fragment : activity.fragments) names.add(fragment.getClass().getSimpleName());
        return names;
    }

    private static DeviceConfig2 onDevice() {
        return DeviceConfig2.parse(ByteBuffer.wrap(StandIn.current().dataSet("Settings")));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        App.settle();
    }

    /** Picks the given item in a spinner, or with null the next one, and gives the selected item. */
    @SuppressWarnings("unchecked")
    private <T> T pick(int id, Object item) {
        Spinner spinner = view(id);
        // The default is the next position, wrapping to 0 past the end: with 3 items and item 2
        // selected, (2 + 1) % 3 = 0. This gives a real change even when the test does not care
        // which item is picked.
        int position = (spinner.getSelectedItemPosition() + 1) % spinner.getCount();
        // A matching item overrides that default, and with several matches the last one wins. If
        // null or an absent item is given, no item matches and the next position is kept.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) position = i;
        spinner.setSelection(position);
        App.settle();
        return (T) spinner.getSelectedItem();
    }

    /** Taps a switch, box or toggle (inside the view {@code parent}, if given) and gives its new state. */
    private boolean tap(int... parentAndId) {
        // With one id the button is searched in the whole window. With two, the search is limited
        // to the first view, because the same toggle ids (apr_tog, hour6_tog, ...) appear once in
        // each event view. For example, tap(upload_event, apr_tog) finds only the April toggle of
        // the upload event.
        View parent = parentAndId.length > 1 ? view(parentAndId[0]) : activity.getWindow().getDecorView();
        CompoundButton button = parent.findViewById(parentAndId[parentAndId.length - 1]);
        button.performClick();
        App.settle();
        // The state is read after the click, so tests assert against whatever the toggle became
        // and do not depend on its state in the read configuration.
        return button.isChecked();
    }

    /** Turns a number picker to the value as a user's swipe ends: set and reported to its listener. */
    private void turn(int id, int value) {
        // NumberPicker.setValue does not report the change to its listener, so the internal setter
        // is called with notify set to true to behave like a swipe.
        ReflectionHelpers.callInstanceMethod(view(id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        App.settle();
    }

    /**
     * The jitter field has the same id in every event view, so it is found inside the given event
     * view.
     */
    private void jitter(int event, String text) {
        ((EditText) view(event).findViewById(jitter_text)).setText(text);
        App.settle();
    }

    /** Taps the write button while the device is held to the phone. */
    private void write() {
        // Checking first makes a test fail at the point where validation blocks writing, instead
        // of clicking a write button that should be off.
        assertTrue(activity.writeButton.isEnabled());
        activity.writeButton.performClick();
        App.settle();
    }

    /**
     * The five fragment classes match the five tabs, and the fields show values from the read
     * configuration.
     */
    @Test
    public void readsTheConfigurationIntoTheTabsOfThePlusDevice() {
        open("encrypted.device", "Secret-7");
        assertEquals("[NetworkConfigFragment, UploadSettingsFragment, SettingsTabsFragment, TimeSetupFragment, OtherSettingsFragment]",
                classes(activity).toString());
        assertEquals(5, activity.tabLayout.getTabCount());
        assertEquals("Pump station 7 north", ((EditText) view(tag_edit_text)).getText().toString());
        assertEquals("26201", ((EditText) view(plmn_edit_text)).getText().toString());
        assertEquals("pool.ntp.org", ((EditText) view(ntp_server)).getText().toString());
        // firmware 3.10.2 reads the credentials list: the APN account spinner offers them after "None"
        assertTrue(((Spinner) view(apn_acc_index_spinner)).getCount() > 1);
        // showing the tabs changes nothing: writing waits for an edit
        assertFalse(activity.writeButton.isEnabled());
    }

    /**
     * Each open replaces the activity field, so the tag check below reads the screen of
     * extended.device, the last one opened.
     */
    @Test
    public void givesEachDeviceClassItsTabs() {
        assertEquals("[InfoFragment, WmBusFragment, NumericSettingsFragment]", classes(open("repeater.device", "Relay-42").get()).toString());
        assertEquals("[NetworkConfigFragment, UploadSettingsFragment, CollectSettingsFragment, TimeSetupFragment, OtherSettingsFragment]",
                classes(open("open.device", null).get()).toString());
        assertEquals("[UploadSettingsFragment, SettingsTabsFragment, TimeSetupFragment, OtherSettingsFragment]",
                classes(open("extended.device", null).get()).toString());
        assertEquals("Pump station 7 north", ((EditText) view(tag_edit_text)).getText().toString());
    }

    /**
     * Edits fields of the other-settings and time tabs, writes, and compares the parsed result and
     * the raw bytes with what was read.
     */
    @Test
    public void writesTheOtherSettingsAndTheTimeTab() {
        open("encrypted.device", "Secret-7");
        byte[] read = StandIn.current().dataSet("Settings");
        type(tag_edit_text, "Pump station 9 east");
        type(ci_field_bl_1, "7A");
        type(ntp_server, "time.example.org");
        type(ntp_port, "1123");
        ((CompoundButton) view(quit_switch)).toggle();
        App.settle();
        // The toggles are recorded after tapping, so the assertions hold whether each one started
        // on or off.
        boolean autoStart = tap(auto_start), fastInstall = tap(fast_install_checkbox);
        boolean uart = tap(activate_uart), daylight = tap(day_light_switch);
        type(pre_dtype_1, "07");
        type(pre_man_1, "KAM");
        type(ntp_auto_sync, "24");
        // The picker is turned to 2, and the written configuration is then expected to hold 8, so
        // this test fixes how the picker value converts to the stored time zone.
        turn(time_zone, 2);
        // the device clock runs on in the time tab
        TextView clock = view(device_time);
        String shown = clock.getText().toString();
        App.advance(1000);
        // Only the start of the clock text is checked before advancing one second; the changed
        // text shows that the screen keeps updating it.
        assertTrue(shown.startsWith("20"));
        assertNotEquals(shown, clock.getText().toString());
        write();
        DeviceConfig2 device = onDevice();
        assertEquals(autoStart, device.getDeviceSettings().isAutostartAfterPowerOn());
        assertEquals(fastInstall, device.getDeviceSettings().isNfcFastInstall());
        assertEquals(uart, device.getDeviceSettings().isUartSci());
        assertEquals("07", device.getPrefilter().getDType()[0]);
        assertEquals("KAM", device.getPrefilter().getManufacturer()[0]);
        assertEquals(24, device.getTimeSettings().getNtpAutoSync());
        assertEquals(8, device.getTimeSettings().getTimezone());
        assertEquals(daylight, device.getTimeSettings().isDaylightSaving());
        assertEquals("Pump station 9 east", device.getDeviceTag());
        assertEquals(0x7A, device.getDeviceSettings().getCiFieldBlacklist()[0] & 0xFF);
        assertEquals("time.example.org", device.getTimeSettings().getNtpServer().toString());
        assertEquals(1123, device.getTimeSettings().getNtpPort());
        // The quiet switch was toggled without the helper, so its final state is read from the
        // view.
        assertEquals(((CompoundButton) view(quit_switch)).isChecked(), device.getDeviceSettings().isQuietMode());
        // all else is written back as read: the tag, time settings, switches, first CI field and prefilter were edited
        byte[] written = StandIn.current().dataSet("Settings");
        // Both arrays are zeroed over the same half-open ranges [start, end), so only bytes
        // outside them are compared. For example, {0x143, 0x144} blanks the single byte 0x143, and
        // {0x008, 0x088} blanks 128 bytes.
        for (int[] edited : new int[][] {{0x008, 0x088}, {0x0C8, 0x10F}, {0x143, 0x144}, {0x146, 0x149}, {0x14C, 0x14D}, {0x670, 0x671}, {0x678, 0x67A}}) {
            Arrays.fill(read, edited[0], edited[1], (byte) 0);
            Arrays.fill(written, edited[0], edited[1], (byte) 0);
        }
        assertArrayEquals(read, written);
    }

    /**
     * Covers the NB-IoT network tab, the upload tab with HTTPS and LwM2M fields, the LwM2M notify
     * values and the upload event schedule.
     */
    @Test
    public void writesTheNetworkAndUploadTabs() {
        open("encrypted.device", "Secret-7");
        // a preset fills PLMN, bands and APN; back on Custom the user edits them further
        pick(profile_spinner, NbIotProfile.Preset.Vodafone);
        // The device is expected to keep PLMN 26202 and bands THREE and TWENTY, which the Vodafone
        // preset left in place; of these, the test itself tapped only band 3.
        pick(profile_spinner, NbIotProfile.Preset.Custom);
        tap(band3_radio_button);
        type(apn_edit_text, "nb.example.org");
        // The APN account is taken as whatever follows the current one; only its index is compared
        // after writing.
        IndexedName apnAccount = pick(apn_acc_index_spinner, null);
        ((CompoundButton) view(release_assistance)).toggle();
        // upload tab: HTTPS shows the method, LwM2M its notify values and the certificate account
        pick(upload_protocol_spinner, Protocol.PROTO_HTTPS);
        // The HTTP method is picked while HTTPS is selected, and is still expected on the device
        // after switching to LwM2M.
        HttpMethod method = pick(http_upload_method_spinner, null);
        pick(upload_protocol_spinner, Protocol.PROTO_LwM2M);
        pick(upload_format_spinner, UploadFormat.CSV_FORMAT);
        IndexedName certificate = pick(ul_account_spinner, null);
        type(remote_server_edit_text, "collector.example.org");
        type(remote_port_edit_text, "5684");
        type(local_port_edit_text, "5685");
        turn(upload_retries_picker, 2);
        // Each box is tapped once and its new state recorded; the assertions then tie each state
        // to the matching flag set after writing.
        boolean header = tap(sup_dev_info_packet_checkbox), footer = tap(sup_up_stat_packet_checkbox);
        boolean crc = tap(sup_crc_in_packets_checkbox), ack = tap(notify_ack_switch);
        type(idle_time_edit_text, "45");
        type(life_time_edit_text, "86400");
        turn(notify_retries_edit_text, 3);
        turn(notify_timeout_edit_text, 30);
        boolean april = tap(upload_event, apr_tog), day9 = tap(upload_event, nine_tog);
        jitter(upload_event, "11");
        write();
        DeviceConfig2 device = onDevice();
        assertEquals("26202", device.getNb1Settings().getPlmn());
        assertEquals(EnumSet.of(NbIotProfile.Band.THREE, NbIotProfile.Band.TWENTY), device.getNb1Settings().getBands());
        assertEquals("nb.example.org", device.getNb1Settings().getApn());
        assertEquals(apnAccount.getIndex(), device.getNb1Settings().getApnAccountIndex());
        // The release-assistance switch is written as RAI 3 when checked and 0 when unchecked.
        assertEquals(((CompoundButton) view(release_assistance)).isChecked() ? 3 : 0, device.getNb1Settings().getRai());
        UploadSettings upload = device.getUploadActs()[0];
        assertEquals(Protocol.PROTO_LwM2M, upload.getProtocol());
        assertEquals(method, upload.getHttpUploadMethod());
        assertEquals(UploadFormat.CSV_FORMAT, upload.getUploadFormat());
        assertEquals(certificate.getIndex(), upload.getAccountIndex());
        assertEquals("collector.example.org", upload.getServer().toString());
        assertEquals(5684, upload.getRemotePort());
        assertEquals(5685, upload.getLocalPort());
        assertEquals(2, upload.getRetries());
        // A checked device-info box goes with an empty device flag set, and the same holds for the
        // status box and the status flags.
        assertEquals(header, upload.getDeviceFlags().isEmpty());
        assertEquals(footer, upload.getStatusFlags().isEmpty());
        // The CRC box works the other way round: CRC is in the sensor flags exactly when the box
        // ends unchecked.
        assertEquals(!crc, upload.getSensorFlags().contains(SensorFlag.CRC));
        NotifyConfig lwm2m = device.getLw2M2M();
        assertEquals(ack, lwm2m.isNotifyWithAcknowledge());
        assertEquals(45, lwm2m.getIdleTime());
        assertEquals(86400, lwm2m.getLifeTime());
        assertEquals(3, lwm2m.getNotifyRetryCount());
        assertEquals(30, lwm2m.getNotifyTimeout());
        // The upload schedule is event 1; the collect events are 0 and 2, as
        // writesBothCollectEvents shows.
        CalendarSchedule schedule = device.getEvents()[1];
        assertEquals(april, schedule.getMonthsOfYear().contains(Month.APRIL));
        assertEquals(day9, schedule.getDaysOfMonth().contains(DayOfMonth.NINTH));
        assertEquals(11, schedule.getJitter());
    }

    @Test
    public void writesBothCollectEvents() {
        open("encrypted.device", "Secret-7");
        // expert mode shows the RSSI, DLL and hours-of-day rows
        if (!activity.expertSettingItem.isChecked()) activity.onOptionsItemSelected(activity.expertSettingItem);
        Object mode = pick(wmbus_spinner, null);
        // The baud-rate picker works by ordinal, so its position is the index of _2400 in
        // DeviceConfig.BaudRate.
        turn(baudrate_picker, DeviceConfig.BaudRate._2400.ordinal());
        type(max_num_telegram, "12");
        type(collect_duration, "120");
        type(min_rssi_limit, "-90");
        boolean dll = tap(ddl_switch), stop = tap(whitelist_stop_condition_switch);
        boolean upload = tap(up_after_switch), append = tap(append_switch), keep = tap(keep_data_switch);
        boolean march = tap(collect_event, mar_tog), day15 = tap(collect_event, fivteen_tog);
        boolean hour6 = tap(collect_event, hour6_tog);
        jitter(collect_event, "7");
        ((CompoundButton) view(activate_collect)).setChecked(true);
        Object mode2 = pick(wmbus_spinner_2, null);
        type(max_num_telegram_2, "7");
        type(min_rssi_limit_2, "-80");
        boolean dll2 = tap(ddl_switch_2), upload2 = tap(up_after_switch_2);
        // the second event was off on the device: its RX duration 0 is refused until one is given
        assertFalse(activity.writeButton.isEnabled());
        type(collect_duration_2, "60");
        boolean december = tap(collect_event_2, dec_tog), hour18 = tap(collect_event_2, hour18_tog);
        // Week 2 and Friday are tapped without recording their state, because the assertions below
        // expect exactly these sets, which holds only if nothing else was set before.
        tap(collect_event_2, week_2);
        tap(collect_event_2, fri);
        jitter(collect_event_2, "3");
        write();
        DeviceConfig2 device = onDevice();
        ScanConfig first = device.getCollActs()[0], second = device.getCollActs()[1];
        assertEquals(mode, first.getMode());
        assertEquals(DeviceConfig.BaudRate._2400, device.getLBusSettings().getBaudRate());
        assertEquals(12, first.getMaxNumRecords());
        assertEquals(120, first.getRxDuration());
        assertEquals(-90, first.getMinRssi());
        assertEquals(dll, first.isUseDLL());
        assertEquals(stop, first.getCollectFlags().contains(ScanConfig.CollectFlag.STOP_AFTER_WHITELIST_RECEIVED));
        assertEquals(upload, device.getDeviceSettings().isUploadAfterCollect());
        assertEquals(append, first.hasAppend());
        assertEquals(keep, first.hasKeepData());
        CalendarSchedule event = device.getEvents()[0];
        assertEquals(march, event.getMonthsOfYear().contains(Month.MARCH));
        assertEquals(day15, event.getDaysOfMonth().contains(DayOfMonth.FIFTEENTH));
        assertEquals(hour6, event.getHoursOfDay().contains(HourOfDay.SIX));
        assertEquals(7, event.getJitter());
        assertEquals(mode2, second.getMode());
        assertEquals(7, second.getMaxNumRecords());
        assertEquals(60, second.getRxDuration());
        assertEquals(-80, second.getMinRssi());
        assertEquals(dll2, second.isUseDLL());
        // A tapped upload-after switch on the second event is expected to make the next event type
        // an NB1 upload.
        assertEquals(upload2, second.getNextEventType() == EventType.EVENT_NB1_UPLOAD);
        event = device.getEvents()[2];
        assertEquals(december, event.getMonthsOfYear().contains(Month.DECEMBER));
        assertEquals(hour18, event.getHoursOfDay().contains(HourOfDay.EIGHTTEEN));
        assertEquals(EnumSet.of(WeekOfMonth.SECOND), event.getWeeksOfMonth());
        assertEquals(EnumSet.of(DayOfWeek.FRIDAY), event.getDaysOfWeek());
        assertEquals(3, event.getJitter());
    }

    /**
     * The basic device has a collect tab instead of the settings tabs; one edit there is enough to
     * enable writing.
     */
    @Test
    public void writesTheCollectTabOfTheBasicDevice() {
        open("open.device", null);
        type(collect_duration, "120");
        write();
        assertEquals(120, onDevice().getCollActs()[0].getRxDuration());
    }

    /**
     * Tab 0 is the network tab and tab 4 the other-settings tab on this device. An icon on a tab
     * marks an invalid field in it, and writing is allowed again once the field is valid.
     */
    @Test
    public void anInvalidValueMarksItsTabAndBlocksWriting() {
        open("encrypted.device", "Secret-7");
        type(plmn_edit_text, "26x");
        assertFalse(activity.writeButton.isEnabled());
        assertNotNull(activity.tabLayout.getTabAt(0).getIcon());
        type(plmn_edit_text, "26203");
        assertTrue(activity.writeButton.isEnabled());
        assertNull(activity.tabLayout.getTabAt(0).getIcon());
        type(ci_field_bl_1, "7G");
        assertFalse(activity.writeButton.isEnabled());
        assertNotNull(activity.tabLayout.getTabAt(4).getIcon());
    }

    /**
     * The repeater device starts with writing off; the OMS fields of its device record are edited
     * on the wM-Bus and numeric tabs.
     */
    @Test
    public void writesTheRepeaterTabs() {
        open("repeater.device", "Relay-42");
        assertFalse(activity.writeButton.isEnabled());
        byte[] read = StandIn.current().dataSet("Settings");
        // the info tab shows the record's device; on the wM-Bus tab mode C frees the frame formats
        assertEquals("41526372", ((TextView) view(id_text_view)).getText().toString());
        // The wM-Bus widgets are reached only after their tab is selected and the screen has
        // settled.
        activity.tabLayout.getTabAt(1).select();
        App.settle();
        pick(rx_mode_spinner, RxMode.MODE_C);
        pick(tx_mode_spinner, TxMode.MODE_C);
        tap(fformat_rx_b);
        tap(fformat_tx_b);
        activity.tabLayout.getTabAt(2).select();
        App.settle();
        turn(tx_mode_value, 9);
        turn(dc_number_picker, 4);
        // the user turns the TX interval picker, then picks another security profile
        Spinner profile = view(security_profiles_spinner);
        // The selection is made directly, not with pick, and the chosen profile is read back from
        // the spinner below.
        profile.setSelection((profile.getSelectedItemPosition() + 1) % profile.getCount());
        App.settle();
        write();
        byte[] settings = StandIn.current().dataSet("Settings");
        // Bytes 19 up to 34 (exclusive) form the 15-byte device record that is parsed.
        DeviceRecord device = DeviceRecord.fromBuffer(ByteBuffer.wrap(Arrays.copyOfRange(settings, 19, 34)));
        assertEquals(9, device.getOmsConfig().getTxInterval());
        assertEquals(profile.getSelectedItem(), device.getOmsConfig().getSecurityProfile());
        assertEquals(4, device.getOmsConfig().getDutyCycle());
        assertEquals(RxMode.MODE_C, device.getOmsConfig().getRxMode());
        assertEquals(TxMode.MODE_C, device.getOmsConfig().getTxMode());
        assertEquals(FrameFormatRx.B, device.getOmsConfig().getFFormatRx());
        assertEquals(FrameFormatTx.B, device.getOmsConfig().getFFormatTx());
        // only the record's OMS config (bytes 8 to 14) was edited
        System.arraycopy(settings, 19 + 8, read, 19 + 8, 7);
        assertArrayEquals(read, settings);
    }

    /**
     * This device's clock reads as unset: after a normal write, the time field shows the "not set"
     * text and an alert with the false-time message is shown.
     */
    @Test
    public void warnsOfAFalseDeviceTimeAfterWriting() {
        open("clock-unset.device", "Secret-7");
        type(tag_edit_text, "Pump station 1 west");
        write();
        assertEquals("Pump station 1 west", onDevice().getDeviceTag());
        assertEquals(activity.getString(R.string.not_set), ((TextView) view(device_time)).getText().toString());
        assertEquals(activity.getString(R.string.false_time_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * In clone mode one edit is written twice: once on the write button and again when the device
     * is tapped a second time.
     */
    @Test
    public void clonesOneConfigurationToSeveralDevices() {
        ActivityController<ConfigurationsActivity> screen = open("encrypted.device", "Secret-7");
        // Selecting the clone item switches the screen into clone mode before the edit.
        activity.onOptionsItemSelected(activity.cloneItem);
        type(tag_edit_text, "Clone field 4");
        write();
        assertEquals("Clone field 4", onDevice().getDeviceTag());
        App.tap(screen, StandIn.tap("encrypted.device"));
        assertEquals("Clone field 4", onDevice().getDeviceTag());
    }

    /**
     * Checks that the expert switch shows and hides rows, that reset restores the data set as
     * first read, and that reading again refills the fields from it.
     */
    @Test
    public void switchesExpertModeResetsAndReadsAgain() {
        ActivityController<ConfigurationsActivity> screen = open("encrypted.device", "Secret-7");
        // Captured straight after reading; the reset below is expected to bring the data set back
        // to these bytes.
        byte[] factory = StandIn.current().dataSet("Settings");
        // the expert switch, set from the read configuration, shows or hides the RSSI rows of both collect events
        View rssi = (View) view(min_rssi_limit).getParent();
        assertEquals(activity.expertSettingItem.isChecked() ? View.VISIBLE : View.GONE, rssi.getVisibility());
        activity.onOptionsItemSelected(activity.expertSettingItem);
        App.settle();
        int shown = activity.expertSettingItem.isChecked() ? View.VISIBLE : View.GONE;
        assertEquals(shown, rssi.getVisibility());
        assertEquals(shown, ((View) view(min_rssi_limit_2).getParent()).getVisibility());
        type(tag_edit_text, "To be reset");
        type(ci_field_bl_1, "7A");
        write();
        assertEquals("To be reset", onDevice().getDeviceTag());
        shadowOf(activity).clickMenuItem(reset_config_checkbox);
        App.settle();
        assertArrayEquals(factory, StandIn.current().dataSet("Settings"));
        // The busy dialog shown during reset must be closed once the reset has settled.
        assertFalse(activity.busyDialog.isShowing());
        shadowOf(activity).clickMenuItem(readAgain);
        App.settle();
        assertEquals("Pump station 7 north", ((EditText) view(tag_edit_text)).getText().toString());
        // The CI field edited before the reset reads empty again, and the tag is back to the read
        // value.
        assertEquals("", ((EditText) view(ci_field_bl_1)).getText().toString());
    }
}
